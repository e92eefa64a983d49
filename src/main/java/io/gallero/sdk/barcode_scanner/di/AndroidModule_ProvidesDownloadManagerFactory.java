/*
 * Adapts AndroidModule.providesDownloadManager to Dagger's Factory interface, looking the system
 * service up through the module on every get() call.
 */
package io.gallero.sdk.barcode_scanner.di;

import android.app.DownloadManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AndroidModule_ProvidesDownloadManagerFactory implements Factory<DownloadManager> {
  private final AndroidModule module;

  public AndroidModule_ProvidesDownloadManagerFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public DownloadManager get() {
    return providesDownloadManager(module);
  }

  public static AndroidModule_ProvidesDownloadManagerFactory create(AndroidModule module) {
    return new AndroidModule_ProvidesDownloadManagerFactory(module);
  }

  public static DownloadManager providesDownloadManager(AndroidModule instance) {
    // The module passes on the result of getSystemService unchecked, so this is the only null
    // guard: a missing service becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.providesDownloadManager());
  }
}
