package io.gallero.sdk.barcode_scanner

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.PerformanceHintManager
import android.util.Log

import io.gallero.common.util.NativeLogger
import io.gallero.common.util.PerformanceHintSessionAdapter
import io.gallero.common.util.TensorFlowUtils
import io.gallero.sap.IGalleroSDKLicenseErrorHandler
import io.gallero.sdk.Initializable
import io.gallero.sdk.SDKLicenseErrorHandlerImpl
import io.gallero.sdk.GalleroSdkInitializerCommonApi
import io.gallero.sdk.SdkInitializer
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.pdf.PdfImagesExtractorSettings
import io.gallero.sdk.persistence.FileStorageSettings
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.util.log.DebugLog
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk.util.log.StubLogger

import java.io.File
import java.util.concurrent.Executors

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * This initializer MUST be placed in your `MainApplication` class and must be called once at it's very beginning:
 *
 * ```java
 * public class MainApplication extends Application {
 *
 *   @Override
 *   public void onCreate() {
 *     super.onCreate();
 *
 *     new GalleroBarcodeScannerSDKInitializer()
 *       .withLogging(BuildConfig.DEBUG)
 *       .initialize(this);
 *
 *   }
 * }
 * ```
 *
 * ```kotlin
 * class MainApplication : Application() {
 *
 *   override fun onCreate() {
 *     super.onCreate()
 *
 *     GalleroBarcodeScannerSDKInitializer()
 *       // enable logging for debug mode only:
 *       .withLogging(BuildConfig.DEBUG)
 *       .initialize(this)
 *   }
 *
 * }
 * ```
 */
