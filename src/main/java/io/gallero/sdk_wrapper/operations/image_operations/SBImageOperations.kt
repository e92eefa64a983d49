/*
 * Turns JSON requests into calls on the imaging SDK's ImageRef API and reports each outcome to an
 * SBResultDelegate through its main-thread send helpers. Every public entry point hands the
 * license info and delegate to SBWrapper.runFunction, whose block deserializes the JSON into a
 * typed params class. Reading image data, deserializing, serializing, releasing, releasing all and
 * snapshotting finish inside that block; the other handlers only parse and check input there, then
 * queue the SDK work on SBWrapper.threadPool. The queued workers rebuild an ImageRef from a UUID
 * inside `use`, which closes it when the block ends, and report failures from both the rebuild and
 * the operation itself.
 */
package io.gallero.sdk_wrapper.operations.image_operations

import android.util.Base64
import io.gallero.sdk.common.ByteArrayJson
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.common.toBase64
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.GalleroSdkImageRefProfiler
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.extensions.toValidUri
import io.gallero.sdk_wrapper.extensions.toImageRef
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

object SBImageOperations {

    /**
     * Runs on the thread that called runFunction. Failures from parsing, URI conversion or
     * encodeImage are thrown, not sent through sendFailureOnMainThread, so how they reach the
     * caller depends on runFunction.
     */
    private fun readImageData(
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) {
        val params = paramsAsJSON.deserialize(SBReadImageDataParams::class.java)
        val imageRef = params.imageFileUri.toValidUri().toImageRef()
        // The ImageRef is closed as soon as the bytes are encoded. Only the Base64 string outlives
        // the block. Android's Base64.DEFAULT flag also inserts line breaks into long output.
        val base64String = imageRef.use { imageRef ->
            Base64.encodeToString(imageRef.encodeImage().getOrThrow(), Base64.DEFAULT)
        }
        SBResultDelegate.sendResultOnMainThread(resultDelegate, base64String)
    }

