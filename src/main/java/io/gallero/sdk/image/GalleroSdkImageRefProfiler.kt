package io.gallero.sdk.image

import android.graphics.Bitmap

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.common.toBase64

import org.json.JSONArray
import org.json.JSONObject

/**
 * Takes snapshots of the images that live in the image store.
 */
object GalleroSdkImageRefProfiler {

    @JvmStatic
    fun makeSnapshot(): ImageRefProfilerSnapshot = ImageRefProfilerSnapshot(ImageStore.infos())
}

/**
 * The live images at one moment, each with what the store knew of it (a size of -1 is not yet
 * known) and its pixels when they were in memory.
 */
class ImageRefProfilerSnapshot internal constructor(
    private val images: List<Pair<ImageInfo, Bitmap?>>
) {
    fun toJson(configuration: ToJsonConfiguration): JSONObject {
        val array = JSONArray()
        images.forEach { (info, bitmap) ->
            val json = info.toJson()
            if (configuration.serializeImages && bitmap != null) {
                json.put("image", ImageStore.encode(bitmap, EncodingFormat.PNG, 100).toBase64())
            }
            array.put(json)
        }
        return JSONObject().put("images", array)
    }
}
