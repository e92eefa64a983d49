package io.gallero.sdk.core.barcode.native_standalone;

public final class R {
    private R() {
    }
}