    /**
     * Unlike most of the other image-ref entry points, this one does not move work to the thread
     * pool. The encoding runs on the caller's thread.
     */
    fun getImageData(
        licenseInfo: LicenseInfo,
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) {
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            readImageData(paramsAsJSON, resultDelegate)
        }
    }

    private fun handleImageRefClear(
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) {
        // Parsing happens before queueing. Malformed JSON is therefore thrown inside runFunction's
        // block, and no worker is started for it.
        val params = paramsAsJSON.deserialize(SBImageRefClearParams::class.java)
        SBWrapper.threadPool.execute {
            clearImageRef(params, resultDelegate)
        }
    }

    fun imageRefClear(
        licenseInfo: LicenseInfo,
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) = SBWrapper.runFunction(licenseInfo, resultDelegate) {
        handleImageRefClear(paramsAsJSON, resultDelegate)
    }

    private fun handleImageRefDeserialize(
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) {
        val params = paramsAsJSON.deserialize(SBImageRefDeserializeParams::class.java)
        // The SDK's return value goes to the delegate unchanged. Nothing here checks it.
        val result = ImageRef.upgradeSerializedReference(params.uniqueUUID)
        SBResultDelegate.sendResultOnMainThread(resultDelegate, result)
    }

    fun imageRefDeserialize(
        licenseInfo: LicenseInfo,
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) = SBWrapper.runFunction(licenseInfo, resultDelegate) {
        handleImageRefDeserialize(paramsAsJSON, resultDelegate)
    }

    private fun handleImageRefEncodeImage(
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) {
        val params = paramsAsJSON.deserialize(SBImageRefEncodeImageParams::class.java)
        SBWrapper.threadPool.execute {
            encodeImageRef(params, resultDelegate)
        }
    }

    fun imageRefEncodeImage(
        licenseInfo: LicenseInfo,
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) = SBWrapper.runFunction(licenseInfo, resultDelegate) {
        handleImageRefEncodeImage(paramsAsJSON, resultDelegate)
    }

    private fun handleImageRefFromEncodedBuffer(
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) {
        val params = paramsAsJSON.deserialize(SBImageRefFromEncodedBufferParams::class.java)
        SBWrapper.threadPool.execute {
            createImageRefFromBuffer(params, resultDelegate)
        }
    }

    fun imageRefFromEncodedBuffer(
        licenseInfo: LicenseInfo,
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) = SBWrapper.runFunction(licenseInfo, resultDelegate) {
        handleImageRefFromEncodedBuffer(paramsAsJSON, resultDelegate)
    }

    private fun handleImageRefFromFileUri(
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) {
        val params = paramsAsJSON.deserialize(SBImageRefFromFileUriParams::class.java)
        // A URI with no path component is rejected here with InvalidPath, before anything is
        // queued. createImageRefFromPath therefore always receives a non-null path.
        val path = params.uri.toValidUri().path
            ?: throw SBWrapperError.InvalidPath(params.uri)

        SBWrapper.threadPool.execute {
            createImageRefFromPath(path, params, resultDelegate)
        }
    }

    fun imageRefFromImageFileUri(
        licenseInfo: LicenseInfo,
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) = SBWrapper.runFunction(licenseInfo, resultDelegate) {
        handleImageRefFromFileUri(paramsAsJSON, resultDelegate)
    }

    private fun handleImageRefHibernate(
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) {
        val params = paramsAsJSON.deserialize(SBImageRefHibernateParams::class.java)
        SBWrapper.threadPool.execute {
            hibernateImageRef(params, resultDelegate)
        }
    }

    fun imageRefHibernate(
        licenseInfo: LicenseInfo,
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) = SBWrapper.runFunction(licenseInfo, resultDelegate) {
        handleImageRefHibernate(paramsAsJSON, resultDelegate)
    }

    private fun handleImageRefInfo(
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) {
        val params = paramsAsJSON.deserialize(SBImageRefInfoParams::class.java)
        SBWrapper.threadPool.execute {
            sendImageRefInfo(params, resultDelegate)
        }
    }

    fun imageRefInfo(
        licenseInfo: LicenseInfo,
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) = SBWrapper.runFunction(licenseInfo, resultDelegate) {
        handleImageRefInfo(paramsAsJSON, resultDelegate)
    }

    private fun handleImageRefRelease(
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) {
        val params = paramsAsJSON.deserialize(SBImageRefReleaseParams::class.java)
        // Like deserialize and serialize, this runs synchronously and forwards the SDK's result as
        // is.
        val result = ImageRef.releaseStrongReference(params.uniqueUUID)
        SBResultDelegate.sendResultOnMainThread(resultDelegate, result)
    }

    fun imageRefRelease(
        licenseInfo: LicenseInfo,
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) = SBWrapper.runFunction(licenseInfo, resultDelegate) {
        handleImageRefRelease(paramsAsJSON, resultDelegate)
    }

    private fun handleImageRefSaveImage(
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) {
        val params = paramsAsJSON.deserialize(SBImageRefSaveImageParams::class.java)
        // The destination goes through the same URI-to-path check as imageRefFromImageFileUri, and
        // a missing path throws before the save is queued.
        val path = params.path.toValidUri().path
            ?: throw SBWrapperError.InvalidPath(params.path)

        SBWrapper.threadPool.execute {
            saveImageRef(params, resultDelegate, path)
        }
    }

    fun imageRefSaveImage(
        licenseInfo: LicenseInfo,
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) = SBWrapper.runFunction(licenseInfo, resultDelegate) {
        handleImageRefSaveImage(paramsAsJSON, resultDelegate)
    }

    private fun handleImageRefSerialize(
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) {
        val params = paramsAsJSON.deserialize(SBImageRefSerializeParams::class.java)
        // This is the counterpart of upgradeSerializedReference above; both take only the UUID
        // from the params.
        val result = ImageRef.acquireSerializedReference(params.uniqueUUID)
        SBResultDelegate.sendResultOnMainThread(resultDelegate, result)
    }

    fun imageRefSerialize(
        licenseInfo: LicenseInfo,
        paramsAsJSON: JSONObject,
        resultDelegate: SBResultDelegate
    ) = SBWrapper.runFunction(licenseInfo, resultDelegate) {
        handleImageRefSerialize(paramsAsJSON, resultDelegate)
    }

    /**
     * Takes no JSON parameters. The snapshot is built synchronously inside runFunction.
     */
    fun makeSnapshot(
        licenseInfo: LicenseInfo,
        resultDelegate: SBResultDelegate
    ) = SBWrapper.runFunction(licenseInfo, resultDelegate) {
        takeProfilerSnapshot(resultDelegate)
    }

    /**
     * Catches its own exceptions, so a failure in releaseAllImages becomes a failure callback
     * rather than propagating to runFunction. On success the delegate gets no value.
     */
    private fun releaseAllImagesTask(resultDelegate: SBResultDelegate) {
        runCatching {
            ImageRef.releaseAllImages()
            SBResultDelegate.sendSuccessOnMainThread(resultDelegate)
        }.onFailure { throwable ->
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
        }
    }

    fun releaseAllImageRefs(
        licenseInfo: LicenseInfo,
        resultDelegate: SBResultDelegate
    ) = SBWrapper.runFunction(licenseInfo, resultDelegate) {
        releaseAllImagesTask(resultDelegate)
    }

    /**
     * Runs on a pool thread. The outer runCatching reports a failure from ImageRef.fromPath. The
     * inner one reports a failure from serializing, or from sending, once the ImageRef exists.
     */
    private fun createImageRefFromPath(
        path: String,
        params: SBImageRefFromFileUriParams,
        resultDelegate: SBResultDelegate
    ) {
        runCatching {
            ImageRef.fromPath(path, params.options)
        }.onSuccess { imageRef ->
            runCatching {
                // The local ImageRef is closed after serialize, so the caller only ever receives
                // the serialized value.
                imageRef.use {
                    val serializedImage = imageRef.serialize()
                    SBResultDelegate.sendResultOnMainThread(resultDelegate, serializedImage)
                }
            }.onFailure { throwable ->
                SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
            }
        }.onFailure { throwable ->
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
        }
    }

    private fun createImageRefFromBuffer(
        params: SBImageRefFromEncodedBufferParams,
        resultDelegate: SBResultDelegate
    ) {
        runCatching {
            // The Base64 decoding sits inside the outer runCatching. A malformed buffer string is
            // therefore reported to the delegate as a failure, the same way a decode error from
            // the SDK would be.
            ImageRef.fromEncodedBuffer(
                ByteArrayJson.fromBase64(params.buffer),
                params.options
            )
        }.onSuccess { imageRef ->
            runCatching {
                imageRef.use {
                    val serializedImage = imageRef.serialize()
                    SBResultDelegate.sendResultOnMainThread(resultDelegate, serializedImage)
                }
            }.onFailure { throwable ->
                SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
            }
        }.onFailure { throwable ->
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
        }
    }

    private fun hibernateImageRef(params: SBImageRefHibernateParams, resultDelegate: SBResultDelegate) {
        runCatching {
            // Rebuilds a reference to an existing image from its UUID. Any exception thrown by the
            // constructor goes to the outer onFailure, so the operation is never attempted.
            ImageRef(params.uniqueUUID, true)
        }.onSuccess { imageRef ->
            runCatching {
                imageRef.use {
                    // getOrThrow turns a failed Result into an exception. The inner runCatching
                    // catches it, so a failed hibernate is reported as a failure and the success
                    // callback is skipped.
                    imageRef.hibernate().getOrThrow()
                    SBResultDelegate.sendSuccessOnMainThread(resultDelegate)
                }
            }.onFailure { throwable ->
                SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
            }
        }.onFailure { throwable ->
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
        }
    }

    private fun clearImageRef(params: SBImageRefClearParams, resultDelegate: SBResultDelegate) {
        runCatching {
            ImageRef(params.uniqueUUID, true)
        }.onSuccess { imageRef ->
            runCatching {
                imageRef.use {
                    // clear's return value is not inspected. Only a thrown exception produces a
                    // failure callback.
                    imageRef.clear()
                    SBResultDelegate.sendSuccessOnMainThread(resultDelegate)
                }
            }.onFailure { throwable ->
                SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
            }
        }.onFailure { throwable ->
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
        }
    }

    private fun sendImageRefInfo(
        params: SBImageRefInfoParams,
        resultDelegate: SBResultDelegate
    ) {
        runCatching {
            ImageRef(params.uniqueUUID, true)
        }.onSuccess { imageRef ->
            runCatching {
                imageRef.use {
                    // A failed info() Result is turned into an exception by getOrThrow and
                    // reported through the inner onFailure. Only a successful info is converted to
                    // JSON.
                    val info = imageRef
                        .info()
                        .getOrThrow()

                    SBResultDelegate.sendResultOnMainThread(resultDelegate, info.toJson())
                }
            }.onFailure { throwable ->
                SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
            }
        }.onFailure { throwable ->
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
        }
    }

    private fun saveImageRef(
        params: SBImageRefSaveImageParams,
        resultDelegate: SBResultDelegate,
        imagePath: String
    ) {
        runCatching {
            ImageRef(params.uniqueUUID, true)
        }.onSuccess { imageRef ->
            runCatching {
                imageRef.use {
                    imageRef
                        .saveImage(imagePath, params.options)
                        .getOrThrow()

                    // The result here is the literal true, whereas hibernate and clear report
                    // through sendSuccessOnMainThread with no value.
                    SBResultDelegate.sendResultOnMainThread(resultDelegate, true)
                }
            }.onFailure { throwable ->
                SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
            }
        }.onFailure { throwable ->
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
        }
    }

    private fun encodeImageRef(
        params: SBImageRefEncodeImageParams,
        resultDelegate: SBResultDelegate
    ) {
        runCatching {
            ImageRef(params.uniqueUUID, true)
        }.onSuccess { imageRef ->
            runCatching {
                imageRef.use {
                    // Unlike readImageData, which encodes with default settings, this passes the
                    // caller's options. The bytes are then converted with the SDK's toBase64
                    // rather than Android's Base64 class.
                    val encodedImage = imageRef
                        .encodeImage(params.options)
                        .getOrThrow()

                    SBResultDelegate.sendResultOnMainThread(resultDelegate, encodedImage.toBase64())
                }
            }.onFailure { throwable ->
                SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
            }
        }.onFailure { throwable ->
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
        }
    }

    private fun takeProfilerSnapshot(resultDelegate: SBResultDelegate) {
        runCatching {
            // The profiler snapshot is taken and serialized inside a single runCatching. An
            // exception from either step becomes a failure callback.
            val snapshot = GalleroSdkImageRefProfiler.makeSnapshot()
            SBResultDelegate.sendResultOnMainThread(resultDelegate, snapshot.toJson(ToJsonConfiguration(false)))
        }.onFailure { throwable ->
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, throwable)
        }
    }
}
