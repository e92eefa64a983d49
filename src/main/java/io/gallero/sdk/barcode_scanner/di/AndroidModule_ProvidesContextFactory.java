/*
 * Adapts AndroidModule.providesContext to Dagger's Factory interface. Because the module returns
 * its Application, get() yields the same object as the Application factory.
 */
package io.gallero.sdk.barcode_scanner.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AndroidModule_ProvidesContextFactory implements Factory<Context> {
  private final AndroidModule module;

  public AndroidModule_ProvidesContextFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return providesContext(module);
  }

  public static AndroidModule_ProvidesContextFactory create(AndroidModule module) {
    return new AndroidModule_ProvidesContextFactory(module);
  }

  public static Context providesContext(AndroidModule instance) {
    // Rejects null with a NullPointerException, which happens only if the module holds a null
    // application.
    return Preconditions.checkNotNullFromProvides(instance.providesContext());
  }
}
