/*
 * Adapts AndroidModule.providesResources to Dagger's Factory interface. get() delegates to the
 * static helper, which asks the module for the application's Resources each time.
 */
package io.gallero.sdk.barcode_scanner.di;

import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AndroidModule_ProvidesResourcesFactory implements Factory<Resources> {
  private final AndroidModule module;

  public AndroidModule_ProvidesResourcesFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public Resources get() {
    return providesResources(module);
  }

  public static AndroidModule_ProvidesResourcesFactory create(AndroidModule module) {
    return new AndroidModule_ProvidesResourcesFactory(module);
  }

  public static Resources providesResources(AndroidModule instance) {
    // Turns a null Resources into a NullPointerException at the point of provision rather than at
    // first use.
    return Preconditions.checkNotNullFromProvides(instance.providesResources());
  }
}
