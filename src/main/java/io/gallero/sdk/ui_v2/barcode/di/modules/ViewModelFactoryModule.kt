/*
 * Lets screens build any registered view model through a single ViewModelProvider.Factory.
 */
package io.gallero.sdk.ui_v2.barcode.di.modules

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import dagger.Module
import dagger.Provides

import javax.inject.Provider

/**
 * A ViewModelProvider.Factory over the view models' providers, by class.
 */
@Module
class ViewModelFactoryModule {
    @Provides
    fun bindViewModelFactory(
        providers: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
    ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        // Lookup uses the exact class, so an unregistered class or a subclass throws
        // IllegalArgumentException. The cast is unchecked.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            (providers[modelClass] ?: throw IllegalArgumentException("No view model of $modelClass")).get() as T
    }
}
