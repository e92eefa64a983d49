package io.gallero.sdk_wrapper.enums

/**
 * The SDK a wrapper serves: DS the document SDK, BS the barcode SDK.
 */
enum class SBSDKType {
    DS,
    BS
}
