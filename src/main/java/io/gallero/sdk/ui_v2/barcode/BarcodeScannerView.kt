/*
 * Shows the barcode scanner screen in Compose. It builds a dependency graph from the SDK component
 * and the screen configuration, uses it to fill a ViewModelInjector, and picks a view model by the
 * configured use case for BarcodeScannerViewInternal to draw. The caller's callbacks get the view
 * model once as a close handle, then each result from resultFlow and each failure from
 * closeAction.
 */
package io.gallero.sdk.ui_v2.barcode

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import io.gallero.common.Result
import io.gallero.sdk.barcode_scanner.di.SdkComponentProvider
import io.gallero.sdk.ui_v2.barcode.common.BarcodeScannerViewInternal
import io.gallero.sdk.ui_v2.barcode.common.BaseBarcodeViewModel
import io.gallero.sdk.ui_v2.barcode.common.FindAndPickUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.common.MultipleScanningUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.common.SingleScanningUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.LocalBarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.di.components.DaggerBarcodeCameraComponent
import io.gallero.sdk.ui_v2.barcode.di.components.DaggerBarcodeSDKUIComponent
import io.gallero.sdk.ui_v2.barcode.di.modules.BarcodeModule
import io.gallero.sdk.ui_v2.common.activity.IForceCloseCallback
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
fun BarcodeScannerView(
    modifier: Modifier = Modifier.fillMaxSize(),
    configuration: BarcodeScannerScreenConfiguration,
    enableBackNavigation: Boolean = true,
    onBarcodeScanned: (BarcodeScannerUiResult) -> Unit = {},
    onBarcodeScannerClosed: (Result.Failure) -> Unit = {},
    onCloseInterfaceRegistered: (IForceCloseCallback) -> Unit = {},
) {
    val context = LocalContext.current
    // remember keeps one component across recompositions, built from the application context
    // rather than the composable's own context.
    val sdkComponent = remember {
        DaggerBarcodeSDKUIComponent.builder()
            .galleroBarcodeScannerSDKComponent(SdkComponentProvider(context.applicationContext).sdkComponent)
            .build()
    }
    val viewModelInjector = remember { ViewModelInjector() }
    val nativeConfig = LocalBarcodeNativeConfiguration.current
    // Built once; injecting fills the injector's view model factory.
    val cameraComponent = remember {
         DaggerBarcodeCameraComponent.builder()
            .barcodeSDKUIComponent(sdkComponent)
            .barcodeModule(BarcodeModule(configuration, nativeConfig))
            .build()
            .also {
                it.inject(viewModelInjector)
            }
     }

    // This must follow the injection above, because injectViewModel reads injector.factory, which
    // that step fills.
    val viewModel = injectViewModel(configuration, viewModelInjector)

    // The Unit key runs this once per entry into composition, handing over the view model as the
    // IForceCloseCallback.
    LaunchedEffect(Unit) {
        onCloseInterfaceRegistered(viewModel)
    }

    LaunchedEffect(Unit) {
        // Both collectors run in the effect's scope and stop when the view leaves composition.
        viewModel.resultFlow.onEach { onBarcodeScanned(it) }.launchIn(this)
        viewModel.closeAction.onEach { onBarcodeScannerClosed(it) }.launchIn(this)
    }

    // onBarcodeScannerClosed goes to the internal view as well as to the closeAction collector
    // above.
    BarcodeScannerViewInternal(
        modifier = modifier,
        enableBackNavigation = enableBackNavigation,
        onBarcodeScannerClosed = onBarcodeScannerClosed,
        viewModel = viewModel
    )
}

/**
 * viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the factory is used
 * only on first creation; for example, SingleScanningMode yields SingleScanningUseCaseViewModel.
 */
@Composable
private fun injectViewModel(
    configuration: BarcodeScannerScreenConfiguration,
    injector: ViewModelInjector
): BaseBarcodeViewModel {
    val factory = injector.factory
    return when (configuration.useCase) {
        is MultipleScanningMode -> viewModel<MultipleScanningUseCaseViewModel>(factory = factory)
        is SingleScanningMode -> viewModel<SingleScanningUseCaseViewModel>(factory = factory)
        is FindAndPickScanningMode -> viewModel<FindAndPickUseCaseViewModel>(factory = factory)
    }
}
