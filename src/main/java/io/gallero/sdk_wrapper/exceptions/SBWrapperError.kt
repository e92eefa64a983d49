/*
 * Turns any Throwable into a numeric code and a message that can be sent as JSON or as a string.
 * The code is picked by type: the SDK's Result errors get 1 to 12, the wrapper's own error
 * families get 100 to 104, and anything else gets 199. Each nested error class builds its message
 * from its arguments and extends ArgumentError, OperationError or ResultError, or is
 * ApplicationNotSet, so it takes its family's code.
 */
package io.gallero.sdk_wrapper.exceptions

import io.gallero.common.Result
import org.json.JSONException
import org.json.JSONObject

class SBWrapperError(internal val throwable: Throwable) {

    val message: String
    /**
     * Branches are tested top to bottom, so a subclass takes its family's code, e.g. InvalidPath
     * extends InvalidUri extends ArgumentError, giving 101, and PdfNotCreated gives 104.
     */
    val code: Int = when (throwable) {
        is Result.UnknownError -> 1
        is Result.InvalidLicenseError -> 2
        is Result.NullPointerError -> 3
        is Result.InvalidArgumentError -> 4
        is Result.InvalidImageRefError -> 5
        is Result.ComponentUnavailableError -> 6
        is Result.IllegalStateError -> 7
        is Result.IoError -> 8
        is Result.InvalidDataError -> 9
        is Result.OperationCanceledError -> 10
        is Result.OutOfMemoryError -> 11
        is Result.TimeoutError -> 12

        is ApplicationNotSet -> 100
        is ArgumentError -> 101
        is OperationError -> 103
        is ResultError -> 104

        else -> 199
    }

    init {
        // This fallback is used only when the throwable has no message; every nested class here
        // supplies one.
        this.message = throwable.message ?: "Unknown error"
    }

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("code", code)
        json.put("message", message)
        return json
    }

    override fun toString(): String {
        return "code: $code, message: $message"
    }

    class ApplicationNotSet : Throwable("Gallero SDK is not initialized. You must initialize the Gallero SDK before usage.")

    open class ArgumentError(message: String) : Throwable(message)

    class DecodingError(message: String) : ArgumentError("Failed to decode $message.".trim())

    class FailedToMovePage(fromIndex: Int, toIndex: Int) : ResultError("Failed to move page from index $fromIndex to index $toIndex.")

    class ImageProcessingFailed(operation: String) : OperationError(operation, "Image processing failed")

    class InvalidPageID(uuid: String) : ArgumentError("Invalid Page Uuid: [$uuid].")

    class InvalidPath(uri: String) : InvalidUri(uri, "Path not found.")

    /**
     * If message is null, the text ends in ". " and trim removes the trailing space; a null uri
     * gives empty brackets, "Invalid URI: []."
     */
    open class InvalidUri(uri: String?, message: String? = null) : ArgumentError("Invalid URI: [${uri ?: ""}]. ${message ?: ""}".trim())

    class LegacyPagesNotFound : ArgumentError("Legacy pages not found.")

    class NoImageForLegacyPage(operation: String, pageId: String) : OperationError(operation, "No image found for page with id: $pageId.")

    class NoImages : ArgumentError("Please set at least one image.")

    class OcrEngineConfigurationEmptyLanguages : ArgumentError("Could not configure OCREngine: Language array has to be defined and not empty when using TESSERACT engineMode.")

    /**
     * Example: ImageProcessingFailed("crop") yields "Unable to complete [crop]: Image processing
     * failed."
     */
    open class OperationError(operation: String, message: String) : Throwable("Unable to complete [$operation]: $message.")

    class PdfNotCreated(documentUuid: String) : ResultError("Cannot create PDF from the given document with ID: $documentUuid.")

    open class ResultError(message: String) : Throwable(message)

    class TiffNotCreated(documentUuid: String) : ResultError("Cannot create TIFF from the given document with ID: $documentUuid.")

}
