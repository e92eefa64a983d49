/*
 * Adapts the module's providesBarcodeFileStorage to Dagger's Factory interface, creating a
 * BarcodeFileStorage from the Application. get() fetches the application from its Provider each
 * time and calls the module through the static helper. Every call therefore yields whatever the
 * module returns, and this class caches nothing.
 */
package io.gallero.sdk.barcode_scanner.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.persistence.BarcodeFileStorage;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GalleroBarcodeScannerSDKModule_ProvidesBarcodeFileStorageFactory implements Factory<BarcodeFileStorage> {
  private final GalleroBarcodeScannerSDKModule module;

  // Resolved lazily at each get(), not when the factory is created.
  private final Provider<Application> applicationProvider;

  public GalleroBarcodeScannerSDKModule_ProvidesBarcodeFileStorageFactory(
      GalleroBarcodeScannerSDKModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public BarcodeFileStorage get() {
    return providesBarcodeFileStorage(module, applicationProvider.get());
  }

  public static GalleroBarcodeScannerSDKModule_ProvidesBarcodeFileStorageFactory create(
      GalleroBarcodeScannerSDKModule module, Provider<Application> applicationProvider) {
    return new GalleroBarcodeScannerSDKModule_ProvidesBarcodeFileStorageFactory(module, applicationProvider);
  }

  public static BarcodeFileStorage providesBarcodeFileStorage(GalleroBarcodeScannerSDKModule instance,
      Application application) {
    // A null storage becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.providesBarcodeFileStorage(application));
  }
}
