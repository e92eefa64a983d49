/*
 * Adapts the module's providePdfImagesExtractor to Dagger's Factory interface, creating a
 * PdfImagesExtractor from the Application. get() resolves the application through its Provider and
 * passes it to the module through the static helper. Callers may also use that helper directly
 * with an application they already hold.
 */
package io.gallero.sdk.barcode_scanner.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.pdf.PdfImagesExtractor;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GalleroBarcodeScannerSDKModule_ProvidePdfImagesExtractorFactory implements Factory<PdfImagesExtractor> {
  private final GalleroBarcodeScannerSDKModule module;

  // Held as a Provider, so the application is looked up on every get() call.
  private final Provider<Application> applicationProvider;

  public GalleroBarcodeScannerSDKModule_ProvidePdfImagesExtractorFactory(
      GalleroBarcodeScannerSDKModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PdfImagesExtractor get() {
    return providePdfImagesExtractor(module, applicationProvider.get());
  }

  public static GalleroBarcodeScannerSDKModule_ProvidePdfImagesExtractorFactory create(
      GalleroBarcodeScannerSDKModule module, Provider<Application> applicationProvider) {
    return new GalleroBarcodeScannerSDKModule_ProvidePdfImagesExtractorFactory(module, applicationProvider);
  }

  public static PdfImagesExtractor providePdfImagesExtractor(GalleroBarcodeScannerSDKModule instance,
      Application application) {
    // A null extractor throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.providePdfImagesExtractor(application));
  }
}
