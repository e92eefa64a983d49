/*
 * Fills a ViewModelInjector's lateinit factory field: injectMembers takes a factory from the
 * provider and assigns it through the static injectFactory.
 */
package io.gallero.sdk.ui_v2.common.viewmodel;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Sets the view model factory of a ViewModelInjector; the factory is read from its provider on
 * each injection.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ViewModelInjector_MembersInjector implements MembersInjector<ViewModelInjector> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public ViewModelInjector_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<ViewModelInjector> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new ViewModelInjector_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(ViewModelInjector instance) {
    // The provider is called once per injection, so with an unscoped binding two injected objects
    // hold different factories.
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(ViewModelInjector instance, ViewModelProvider.Factory factory) {
    // Before this assignment runs, reading factory throws UninitializedPropertyAccessException.
    instance.factory = factory;
  }
}
