/*
 * Adapts AndroidModule.providesActivityManager to Dagger's Factory interface. get() forwards to
 * the static helper, which calls the module again on every call and caches nothing.
 */
package io.gallero.sdk.barcode_scanner.di;

import android.app.ActivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AndroidModule_ProvidesActivityManagerFactory implements Factory<ActivityManager> {
  private final AndroidModule module;

  public AndroidModule_ProvidesActivityManagerFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public ActivityManager get() {
    return providesActivityManager(module);
  }

  public static AndroidModule_ProvidesActivityManagerFactory create(AndroidModule module) {
    return new AndroidModule_ProvidesActivityManagerFactory(module);
  }

  public static ActivityManager providesActivityManager(AndroidModule instance) {
    // checkNotNullFromProvides throws NullPointerException on a null result, but the module
    // already throws UnsupportedOperationException first when the service is missing.
    return Preconditions.checkNotNullFromProvides(instance.providesActivityManager());
  }
}
