package io.gallero.sdk_wrapper.barcode.operations.detection

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.pdf.PdfPageImageCallback
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.extensions.toImageRef
import io.gallero.sdk_wrapper.extensions.toValidUri
import io.gallero.sdk_wrapper.operations.pdf_extraction.SBPdfFileArguments

/**
 * An image the hybrid app names: a stored image by the id serialize gave, or an image file by
 * its Uri.
 */
data class SBImageArgument(
    val uniqueId: String? = null,
    val imageFileUri: String? = null
) {
    /** A new handle to the image; the caller closes it. */
    val imageRef: ImageRef
        get() = uniqueId?.let { ImageRef(it, true) }
            ?: imageFileUri?.toValidUri()?.toImageRef()
            ?: throw SBWrapperError.NoImages()
}

data class SBDetectBarcodesOnImageArguments(
    val image: SBImageArgument = SBImageArgument(),
    val configuration: BarcodeScannerConfiguration = BarcodeScannerConfiguration()
)

class SBDetectBarcodesOnPdfArguments(
    val configuration: BarcodeScannerConfiguration = BarcodeScannerConfiguration()
) : SBPdfFileArguments()

/**
 * Scans each page image into [allBarcodes].
 */
class PdfPageCallback(
    private val allBarcodes: MutableList<BarcodeItem>,
    private val scanner: BarcodeScanner
) : PdfPageImageCallback {

    override fun onPageImage(pageIndex: Int, image: ImageRef) {
        allBarcodes.addAll(scanner.run(image).getOrThrow().barcodes)
    }
}
