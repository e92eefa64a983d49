/*
 * Adapts GalleroBarcodeScannerSDKModule.provideBarcodeScannerUiResultInternalLruStorage to
 * Dagger's Factory interface, producing a ResultStorage of Object. The module method takes no
 * arguments, so the factory needs no providers and keeps only the module.
 */
package io.gallero.sdk.barcode_scanner.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.result.ResultStorage;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GalleroBarcodeScannerSDKModule_ProvideBarcodeScannerUiResultInternalLruStorageFactory implements Factory<ResultStorage<Object>> {
  private final GalleroBarcodeScannerSDKModule module;

  public GalleroBarcodeScannerSDKModule_ProvideBarcodeScannerUiResultInternalLruStorageFactory(
      GalleroBarcodeScannerSDKModule module) {
    this.module = module;
  }

  @Override
  public ResultStorage<Object> get() {
    // Each call asks the module again, and this class keeps no result between calls.
    return provideBarcodeScannerUiResultInternalLruStorage(module);
  }

  public static GalleroBarcodeScannerSDKModule_ProvideBarcodeScannerUiResultInternalLruStorageFactory create(
      GalleroBarcodeScannerSDKModule module) {
    return new GalleroBarcodeScannerSDKModule_ProvideBarcodeScannerUiResultInternalLruStorageFactory(module);
  }

  public static ResultStorage<Object> provideBarcodeScannerUiResultInternalLruStorage(
      GalleroBarcodeScannerSDKModule instance) {
    // A null storage from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideBarcodeScannerUiResultInternalLruStorage());
  }
}
