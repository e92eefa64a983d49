package io.gallero.sdk_wrapper.operations.pdf_extraction

import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.extensions.contentToFile
import io.gallero.sdk_wrapper.extensions.toValidUri

import java.io.File

/**
 * Arguments that name a PDF by a file or content Uri; a content Uri's PDF is copied to a temporary
 * file, which [deleteTmpPdfFile] removes.
 */
abstract class SBPdfFileArguments {

    val pdfFileUri: String = ""

    @Transient
    private var tmpPdfFile: File? = null

    @Transient
    private var file: File? = null

    val pdfFile: File
        get() = file ?: pdfFileUri.toValidUri().let { uri ->
            if (uri.scheme == "content") {
                uri.contentToFile().also { tmpPdfFile = it }
            } else {
                File(uri.path ?: throw SBWrapperError.InvalidPath(pdfFileUri))
            }
        }.also { file = it }

    fun deleteTmpPdfFile() {
        tmpPdfFile?.delete()
        tmpPdfFile = null
    }
}

data class SBExtractFromPdfOptions(
    val quality: Int = 90,
    val scaling: Float = 2f
)

class SBWrapperExtractFromPdfArguments(
    val options: SBExtractFromPdfOptions = SBExtractFromPdfOptions()
) : SBPdfFileArguments()
