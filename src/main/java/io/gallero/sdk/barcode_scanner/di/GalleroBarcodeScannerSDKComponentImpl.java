/*
 * Wires the barcode scanner SDK's dependencies from an Android module and the SDK module, in the
 * style of a Dagger component. The constructor builds caching providers for the Application,
 * SapManager, FileIOProcessor, Context and the LRU result storage, so each of these is created on
 * first request and then shared. The other accessors call the module's factory methods again on
 * every call, and reuse the cached Application, FileIOProcessor or storage where they need them.
 */
package io.gallero.sdk.barcode_scanner.di;

import android.app.Application;
import android.content.Context;

import com.google.common.collect.ImmutableSet;

import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import io.gallero.sap.SapManager;
import io.gallero.sdk.barcode.IBarcodeDocumentParserFactory;
import io.gallero.sdk.barcode.IBarcodeScannerFactory;
import io.gallero.sdk.pdf.PdfImagesExtractor;
import io.gallero.sdk.persistence.BarcodeFileStorage;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor;
import io.gallero.sdk.ui.result.ResultStorage;

import java.util.Set;

public final class GalleroBarcodeScannerSDKComponentImpl implements GalleroBarcodeScannerSDKComponent {
  /**
   * Kept so the uncached accessors can call the module's provider methods on each request.
   */
  public final GalleroBarcodeScannerSDKModule galleroBarcodeScannerSDKModule;

  public final Provider<Application> provideApplicationProvider;

  public final Provider<SapManager> providesSapManagerProvider;

  public final Provider<FileIOProcessor> provideFileIOProcessorProvider;

  public final Provider<Context> provideContextProvider;

  public final Provider<ResultStorage<Object>> provideBarcodeScannerUiResultInternalLruStorageProvider;

  public GalleroBarcodeScannerSDKComponentImpl(AndroidModule androidModuleParam,
      GalleroBarcodeScannerSDKModule galleroBarcodeScannerSDKModuleParam) {
    this.galleroBarcodeScannerSDKModule = galleroBarcodeScannerSDKModuleParam;
    // This field is assigned first because the SapManager and FileIOProcessor factories below
    // receive it, and building them earlier would capture null. DoubleCheck caches the first
    // instance it produces and returns that instance on every later get().
    this.provideApplicationProvider = DoubleCheck.provider(AndroidModule_ProvidesApplicationFactory.create(androidModuleParam));
    this.providesSapManagerProvider = DoubleCheck.provider(GalleroBarcodeScannerSDKModule_ProvidesSapManagerFactory.create(galleroBarcodeScannerSDKModuleParam, provideApplicationProvider));
    this.provideFileIOProcessorProvider = DoubleCheck.provider(GalleroBarcodeScannerSDKModule_ProvideFileIOProcessorFactory.create(galleroBarcodeScannerSDKModuleParam, provideApplicationProvider));
    this.provideContextProvider = DoubleCheck.provider(AndroidModule_ProvidesContextFactory.create(androidModuleParam));
    // Because the storage is cached here, every repository built by resultRepositories wraps the
    // same storage instance.
    this.provideBarcodeScannerUiResultInternalLruStorageProvider = DoubleCheck.provider(GalleroBarcodeScannerSDKModule_ProvideBarcodeScannerUiResultInternalLruStorageFactory.create(galleroBarcodeScannerSDKModuleParam));
  }

  @Override
  public Application provideApplication() {
    return provideApplicationProvider.get();
  }

  @Override
  public IBarcodeScannerFactory barcodeScannerFactory() {
    // Nothing is cached here, so each call goes back to the module, and a null result raises a
    // NullPointerException.
    return io.gallero.sdk.barcode_scanner.di.GalleroBarcodeScannerSDKModule_GalleroBarcodeScannerFactory.galleroBarcodeScanner(galleroBarcodeScannerSDKModule);
  }

  @Override
  public IBarcodeDocumentParserFactory barcodeDocumentParserFactory() {
    return GalleroBarcodeScannerSDKModule_GalleroBarcodeDocumentParserFactory.galleroBarcodeDocumentParser(galleroBarcodeScannerSDKModule);
  }

  @Override
  public SapManager sapManager() {
    return providesSapManagerProvider.get();
  }

  @Override
  public FileIOProcessor provideFileIOProcessor() {
    return provideFileIOProcessorProvider.get();
  }

  @Override
  public Set resultRepositories() {
    // Builds a new one-element set on every call. Its repository is made over a one-element set
    // that holds the shared LRU storage.
    return ImmutableSet.of(GalleroBarcodeScannerSDKModule_ProvideBarcodeScannerUiResultInternalRepositoryFactory.provideBarcodeScannerUiResultInternalRepository(galleroBarcodeScannerSDKModule, ImmutableSet.of(provideBarcodeScannerUiResultInternalLruStorageProvider.get())));
  }

  @Override
  public Context provideContext() {
    return provideContextProvider.get();
  }

  @Override
  public BarcodeFileStorage provideBarcodeFileStorage() {
    // Uses the cached Application but asks the module for the file storage again on each call.
    return GalleroBarcodeScannerSDKModule_ProvidesBarcodeFileStorageFactory.providesBarcodeFileStorage(galleroBarcodeScannerSDKModule, provideApplicationProvider.get());
  }

  @Override
  public PdfImagesExtractor providePdfImagesExtractor() {
    return GalleroBarcodeScannerSDKModule_ProvidePdfImagesExtractorFactory.providePdfImagesExtractor(galleroBarcodeScannerSDKModule, provideApplicationProvider.get());
  }

  @Override
  public ImageFileIOProcessor provideImageFileIOProcessor() {
    // Each returned image processor is built over the single shared FileIOProcessor.
    return GalleroBarcodeScannerSDKModule_ProvideImageFileIOProcessorFactory.provideImageFileIOProcessor(galleroBarcodeScannerSDKModule, provideFileIOProcessorProvider.get());
  }
}
