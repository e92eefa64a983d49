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
public final class BarcodeModule_ProvideBarcodeScannerConfiguration$rtu_ui_v2_barcode_standalone_releaseFactory implements Factory<BarcodeScannerScreenConfiguration> {
  private final BarcodeModule module;

  public BarcodeModule_ProvideBarcodeScannerConfiguration$rtu_ui_v2_barcode_standalone_releaseFactory(BarcodeModule module) {
    this.module = module;
  }

  @Override
  public BarcodeScannerScreenConfiguration get() {
    return provideBarcodeScannerConfiguration(module);
  }

  public static BarcodeModule_ProvideBarcodeScannerConfiguration$rtu_ui_v2_barcode_standalone_releaseFactory create(BarcodeModule module) {
    return new BarcodeModule_ProvideBarcodeScannerConfiguration$rtu_ui_v2_barcode_standalone_releaseFactory(module);
  }

  public static BarcodeScannerScreenConfiguration provideBarcodeScannerConfiguration(BarcodeModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideBarcodeScannerConfiguration());
  }
}