class GalleroBarcodeScannerSDKInitializer : SdkInitializer,
    GalleroSdkInitializerCommonApi<GalleroBarcodeScannerSDKInitializer> {

    /**
     * Builder state set by the chained calls below. initialize reads it, so each call must come
     * before initialize.
     */
    private var licenseKey: String? = null
    private var logger: Logger? = null
    private var loggingEnabled: Boolean = false
    private var nativeLoggingEnabled: Boolean = false
    private var sdkFilesDirectory: File? = null
    private var pdfImagesExtractorSettings: PdfImagesExtractorSettings =
        PdfImagesExtractorSettings(PdfImagesExtractor.Type.ANDROID_PDF_WRITER)
    private var fileStorageSettings: FileStorageSettings =
        FileStorageSettings.Builder().useFileEncryption(false).build()
    private var precompileRequested: Boolean = false
    private var precompilingCallback: () -> Unit = ::emptyCallback
    private var licenseErrorHandler: IGalleroSDKLicenseErrorHandler? = null
    private var xnnpackEnabled: Boolean = true
    private var gpuAccelerationEnabled: Boolean = true
    private var performanceHintEnabled: Boolean = true

    companion object : Initializable {
        @JvmStatic
        override val isInitialized: Boolean get() = sdkInitialized
        /**
         * Set inside initialize before TensorFlow setup and SDK construction. It stays true even
         * if a later step throws.
         */
        private var sdkInitialized = false
        /**
         * One shared thread, so precompiling callbacks never run on the main thread and never run
         * in parallel.
         */
        internal val executorDispatcher: ExecutorCoroutineDispatcher = Executors
            .newSingleThreadExecutor()
            .asCoroutineDispatcher()
        private fun emptyCallback() {}
    }

    override fun initialize(application: Application): LicenseInfo {
        // A stored logger wins, including the StubLogger stored by withLogging(false). Only when
        // none is stored does loggingEnabled choose DebugLog or StubLogger.
        val logger = logger ?: if (loggingEnabled) DebugLog(application) else StubLogger()
        LoggerProvider.setLogger(logger)

        // Loaded before the native logger is attached and before the license manager is set up
        // below.
        System.loadLibrary("tflite")
        System.loadLibrary("scanbotsdk")

        // Read back from the provider so the native logger and the license error handler share the
        // same instance.
        val macroLoggerToUse = LoggerProvider.getLogger()
        if (nativeLoggingEnabled) {
            NativeLogger.setNativeLogger(macroLoggerToUse)
        }

        // licenseKey is null when license() was never called.
        SapSingleton.initializeSapManager(application, licenseKey)

        with(SapSingleton.getInstance()) {
            this.licenseErrorHandler = SDKLicenseErrorHandlerImpl(this@GalleroBarcodeScannerSDKInitializer.licenseErrorHandler, macroLoggerToUse)
            // PERFORMANCE_HINT_SERVICE exists only from API 31 (S). Below that, the manager is not
            // touched even if the hint was enabled.
            val performanceHintAllowed = performanceHintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            if (performanceHintAllowed) {
                // The safe cast leaves the manager null when the service is not a
                // PerformanceHintManager.
                PerformanceHintSessionAdapter.performanceHintManager = application.getSystemService(Context.PERFORMANCE_HINT_SERVICE) as? PerformanceHintManager
            }
            sdkInitialized = true
            TensorFlowUtils.prepareTensorFlow(
                xnnpackEnabled = xnnpackEnabled,
                gpuAccelerationEnabled = gpuAccelerationEnabled
            )
            if (precompileRequested) {
                // initialize does not wait for the callback. It runs later on the single-thread
                // dispatcher.
                MainScope().launch(executorDispatcher) {
                    precompilingCallback()
                }
            }
            licenseInfo.apply {
                // Called only to build the shared component from this initializer's settings. The
                // instance itself is discarded.
                GalleroBarcodeScannerSDK(application, GalleroBarcodeScannerSDK.Configuration(sdkFilesDirectory, fileStorageSettings, pdfImagesExtractorSettings))
                macroLoggerToUse.i("GalleroSDKInitializer", licenseStatusMessage)
            }.run {
                // add the encryption layer for image store and decryption layer for image loading
                // only when encryption is used:
                val processor = GalleroBarcodeScannerSDK(application).fileIOProcessor()
                // Stored images are encrypted, and loaded ones decrypted, only when the chosen
                // settings enable encryption.
                if (processor.useEncryption) {
                    ImageRef.setStorageCryptingProvider(processor)
                }

                // add decoders for ImageRef loading
                ImageRef.registerPlatformImageDecoders()

                // Returns the license info from initialize itself, after decoders are registered.
                return this
            }
        }
    }

    /**
     * Registers the license error handler to be used by the SDKs.
     *
     * @param licenseErrorHandler the handler which will be notified of license errors.
     *
     * @see [IGalleroSDKLicenseErrorHandler]
     *
     */
    fun licenseErrorHandler(
        licenseErrorHandler: IGalleroSDKLicenseErrorHandler
    ): GalleroBarcodeScannerSDKInitializer {
        // Wrapped in SDKLicenseErrorHandlerImpl during initialize. Until then it is only stored.
        this.licenseErrorHandler = licenseErrorHandler
        return this
    }

    /**
     * Registers the license key to be used by the SDK and enables the SDK features
     *
     * @param license the key you want to use
     */
    fun license(application: Application, license: String): GalleroBarcodeScannerSDKInitializer {
        // Stored only. SapSingleton receives it during initialize.
        licenseKey = license
        return this
    }

    /**
     * @param enableNativeLogging If set to true, then the logging information that was logged by native modules
     * is passed to the logger as well.
     *
     * @return an [GalleroBarcodeScannerSDKInitializer] instance to chain with
     */
    override fun withLogging(
        useLog: Boolean,
        enableNativeLogging: Boolean
    ): GalleroBarcodeScannerSDKInitializer {
        loggingEnabled = useLog
        // Warns on every call with useLog true. The build type is not checked here.
        if (useLog) {
            Log.w(
                "Acme Barcode SDK",
                "Logging enabled in non-debug build, consider switching it off"
            )
        }
        this.nativeLoggingEnabled = enableNativeLogging
        // Disabling stores a StubLogger, which initialize prefers over its own choice even if
        // logging is enabled again later, unless logger() replaces it.
        if (!loggingEnabled) {
            this.logger = StubLogger()
        }
        return this
    }

    /**
     * Registers the method to be used for macro logging if logging is needed.
     *
     * If nothing is provided, but logging enabled: The library will use its default [DebugLog].
     *
     * @param logger the logger to use for logging
     *
     */
    override fun logger(logger: Logger): GalleroBarcodeScannerSDKInitializer {
        // Takes precedence over the loggingEnabled choice in initialize.
        this.logger = logger
        return this
    }

    /**
     * Sets the directory where all SDK files are stored.
     * Make sure you have all required permissions.
     *
     * @param sdkFilesDirectory the path where all SDK files should be stored.
     * Make sure the app which uses the SDK has Write Permission to that directory.
     */
    fun sdkFilesDirectory(application: Application, sdkFilesDirectory: File) =
        apply { this.sdkFilesDirectory = sdkFilesDirectory }

    /**
     * Enables SDK internal file encryption at rest to be used by all components of the SDK.
     *
     * @see [FileStorageSettings]
     */
    fun useFileEncryption(
        enableFileEncryption: Boolean,
        fileIOProcessor: FileIOProcessor? = null
    ): GalleroBarcodeScannerSDKInitializer {
        // Each call replaces the whole settings object, so a processor from an earlier call is
        // dropped. A custom processor is applied only when one is given.
        fileStorageSettings =
            FileStorageSettings.Builder().useFileEncryption(enableFileEncryption).apply {
                fileIOProcessor?.let { useCustomFileIOProcessor(it) }
            }.build()
        return this
    }

    /**
     * Allows early loading of GPU models.
     */
    fun precompileGpuMlModels(precompilingCallback: () -> Unit = ::emptyCallback): GalleroBarcodeScannerSDKInitializer {
        this.precompilingCallback = precompilingCallback
        // Has effect only when called before initialize, which checks the flag once.
        precompileRequested = true
        return this
    }

    /**
     * Allows to disable XNNPACK hardware acceleration.
     *
     * Default: enabled
     */
    fun allowXnnpackAcceleration(enable: Boolean): GalleroBarcodeScannerSDKInitializer {
        // Passed to TensorFlow setup during initialize. Defaults to true.
        xnnpackEnabled = enable
        return this
    }

    /**
     * Allows to disable GPU hardware acceleration.
     *
     * Default: enabled
     */
    fun allowGpuAcceleration(enable: Boolean): GalleroBarcodeScannerSDKInitializer {
        gpuAccelerationEnabled = enable
        return this
    }

    /**
     * Allow to set PdfImagesExtractor Type.
     */
    fun pdfImagesExtractorType(type: PdfImagesExtractor.Type) =
        apply { this.pdfImagesExtractorSettings = this.pdfImagesExtractorSettings.copy(type) }

    /**
     * Enable PerformanceHintManager for performance tuning.
     * Automatically disabled on android versions < 12.
     */
    override fun setPerformanceHintApiEnabled(enabled: Boolean): GalleroBarcodeScannerSDKInitializer {
        // Effective only on API 31 or higher. initialize checks both conditions.
        performanceHintEnabled = enabled
        return this
    }
}
