/*
 * Each constant gives an asset name. isFolder marks an asset directory rather than a single file,
 * and isOcrBlob marks OCR data.
 */
package io.gallero.sdk.blob

/**
 * The data files that SDK features read from the app's assets, with the asset name of each.
 */
enum class BlobType(
    val filename: String,
    val isFolder: Boolean = false,
    val isOcrBlob: Boolean = false
) {
    /**
     * The only entry that is both a folder and OCR data.
     */
    OCR_BLOBS("ocr_blobs", isFolder = true, isOcrBlob = true),
    MRZ_TRAINEDDATA("mrz.traineddata", isOcrBlob = true),
    MRZ_CASCADE("mrz_cascade.xml"),
    BANKS_DATA("banks_data.txt"),
    TEXT_PATTERN_SCANNER_MODELS("text_pattern_scanner_models", isFolder = true),
    IDCARD_SCANNER_MODELS("idcard_scanner_models", isFolder = true),
    DC_FORM_MODELS("dc_forms_models", isFolder = true),
    BARCODE_SCANNING_MODEL("barcode_scanning_model.tflite"),
    BARCODE_BINARIZATION_MODEL("barcode_binarization_model.tflite"),
    BLUR_ESTIMATOR_MODEL("blur_estimator_model.tflite"),
    FILTER_PREDICTION_MODEL("filter_prediction_model.tflite"),
    CHECK_DIGIT_RECOGNITION_MODEL("check_digit_model", isFolder = true),
    IMAGE_PROCESSOR_MODELS("image_processor_models", isFolder = true),
    DOC_DETECTOR_MODEL("document_detector_model.tflite")
}
