package io.gallero.sdk_wrapper.barcode.extensions

import io.gallero.sdk.barcode.BarcodeItem

import java.util.UUID

/**
 * The id of a barcode for the hybrid app: the same for the same format and text.
 */
fun BarcodeItem.uuid(): String = UUID.nameUUIDFromBytes("${format.name}:$text".toByteArray()).toString()
