/*
 * Adapts AndroidModule.providesApplication to Dagger's Factory interface. get() delegates to the
 * static helper, which can also be called directly without a factory object.
 */
package io.gallero.sdk.barcode_scanner.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AndroidModule_ProvidesApplicationFactory implements Factory<Application> {
  private final AndroidModule module;

  public AndroidModule_ProvidesApplicationFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return providesApplication(module);
  }

  public static AndroidModule_ProvidesApplicationFactory create(AndroidModule module) {
    return new AndroidModule_ProvidesApplicationFactory(module);
  }

  public static Application providesApplication(AndroidModule instance) {
    // Throws NullPointerException if the module was built with a null Application.
    return Preconditions.checkNotNullFromProvides(instance.providesApplication());
  }
}
