/*
 * Exposes BarcodeModule's multiple-scanning method as a Factory<ViewModel>, the value type of the
 * class-keyed view model map. The constructor only stores the module and five dependency
 * providers; nothing is resolved yet. On get(), each provider is read in parameter order and the
 * values go, with the module, to the static method, which calls the module and checks the result
 * for null. No instance is kept, so every get() leads to a new module call.
 */
package io.gallero.sdk.ui_v2.barcode.di.modules;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.barcode.IBarcodeScannerFactory;
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration;
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;

/**
 * Builds the multiple scanning view model from the module and the current values of its providers.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BarcodeModule_ProvideMultipleScanningUseCaseViewModelFactory implements Factory<ViewModel> {
  private final BarcodeModule module;

  // Keeping providers delays the creation of the configurations, scanner factory, dispatchers and
  // Context until a view model is actually requested.
  private final Provider<BarcodeScannerScreenConfiguration> configurationProvider;

  private final Provider<BarcodeNativeConfiguration> nativeConfigurationProvider;

  private final Provider<IBarcodeScannerFactory> barcodeScannerFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  private final Provider<Context> contextProvider;

  public BarcodeModule_ProvideMultipleScanningUseCaseViewModelFactory(BarcodeModule module,
      Provider<BarcodeScannerScreenConfiguration> configurationProvider,
      Provider<BarcodeNativeConfiguration> nativeConfigurationProvider,
      Provider<IBarcodeScannerFactory> barcodeScannerFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.configurationProvider = configurationProvider;
    this.nativeConfigurationProvider = nativeConfigurationProvider;
    this.barcodeScannerFactoryProvider = barcodeScannerFactoryProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ViewModel get() {
    // Every call reads all five providers again; their scoping decides whether the same objects
    // come back.
    return provideMultipleScanningUseCaseViewModel(module, configurationProvider.get(), nativeConfigurationProvider.get(), barcodeScannerFactoryProvider.get(), dispatchersProvider.get(), contextProvider.get());
  }

  public static BarcodeModule_ProvideMultipleScanningUseCaseViewModelFactory create(BarcodeModule module,
      Provider<BarcodeScannerScreenConfiguration> configurationProvider,
      Provider<BarcodeNativeConfiguration> nativeConfigurationProvider,
      Provider<IBarcodeScannerFactory> barcodeScannerFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider, Provider<Context> contextProvider) {
    return new BarcodeModule_ProvideMultipleScanningUseCaseViewModelFactory(module, configurationProvider, nativeConfigurationProvider, barcodeScannerFactoryProvider, dispatchersProvider, contextProvider);
  }

  public static ViewModel provideMultipleScanningUseCaseViewModel(BarcodeModule instance,
      BarcodeScannerScreenConfiguration configuration,
      BarcodeNativeConfiguration nativeConfiguration,
      IBarcodeScannerFactory barcodeScannerFactory, IDispatchersProvider dispatchers,
      Context context) {
    // Throws NullPointerException when the module returns null, so a missing view model fails here
    // and not in a screen.
    return Preconditions.checkNotNullFromProvides(instance.provideMultipleScanningUseCaseViewModel(configuration, nativeConfiguration, barcodeScannerFactory, dispatchers, context));
  }
}
