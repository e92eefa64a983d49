/*
 * Bridges org.json and Gson so the configuration travels as its own JSON object.
 */
package io.gallero.sdk_wrapper.barcode.json_helpers

import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import io.gallero.sdk.barcode.BarcodeScannerConfiguration

import org.json.JSONObject

/**
 * Gson reads and writes BarcodeScannerConfiguration as the JSON of its toJson().
 */
class SBBarcodeScannerConfigurationTypeAdapter : TypeAdapter<BarcodeScannerConfiguration>() {

    override fun write(out: JsonWriter, value: BarcodeScannerConfiguration?) {
        if (value == null) {
            out.nullValue()
        } else {
            // jsonValue writes the text as raw JSON, so the object nests instead of becoming an
            // escaped string.
            out.jsonValue(value.toJson().toString())
        }
    }

    override fun read(reader: JsonReader): BarcodeScannerConfiguration? {
        val element = JsonParser.parseReader(reader)
        // A non-object value, such as an array, makes the JSONObject constructor throw
        // JSONException.
        return if (element.isJsonNull) null else BarcodeScannerConfiguration(JSONObject(element.toString()))
    }
}
