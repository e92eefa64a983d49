/*
 * Stand-in for the two native libraries that GalleroBarcodeScannerSDKInitializer loads with
 * System.loadLibrary: the native engine can't be had here. build/prepare.py compiles this empty
 * file into one shared library for each name, so that the given loadLibrary lines succeed. The
 * barcode decoding itself is done in Kotlin on ZXing (io.gallero.sdk.barcode).
 */
