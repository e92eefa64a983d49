/*
 * Exposes ViewModelFactoryModule's factory method to the graph. get() reads the whole provider map
 * from its provider and passes it to the module, which wraps the map in a new
 * ViewModelProvider.Factory.
 */
package io.gallero.sdk.ui_v2.barcode.di.modules;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;

/**
 * Supplies the view model factory over the map of view model providers, read from its provider
 * on each get().
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ViewModelFactoryModule_BindViewModelFactoryFactory implements Factory<ViewModelProvider.Factory> {
  private final ViewModelFactoryModule module;

  // The map holds javax.inject providers, not view models, so building the factory creates no view
  // model. Each one is built only when the factory's create runs for its class.
  private final Provider<Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>> providersProvider;

  public ViewModelFactoryModule_BindViewModelFactoryFactory(ViewModelFactoryModule module,
      Provider<Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>> providersProvider) {
    this.module = module;
    this.providersProvider = providersProvider;
  }

  @Override
  public ViewModelProvider.Factory get() {
    return bindViewModelFactory(module, providersProvider.get());
  }

  public static ViewModelFactoryModule_BindViewModelFactoryFactory create(
      ViewModelFactoryModule module,
      Provider<Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>> providersProvider) {
    return new ViewModelFactoryModule_BindViewModelFactoryFactory(module, providersProvider);
  }

  public static ViewModelProvider.Factory bindViewModelFactory(ViewModelFactoryModule instance,
      Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> providers) {
    // Every get() returns a new factory object, and a null from the module throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.bindViewModelFactory(providers));
  }
}
