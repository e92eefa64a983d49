package io.gallero.sdk.ui_v2.barcode.configuration

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Scanner screen settings that only a native host gives, with code rather than JSON; the scanner
 * views read it from [LocalBarcodeNativeConfiguration].
 */
class BarcodeNativeConfiguration

/**
 * The native configuration of the scanner views in a composition.
 */
val LocalBarcodeNativeConfiguration = staticCompositionLocalOf { BarcodeNativeConfiguration() }
