package io.gallero.sdk.image

import org.json.JSONObject

/**
 * What the image store knows of one image.
 *
 * @property hibernated the pixels are held only in the hibernation file
 * @property loaded the decoded pixels are in memory
 * @property strongReferences references the host holds through serialize and its companions
 */
data class ImageInfo(
    val uniqueId: String,
    val width: Int,
    val height: Int,
    val hibernated: Boolean,
    val loaded: Boolean,
    val handles: Int,
    val strongReferences: Int
) {
    fun toJson(): JSONObject = JSONObject()
        .put("uniqueId", uniqueId)
        .put("width", width)
        .put("height", height)
        .put("hibernated", hibernated)
        .put("loaded", loaded)
        .put("handles", handles)
        .put("strongReferences", strongReferences)
}
