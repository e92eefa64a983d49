package io.gallero.sdk.ui_v2.barcode.di.components

import dagger.Component

import io.gallero.sdk.ui_v2.barcode.di.modules.BarcodeModule
import io.gallero.sdk.ui_v2.barcode.di.modules.DispatchersModule
import io.gallero.sdk.ui_v2.barcode.di.modules.ViewModelFactoryModule
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector

/**
 * Gives a scanner view the factory of its use case's view model.
 */
@Component(
    dependencies = [BarcodeSDKUIComponent::class],
    modules = [BarcodeModule::class, ViewModelFactoryModule::class, DispatchersModule::class]
)
interface BarcodeCameraComponent {
    fun inject(viewModelInjector: ViewModelInjector)
}
