/*
 * Adapts GalleroBarcodeScannerSDKModule.provideFileIOProcessor to Dagger's Factory interface,
 * building a FileIOProcessor from the Application. The application comes through a Provider, so it
 * is resolved on each get() rather than when the factory is built.
 */
package io.gallero.sdk.barcode_scanner.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.persistence.fileio.FileIOProcessor;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GalleroBarcodeScannerSDKModule_ProvideFileIOProcessorFactory implements Factory<FileIOProcessor> {
  private final GalleroBarcodeScannerSDKModule module;

  // Resolved again on every get(), because the factory holds the Provider and not the application
  // itself.
  private final Provider<Application> applicationProvider;

  public GalleroBarcodeScannerSDKModule_ProvideFileIOProcessorFactory(
      GalleroBarcodeScannerSDKModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public FileIOProcessor get() {
    return provideFileIOProcessor(module, applicationProvider.get());
  }

  public static GalleroBarcodeScannerSDKModule_ProvideFileIOProcessorFactory create(
      GalleroBarcodeScannerSDKModule module, Provider<Application> applicationProvider) {
    return new GalleroBarcodeScannerSDKModule_ProvideFileIOProcessorFactory(module, applicationProvider);
  }

  public static FileIOProcessor provideFileIOProcessor(GalleroBarcodeScannerSDKModule instance,
      Application application) {
    // The module's result is checked for null, which throws NullPointerException instead of
    // injecting null.
    return Preconditions.checkNotNullFromProvides(instance.provideFileIOProcessor(application));
  }
}
