package io.gallero.sdk.ui_v2.barcode.common

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.gallero.common.Result
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.barcode.IBarcodeScannerFactory
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeInfoMapping
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappedData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiItem
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.common.R
import io.gallero.sdk.ui_v2.common.activity.IForceCloseCallback
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider
import io.gallero.sdk.util.snap.ShutterSound

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The data shown for a barcode: asked of the use case's barcode item mapper.
 */
sealed class BarcodeMappingState {
    data object Loading : BarcodeMappingState()
    data class Mapped(val data: BarcodeMappedData) : BarcodeMappingState()
    data object Failed : BarcodeMappingState()
}

/**
 * What the scanner views show and what they end with, for one use case: the camera's scanning
 * results come in through [onBarcodeScanningResult]; the screen ends with [resultFlow] or
 * [closeAction].
 */
abstract class BaseBarcodeViewModel(
    protected val configuration: BarcodeScannerScreenConfiguration,
    protected val nativeConfiguration: BarcodeNativeConfiguration,
    private val barcodeScannerFactory: IBarcodeScannerFactory,
    protected val dispatchers: IDispatchersProvider,
    private val context: Context
) : ViewModel(), IForceCloseCallback {

    private val _resultFlow = MutableSharedFlow<BarcodeScannerUiResult>(replay = 1)
    val resultFlow: SharedFlow<BarcodeScannerUiResult> = _resultFlow

    private val _closeAction = MutableSharedFlow<Result.Failure>(replay = 1)
    val closeAction: SharedFlow<Result.Failure> = _closeAction

    protected val _items = MutableStateFlow<List<BarcodeScannerUiItem>>(emptyList())

    /** The barcodes collected so far, each with its count. */
    val items: StateFlow<List<BarcodeScannerUiItem>> = _items

    private val _mappings = MutableStateFlow<Map<String, BarcodeMappingState>>(emptyMap())

    /** The shown data of each barcode, by [key]. */
    val mappings: StateFlow<Map<String, BarcodeMappingState>> = _mappings

    val flashEnabled = MutableStateFlow(configuration.flashEnabled)

    @Volatile
    protected var finished = false
        private set

    protected open val barcodeInfoMapping: BarcodeInfoMapping? = null

    fun createScanner(): Result<BarcodeScanner> = barcodeScannerFactory.create(configuration.scannerConfiguration)

    /**
     * Takes the barcodes of one camera frame; failed frames are skipped. The images of barcodes
     * that are not collected are closed.
     */
    fun onBarcodeScanningResult(result: Result<BarcodeScannerResult>) {
        if (result !is Result.Success) {
            return
        }
        if (!finished) {
            onBarcodes(result.data.barcodes)
        }
        val collected = _items.value.mapTo(HashSet()) { it.barcode }
        result.data.barcodes.filter { it !in collected }.forEach { it.sourceImage?.close() }
    }

    protected abstract fun onBarcodes(barcodes: List<BarcodeItem>)

    /**
     * A barcode was newly accepted: it beeps and its shown data is asked for.
     */
    protected fun onAccepted(barcode: BarcodeItem) {
        if (configuration.soundEnabled) {
            viewModelScope.launch(dispatchers.main) { ShutterSound.play(context, R.raw.bleep_modern) }
        }
        val mapper = barcodeInfoMapping?.barcodeItemMapper ?: return
        val key = key(barcode)
        if (_mappings.value.containsKey(key)) {
            return
        }
        _mappings.update { it + (key to BarcodeMappingState.Loading) }
        mapper.mapBarcodeItem(
            barcode,
            { data -> _mappings.update { it + (key to BarcodeMappingState.Mapped(data)) } },
            { _mappings.update { it + (key to BarcodeMappingState.Failed) } }
        )
    }

    /**
     * Ends the scan with [items].
     */
    protected fun finish(items: List<BarcodeScannerUiItem>) {
        if (finished) {
            return
        }
        finished = true
        viewModelScope.launch(dispatchers.main) { _resultFlow.emit(BarcodeScannerUiResult(items)) }
    }

    /**
     * Ends the scan without a result, as the user's close or back does.
     */
    fun close() {
        if (finished) {
            return
        }
        finished = true
        viewModelScope.launch(dispatchers.main) { _closeAction.emit(Result.OperationCanceledError("The scanner was closed")) }
    }

    override fun forceClose() = close()

    override fun submitCurrentResult() = finish(_items.value)

    companion object {
        /** The key of a barcode among the collected ones: its format and text. */
        fun key(barcode: BarcodeItem): String = "${barcode.format.name}:${barcode.text}"
    }
}
