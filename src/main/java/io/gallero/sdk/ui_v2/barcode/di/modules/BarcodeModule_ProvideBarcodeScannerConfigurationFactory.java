/*
 * Wraps BarcodeModule's configuration method as a Dagger Factory, so the graph can ask for the
 * screen configuration on demand.
 */
package io.gallero.sdk.ui_v2.barcode.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration;

/**
 * Supplies the screen configuration the module was built with; each get() asks the module again.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BarcodeModule_ProvideBarcodeScannerConfigurationFactory implements Factory<BarcodeScannerScreenConfiguration> {
  private final BarcodeModule module;

  public BarcodeModule_ProvideBarcodeScannerConfigurationFactory(BarcodeModule module) {
    this.module = module;
  }

  @Override
  public BarcodeScannerScreenConfiguration get() {
    return provideBarcodeScannerConfiguration(module);
  }

  public static BarcodeModule_ProvideBarcodeScannerConfigurationFactory create(BarcodeModule module) {
    return new BarcodeModule_ProvideBarcodeScannerConfigurationFactory(module);
  }

  // get() also goes through this static entry. It throws NullPointerException if the module yields
  // null, so a missing configuration fails at the request.
  public static BarcodeScannerScreenConfiguration provideBarcodeScannerConfiguration(BarcodeModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideBarcodeScannerConfiguration());
  }
}
