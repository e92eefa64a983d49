/*
 * Parameter holders for the wrapper's image operations. Most name an existing image by its unique
 * UUID; the load variants carry a source and load options, and the save variant carries a target
 * path. Every parameter has a default, so each class also has a no-argument constructor, and a
 * missing value is an empty string or a default options object, never null.
 */
package io.gallero.sdk_wrapper.operations.image_operations

import io.gallero.sdk.image.BufferImageLoadOptions
import io.gallero.sdk.image.EncodeImageOptions
import io.gallero.sdk.image.PathImageLoadOptions
import io.gallero.sdk.image.SaveImageOptions

data class SBReadImageDataParams(val imageFileUri: String = "")

data class SBImageRefClearParams(val uniqueUUID: String = "")

data class SBImageRefDeserializeParams(val uniqueUUID: String = "")

data class SBImageRefHibernateParams(val uniqueUUID: String = "")

data class SBImageRefInfoParams(val uniqueUUID: String = "")

data class SBImageRefReleaseParams(val uniqueUUID: String = "")

data class SBImageRefSerializeParams(val uniqueUUID: String = "")

data class SBImageRefEncodeImageParams(
    val uniqueUUID: String = "",
    val options: EncodeImageOptions = EncodeImageOptions()
)

/**
 * @property buffer the encoded image, Base64
 */
data class SBImageRefFromEncodedBufferParams(
    val buffer: String = "",
    val options: BufferImageLoadOptions = BufferImageLoadOptions()
)

/**
 * The uri is kept as an unchecked string, and options default to a fresh PathImageLoadOptions.
 */
data class SBImageRefFromFileUriParams(
    val uri: String = "",
    val options: PathImageLoadOptions = PathImageLoadOptions()
)

data class SBImageRefSaveImageParams(
    val uniqueUUID: String = "",
    val path: String = "",
    val options: SaveImageOptions = SaveImageOptions()
)
