/*
 * Drives the wrapper layer directly: it calls initialize with an empty JSON configuration, then
 * detectOnImage on the given file. Both calls answer through one delegate, which prints resolved
 * values or a rejection's JSON, so the output does not show which call answered.
 */
package io.gallero.example

import android.app.Application
import android.net.Uri

import io.gallero.sdk_wrapper.barcode.operations.detection.SBBDetectBarcodes
import io.gallero.sdk_wrapper.barcode.operations.initialization.SBBInitialization
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate

import java.io.File

import org.json.JSONObject

/**
 * A hybrid app plug-in's part: the wrapper's start, then one detection call.
 */
object ExamplePlugin {

    fun run(application: Application, imagePath: String) {
        val delegate = object : SBResultDelegate {
            override fun onResolvePromise(result: Any?) = println("Wrapper answered: $result")
            override fun onRejectPromise(error: SBWrapperError) = println("Wrapper rejected: ${error.toJson()}")
        }
        SBBInitialization.initialize(application, JSONObject(), delegate)
        val image = JSONObject().put("imageFileUri", Uri.fromFile(File(imagePath)).toString())
        SBBDetectBarcodes.detectOnImage(JSONObject().put("image", image), delegate)
    }
}
