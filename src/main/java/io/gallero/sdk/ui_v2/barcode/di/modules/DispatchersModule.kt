/*
 * Supplies the dispatchers the view models run on.
 */
package io.gallero.sdk.ui_v2.barcode.di.modules

import dagger.Module
import dagger.Provides

import io.gallero.sdk.ui_v2.common.coroutines.DefaultDispatchersProvider
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider

@Module
class DispatchersModule {
    /**
     * Unscoped: every request builds a new DefaultDispatchersProvider.
     */
    @Provides
    fun provideBarcodeCameraViewModel(): IDispatchersProvider = DefaultDispatchersProvider()
}
