/*
 * Builds the barcode scanner screen in Compose from a BaseBarcodeViewModel. The flashEnabled,
 * items and mappings flows are collected as state, so any change recomposes the bar, the camera's
 * torch and the panel below. User actions go back to the view model: back and the first button
 * call close, the torch button writes flashEnabled, scanned results go to onBarcodeScanningResult.
 * The bottom panel is chosen by the view model's runtime type, and other view models get only the
 * bar and the camera. PermissionView is handed to the camera component as its permission view and
 * requests the camera permission.
 */
package io.gallero.sdk.ui_v2.barcode.common

import android.Manifest

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.gallero.common.Result
import io.gallero.sdk.ui_v2.barcode.components.BarcodeScannerCustomUIInternal
import io.gallero.sdk.ui_v2.common.R as CommonR

/**
 * Shared by the top bar and both bottom panels.
 */
private val barColor = Color(0xFF1E3A5F)
/**
 * White 16 sp text, used by every label here, so they read on the dark bar and the black
 * background.
 */
private val textStyle = TextStyle(color = Color.White, fontSize = 16.sp)

/**
 * The scanner screen: a bar to close it and toggle the torch, the camera with its finder, and
 * for multiple scanning the scanned barcodes with their counts and a submit, for find and pick
 * the expected barcodes with what is picked.
 */
@Composable
fun BarcodeScannerViewInternal(
    modifier: Modifier = Modifier,
    enableBackNavigation: Boolean = true,
    onBarcodeScannerClosed: (Result.Failure) -> Unit = {},
    viewModel: BaseBarcodeViewModel
) {
    // Collecting here subscribes the whole screen: a new value recomposes everything that reads it
    // below.
    val flashEnabled by viewModel.flashEnabled.collectAsState()
    val items by viewModel.items.collectAsState()
    val mappings by viewModel.mappings.collectAsState()
    // Only intercepts back while back navigation is enabled; then back closes through the view
    // model like the top button.
    BackHandler(enabled = enableBackNavigation) { viewModel.close() }
    // A scanner that can't be made ends the screen with its failure.
    val scannerFactory = remember(viewModel) {
        { viewModel.createScanner().also { if (it is Result.Failure) onBarcodeScannerClosed(it) } }
    }

    // The top bar, then the camera taking all remaining height through weight(1f), then the panel
    // for the use case.
    Column(modifier.background(Color.Black)) {
        Row(
            Modifier.fillMaxWidth().background(barColor).padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // An arrow when back navigation is enabled and a cross otherwise; both only close
            // through the view model.
            IconButton(
                if (enableBackNavigation) CommonR.drawable.arrow_back_24px else CommonR.drawable.close_24px,
                stringResource(CommonR.string.cd_top_bar_back)
            ) { viewModel.close() }
            Spacer(Modifier.weight(1f))
            // Writes the negation of the collected value into the flow; the new value then
            // recomposes this icon and the torchEnabled passed to the camera.
            IconButton(
                if (flashEnabled) CommonR.drawable.ic_flash_icon else CommonR.drawable.ic_flash_icon_off,
                stringResource(if (flashEnabled) CommonR.string.acc_flash_enabled else CommonR.string.acc_flash_disabled)
            ) { viewModel.flashEnabled.value = !flashEnabled }
        }
        // scannerFactory is remembered per view model, so recompositions hand the camera component
        // the same factory.
        BarcodeScannerCustomUIInternal(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            torchEnabled = flashEnabled,
            permissionView = { PermissionView() },
            barcodeScannerFactory = scannerFactory,
            onBarcodeScanningResult = viewModel::onBarcodeScanningResult
        )
        when (viewModel) {
            is MultipleScanningUseCaseViewModel -> Column(Modifier.fillMaxWidth().background(barColor).padding(8.dp)) {
                items.forEach { item ->
                    val mapped = (mappings[BaseBarcodeViewModel.key(item.barcode)] as? BarcodeMappingState.Mapped)?.data
                    // Falls back to the barcode text without a title, e.g. "ABC x3" for a barcode
                    // scanned three times.
                    BasicText("${mapped?.title ?: item.barcode.text} x${item.count}", style = textStyle)
                }
                // Submits the view model's current result.
                IconButton(R.drawable.baseline_check_24, "Submit") { viewModel.submitCurrentResult() }
            }
            is FindAndPickUseCaseViewModel -> Column(Modifier.fillMaxWidth().background(barColor).padding(8.dp)) {
                // One line per expected value, whether picked or not.
                viewModel.expected.forEach { (value, count) ->
                    val picked = items.firstOrNull { it.barcode.text == value }?.count ?: 0
                    BasicText("$value $picked/$count", style = textStyle)
                }
            }
            else -> {}
        }
    }
}

/**
 * A control drawn as its placeholder icon with its word beside.
 */
@Composable
private fun IconButton(icon: Int, label: String, onClick: () -> Unit) {
    // Clickable comes before padding, so the padding is part of the touch area.
    Row(Modifier.clickable(onClick = onClick).padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
        // No content description, since the label beside it already names the control.
        Image(painterResource(icon), contentDescription = null, modifier = Modifier.size(24.dp))
        BasicText(label, Modifier.padding(start = 4.dp), style = textStyle)
    }
}

@Composable
private fun PermissionView() {
    // The result callback is empty, so this composable does not react to the user's answer.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Image(painterResource(CommonR.drawable.ic_permission), contentDescription = null, modifier = Modifier.size(48.dp))
            BasicText(stringResource(CommonR.string.permission_view_title), style = textStyle)
            BasicText(stringResource(CommonR.string.permission_view_message), style = textStyle)
            IconButton(R.drawable.ic_touch_app, stringResource(CommonR.string.permission_view_activate_camera_btn)) {
                // Opens the system request for the camera permission.
                launcher.launch(Manifest.permission.CAMERA)
            }
        }
    }
}
