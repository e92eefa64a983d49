/*
 * Adapts the module's provideImageFileIOProcessor to Dagger's Factory interface, turning a
 * FileIOProcessor into an ImageFileIOProcessor. It chains onto the FileIOProcessor binding: get()
 * first pulls a processor from its Provider, then hands it to the module. So building an image
 * processor also runs whatever the FileIOProcessor provider does.
 */
package io.gallero.sdk.barcode_scanner.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GalleroBarcodeScannerSDKModule_ProvideImageFileIOProcessorFactory implements Factory<ImageFileIOProcessor> {
  private final GalleroBarcodeScannerSDKModule module;

  // Source of the plain processor that the image processor is built on, read once per get().
  private final Provider<FileIOProcessor> fileIOProcessorProvider;

  public GalleroBarcodeScannerSDKModule_ProvideImageFileIOProcessorFactory(
      GalleroBarcodeScannerSDKModule module,
      Provider<FileIOProcessor> fileIOProcessorProvider) {
    this.module = module;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
  }

  @Override
  public ImageFileIOProcessor get() {
    return provideImageFileIOProcessor(module, fileIOProcessorProvider.get());
  }

  public static GalleroBarcodeScannerSDKModule_ProvideImageFileIOProcessorFactory create(
      GalleroBarcodeScannerSDKModule module,
      Provider<FileIOProcessor> fileIOProcessorProvider) {
    return new GalleroBarcodeScannerSDKModule_ProvideImageFileIOProcessorFactory(module, fileIOProcessorProvider);
  }

  public static ImageFileIOProcessor provideImageFileIOProcessor(
      GalleroBarcodeScannerSDKModule instance, FileIOProcessor fileIOProcessor) {
    // A null result throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideImageFileIOProcessor(fileIOProcessor));
  }
}
