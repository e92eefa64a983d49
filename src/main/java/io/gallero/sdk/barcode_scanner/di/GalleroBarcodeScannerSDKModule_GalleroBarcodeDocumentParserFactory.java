/*
 * Adapts the SDK module's document-parser method to Dagger's Factory interface. Both get() and the
 * static galleroBarcodeDocumentParser call the module on every use without caching. A null from
 * the module raises a NullPointerException, so callers never receive null.
 */
package io.gallero.sdk.barcode_scanner.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.barcode.IBarcodeDocumentParserFactory;

public final class GalleroBarcodeScannerSDKModule_GalleroBarcodeDocumentParserFactory implements Factory<IBarcodeDocumentParserFactory> {
  private final GalleroBarcodeScannerSDKModule module;

  public GalleroBarcodeScannerSDKModule_GalleroBarcodeDocumentParserFactory(
      GalleroBarcodeScannerSDKModule module) {
    this.module = module;
  }

  @Override
  public IBarcodeDocumentParserFactory get() {
    return galleroBarcodeDocumentParser(module);
  }

  public static GalleroBarcodeScannerSDKModule_GalleroBarcodeDocumentParserFactory create(
      GalleroBarcodeScannerSDKModule module) {
    return new GalleroBarcodeScannerSDKModule_GalleroBarcodeDocumentParserFactory(module);
  }

  public static IBarcodeDocumentParserFactory galleroBarcodeDocumentParser(
      GalleroBarcodeScannerSDKModule instance) {
    // checkNotNullFromProvides returns the value unchanged when it is not null.
    return Preconditions.checkNotNullFromProvides(instance.galleroBarcodeDocumentParser());
  }
}
