/*
 * Adapts the module's provideBarcodeScannerUiResultInternalRepository to Dagger's Factory
 * interface, building a ResultRepository of Object from a set of ResultStorage instances. The set
 * sits behind a Provider and is resolved only when get() runs, so no storages are built when the
 * factory is created.
 */
package io.gallero.sdk.barcode_scanner.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.ui.result.ResultRepository;
import io.gallero.sdk.ui.result.ResultStorage;

import java.util.Set;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GalleroBarcodeScannerSDKModule_ProvideBarcodeScannerUiResultInternalRepositoryFactory implements Factory<ResultRepository<Object>> {
  private final GalleroBarcodeScannerSDKModule module;

  // Supplies the set of storages that is passed to the module, and it is read once per get() call.
  private final Provider<Set<ResultStorage<Object>>> storagesProvider;

  public GalleroBarcodeScannerSDKModule_ProvideBarcodeScannerUiResultInternalRepositoryFactory(
      GalleroBarcodeScannerSDKModule module,
      Provider<Set<ResultStorage<Object>>> storagesProvider) {
    this.module = module;
    this.storagesProvider = storagesProvider;
  }

  @Override
  public ResultRepository<Object> get() {
    return provideBarcodeScannerUiResultInternalRepository(module, storagesProvider.get());
  }

  public static GalleroBarcodeScannerSDKModule_ProvideBarcodeScannerUiResultInternalRepositoryFactory create(
      GalleroBarcodeScannerSDKModule module,
      Provider<Set<ResultStorage<Object>>> storagesProvider) {
    return new GalleroBarcodeScannerSDKModule_ProvideBarcodeScannerUiResultInternalRepositoryFactory(module, storagesProvider);
  }

  public static ResultRepository<Object> provideBarcodeScannerUiResultInternalRepository(
      GalleroBarcodeScannerSDKModule instance, Set<ResultStorage<Object>> storages) {
    // Takes an already resolved set, so callers of this static helper must build it themselves. A
    // null repository throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideBarcodeScannerUiResultInternalRepository(storages));
  }
}
