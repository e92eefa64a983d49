package io.gallero.sdk.image

/**
 * LAZY keeps the encoded bytes and decodes them on first use; EAGER decodes at once.
 */
enum class BufferLoadMode {
    LAZY,
    EAGER
}

data class BufferImageLoadOptions(
    val mode: BufferLoadMode = BufferLoadMode.EAGER
)

/**
 * LAZY reads and decodes the file on first use; EAGER at once.
 */
data class PathImageLoadOptions(
    val mode: BufferLoadMode = BufferLoadMode.EAGER
)

/**
 * Where the first pixel of raw image data sits: TOP_RIGHT rows run right to left (a mirrored
 * frame).
 */
enum class ImageOrigin {
    TOP_LEFT,
    TOP_RIGHT
}

enum class ImageRotation(val degrees: Int) {
    NONE(0),
    CLOCKWISE_90(90),
    CLOCKWISE_180(180),
    COUNTERCLOCKWISE_90(270)
}

/**
 * How raw pixel data becomes an upright image: the origin is applied first, then the rotation.
 */
data class RawImageLoadOptions(
    val origin: ImageOrigin = ImageOrigin.TOP_LEFT,
    val imageRotation: ImageRotation = ImageRotation.NONE
)

enum class EncodingFormat {
    JPEG,
    PNG
}

/**
 * [quality] (0 to 100) applies to JPEG.
 */
data class EncodeImageOptions(
    val format: EncodingFormat = EncodingFormat.JPEG,
    val quality: Int = 90
)

data class SaveImageOptions(
    val format: EncodingFormat = EncodingFormat.JPEG,
    val quality: Int = 90
)
