package io.gallero.sdk.exceptions.docprocessing

import io.gallero.sdk.exceptions.base.GradleMissingDependencyException

/**
 * This exception is thrown when the Pdfium PDF images extractor is chosen but its module is
 * missing from the app's dependencies.
 */
class PdfiumPdfExtractorGradleDependencyException : GradleMissingDependencyException(
    "The Pdfium PDF images extractor is not available. Please, check that you added the dependency on its module."
)
