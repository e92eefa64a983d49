/*
 * Describes optional Gradle modules the barcode SDK may need. Each entry names an anchor class and
 * its package, plus a factory for the exception raised when that class is absent; PDFIUM_IMAGES
 * replaces the default package with the pdf one.
 */
package io.gallero.sdk.barcode_scanner.di

import io.gallero.sdk.di.RequiredDependency
import io.gallero.sdk.exceptions.base.GradleMissingDependencyException
import io.gallero.sdk.exceptions.docprocessing.PdfiumPdfExtractorGradleDependencyException

internal enum class BarcodeDependencyCheck(
    override val assetModuleAnchorClassName: String,
    override val assetModuleAnchorClassPackageName: String = "io.gallero.sdk",
    override val exceptionFactory: () -> GradleMissingDependencyException
) : RequiredDependency {

    // PDF Images extractor
    PDFIUM_IMAGES(
        assetModuleAnchorClassName = "PdfiumPdfImagesExtractor",
        assetModuleAnchorClassPackageName = "io.gallero.sdk.pdf",
        exceptionFactory = { PdfiumPdfExtractorGradleDependencyException() }
    ),

}
