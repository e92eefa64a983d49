/*
 * Adapts the module's provideSdkComponentProvider to Dagger's Factory interface, producing an
 * SdkComponentProvider from a Context. Unlike the neighbouring factories it depends on the Context
 * binding rather than on Application. In AndroidModule both bindings return the same application
 * object.
 */
package io.gallero.sdk.barcode_scanner.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GalleroBarcodeScannerSDKModule_ProvideSdkComponentProviderFactory implements Factory<SdkComponentProvider> {
  private final GalleroBarcodeScannerSDKModule module;

  // Queried on each get(), and its value is passed straight to the module.
  private final Provider<Context> contextProvider;

  public GalleroBarcodeScannerSDKModule_ProvideSdkComponentProviderFactory(
      GalleroBarcodeScannerSDKModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SdkComponentProvider get() {
    return provideSdkComponentProvider(module, contextProvider.get());
  }

  public static GalleroBarcodeScannerSDKModule_ProvideSdkComponentProviderFactory create(
      GalleroBarcodeScannerSDKModule module, Provider<Context> contextProvider) {
    return new GalleroBarcodeScannerSDKModule_ProvideSdkComponentProviderFactory(module, contextProvider);
  }

  public static SdkComponentProvider provideSdkComponentProvider(
      GalleroBarcodeScannerSDKModule instance, Context context) {
    // Rejects a null result with NullPointerException, so a failed construction shows up at
    // provision time.
    return Preconditions.checkNotNullFromProvides(instance.provideSdkComponentProvider(context));
  }
}
