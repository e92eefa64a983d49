/*
 * Adapts the module's providesSapManager to Dagger's Factory interface, building a SapManager from
 * the Application. It follows the same path as the other application-based factories: it resolves
 * the application from its Provider on each get(), calls the module through the static helper and
 * rejects a null result.
 */
package io.gallero.sdk.barcode_scanner.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sap.SapManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GalleroBarcodeScannerSDKModule_ProvidesSapManagerFactory implements Factory<SapManager> {
  private final GalleroBarcodeScannerSDKModule module;

  // Holds the Provider rather than the application, so the lookup happens on each get() call.
  private final Provider<Application> applicationProvider;

  public GalleroBarcodeScannerSDKModule_ProvidesSapManagerFactory(
      GalleroBarcodeScannerSDKModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SapManager get() {
    return providesSapManager(module, applicationProvider.get());
  }

  public static GalleroBarcodeScannerSDKModule_ProvidesSapManagerFactory create(
      GalleroBarcodeScannerSDKModule module, Provider<Application> applicationProvider) {
    return new GalleroBarcodeScannerSDKModule_ProvidesSapManagerFactory(module, applicationProvider);
  }

  public static SapManager providesSapManager(GalleroBarcodeScannerSDKModule instance,
      Application application) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.providesSapManager(application));
  }
}
