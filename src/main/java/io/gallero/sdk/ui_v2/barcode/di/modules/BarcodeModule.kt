/*
 * Hands the graph the two screen configurations fixed at construction and adds one class-keyed
 * view model provider per scanning use case to a shared map. Each view model provider takes both
 * configurations back from the graph, so it receives the same objects this module holds. The
 * scanner factory, dispatchers and Context come from other bindings. ViewModelFactoryModule's
 * factory reads that map to build a view model by its class.
 */
package io.gallero.sdk.ui_v2.barcode.di.modules

import android.content.Context

import androidx.lifecycle.ViewModel

import dagger.Module
import dagger.Provides
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap

import io.gallero.sdk.barcode.IBarcodeScannerFactory
import io.gallero.sdk.ui_v2.barcode.common.FindAndPickUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.common.MultipleScanningUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.common.SingleScanningUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider

/**
 * The scanner screen's configuration and its use-case view models.
 */
@Module
class BarcodeModule(
    private val configuration: BarcodeScannerScreenConfiguration,
    private val nativeConfiguration: BarcodeNativeConfiguration
) {
    /**
     * Returns the constructor's object, so every request in this graph sees that same
     * configuration instance.
     */
    @Provides
    fun provideBarcodeScannerConfiguration(): BarcodeScannerScreenConfiguration = configuration

    @Provides
    fun provideNativeConfiguration(): BarcodeNativeConfiguration = nativeConfiguration

    /**
     * The class key is what ViewModelFactoryModule's factory looks up when a screen asks for
     * SingleScanningUseCaseViewModel. Each call builds a new instance.
     */
    @Provides
    @IntoMap
    @ClassKey(SingleScanningUseCaseViewModel::class)
    fun provideSingleScanningUseCaseViewModel(
        configuration: BarcodeScannerScreenConfiguration,
        nativeConfiguration: BarcodeNativeConfiguration,
        barcodeScannerFactory: IBarcodeScannerFactory,
        dispatchers: IDispatchersProvider,
        context: Context
    ): ViewModel = SingleScanningUseCaseViewModel(configuration, nativeConfiguration, barcodeScannerFactory, dispatchers, context)

    /**
     * Same wiring, found under the MultipleScanningUseCaseViewModel key.
     */
    @Provides
    @IntoMap
    @ClassKey(MultipleScanningUseCaseViewModel::class)
    fun provideMultipleScanningUseCaseViewModel(
        configuration: BarcodeScannerScreenConfiguration,
        nativeConfiguration: BarcodeNativeConfiguration,
        barcodeScannerFactory: IBarcodeScannerFactory,
        dispatchers: IDispatchersProvider,
        context: Context
    ): ViewModel = MultipleScanningUseCaseViewModel(configuration, nativeConfiguration, barcodeScannerFactory, dispatchers, context)

    /**
     * Same wiring, found under the FindAndPickUseCaseViewModel key.
     */
    @Provides
    @IntoMap
    @ClassKey(FindAndPickUseCaseViewModel::class)
    fun provideFindAndPickUseCaseViewModel(
        configuration: BarcodeScannerScreenConfiguration,
        nativeConfiguration: BarcodeNativeConfiguration,
        barcodeScannerFactory: IBarcodeScannerFactory,
        dispatchers: IDispatchersProvider,
        context: Context
    ): ViewModel = FindAndPickUseCaseViewModel(configuration, nativeConfiguration, barcodeScannerFactory, dispatchers, context)
}
