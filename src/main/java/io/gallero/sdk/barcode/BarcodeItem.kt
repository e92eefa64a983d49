package io.gallero.sdk.barcode

import android.graphics.PointF

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.common.toBase64
import io.gallero.sdk.image.ImageRef

import org.json.JSONArray
import org.json.JSONObject

/**
 * One barcode found in an image.
 *
 * @property quad the corners of the barcode in the image: top left, top right, bottom right,
 * bottom left
 * @property sourceImage the barcode cut from the image, when the configuration asked for it
 */
class BarcodeItem(
    val text: String,
    val format: BarcodeFormat,
    val quad: List<PointF>,
    val rawBytes: ByteArray?,
    val sourceImage: ImageRef?
) {

    fun toJson(configuration: ToJsonConfiguration = ToJsonConfiguration()): JSONObject {
        val json = JSONObject()
            .put("text", text)
            .put("format", format.name)
            .put("quad", JSONArray(quad.map { JSONObject().put("x", it.x.toDouble()).put("y", it.y.toDouble()) }))
        rawBytes?.let { json.put("rawBytes", it.toBase64()) }
        if (configuration.serializeImages && sourceImage != null) {
            json.put("sourceImage", sourceImage.encodeImage().getOrThrow().toBase64())
        }
        return json
    }
}
