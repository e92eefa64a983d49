/*
 * Adapts AndroidModule.providesSharedPreferences to Dagger's Factory interface. Each get() calls
 * the module, which fetches the application's default preferences from PreferenceManager.
 */
package io.gallero.sdk.barcode_scanner.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AndroidModule_ProvidesSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final AndroidModule module;

  public AndroidModule_ProvidesSharedPreferencesFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return providesSharedPreferences(module);
  }

  public static AndroidModule_ProvidesSharedPreferencesFactory create(AndroidModule module) {
    return new AndroidModule_ProvidesSharedPreferencesFactory(module);
  }

  public static SharedPreferences providesSharedPreferences(AndroidModule instance) {
    // A null preferences object is rejected with a NullPointerException, and since the module does
    // no checking of its own, this is the only guard.
    return Preconditions.checkNotNullFromProvides(instance.providesSharedPreferences());
  }
}
