/*
 * Builds SapProvider instances for Dagger. Each get() resolves the Application from its Provider
 * and constructs a new SapProvider, so repeated calls give distinct provider objects.
 */
package io.gallero.sdk.barcode_scanner.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SapProvider_Factory implements Factory<SapProvider> {
  private final Provider<Application> contextProvider;

  public SapProvider_Factory(Provider<Application> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SapProvider get() {
    return newInstance(contextProvider.get());
  }

  public static SapProvider_Factory create(Provider<Application> contextProvider) {
    return new SapProvider_Factory(contextProvider);
  }

  // Lets callers construct a SapProvider with an application they already hold, without going
  // through a factory.
  public static SapProvider newInstance(Application context) {
    return new SapProvider(context);
  }
}
