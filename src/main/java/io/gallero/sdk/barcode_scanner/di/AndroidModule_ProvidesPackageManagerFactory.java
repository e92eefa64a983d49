/*
 * Adapts AndroidModule.providesPackageManager to Dagger's Factory interface. Both get() and the
 * static helper read the package manager from the module's application on each call.
 */
package io.gallero.sdk.barcode_scanner.di;

import android.content.pm.PackageManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AndroidModule_ProvidesPackageManagerFactory implements Factory<PackageManager> {
  private final AndroidModule module;

  public AndroidModule_ProvidesPackageManagerFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public PackageManager get() {
    return providesPackageManager(module);
  }

  public static AndroidModule_ProvidesPackageManagerFactory create(AndroidModule module) {
    return new AndroidModule_ProvidesPackageManagerFactory(module);
  }

  public static PackageManager providesPackageManager(AndroidModule instance) {
    // Calling this static helper directly skips creating a factory but keeps the same null check,
    // which throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.providesPackageManager());
  }
}
