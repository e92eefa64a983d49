/*
 * Exposes the SDK module's scanner-factory method as a Dagger Factory. The static
 * galleroBarcodeScanner does the work, and get() delegates to it, so every request reaches the
 * module again. A null result is rejected with a NullPointerException.
 */
package io.gallero.sdk.barcode_scanner.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.barcode.IBarcodeScannerFactory;

public final class GalleroBarcodeScannerSDKModule_GalleroBarcodeScannerFactory implements Factory<IBarcodeScannerFactory> {
  private final GalleroBarcodeScannerSDKModule module;

  public GalleroBarcodeScannerSDKModule_GalleroBarcodeScannerFactory(
      GalleroBarcodeScannerSDKModule module) {
    this.module = module;
  }

  @Override
  public IBarcodeScannerFactory get() {
    return galleroBarcodeScanner(module);
  }

  public static GalleroBarcodeScannerSDKModule_GalleroBarcodeScannerFactory create(
      GalleroBarcodeScannerSDKModule module) {
    return new GalleroBarcodeScannerSDKModule_GalleroBarcodeScannerFactory(module);
  }

  public static IBarcodeScannerFactory galleroBarcodeScanner(
      GalleroBarcodeScannerSDKModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.galleroBarcodeScanner());
  }
}
