package io.gallero.sdk_wrapper.enums

/**
 * The "status" of a result a screen resolves with.
 */
enum class SBResultStatus {
    OK,
    CANCELED
}
