/*
 * Serializes an object with Gson and reparses the text as JSONObject.
 */
package io.gallero.sdk_wrapper.extensions

import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

@Throws(JSONException::class)
fun Gson.toJSONObject(src: Any): JSONObject {
    return JSONObject(this.toJson(src))
}
