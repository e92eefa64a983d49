/*
 * Exposes BarcodeModule's native configuration method to the graph as a Dagger Factory.
 */
package io.gallero.sdk.ui_v2.barcode.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration;

/**
 * Supplies the native configuration the module was built with; each get() asks the module again.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BarcodeModule_ProvideNativeConfigurationFactory implements Factory<BarcodeNativeConfiguration> {
  private final BarcodeModule module;

  public BarcodeModule_ProvideNativeConfigurationFactory(BarcodeModule module) {
    this.module = module;
  }

  @Override
  public BarcodeNativeConfiguration get() {
    return provideNativeConfiguration(module);
  }

  public static BarcodeModule_ProvideNativeConfigurationFactory create(BarcodeModule module) {
    return new BarcodeModule_ProvideNativeConfigurationFactory(module);
  }

  // get() goes through this static entry too. A null from the module throws NullPointerException,
  // so an absent native configuration fails at the request.
  public static BarcodeNativeConfiguration provideNativeConfiguration(BarcodeModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideNativeConfiguration());
  }
}
