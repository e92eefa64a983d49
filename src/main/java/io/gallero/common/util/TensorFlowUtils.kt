package io.gallero.common.util

/**
 * Keeps the hardware acceleration choices for the ML runtime. No model runs in this build.
 */
object TensorFlowUtils {

    @Volatile
    var xnnpackEnabled: Boolean = true
        private set

    @Volatile
    var gpuAccelerationEnabled: Boolean = true
        private set

    @JvmStatic
    fun prepareTensorFlow(xnnpackEnabled: Boolean, gpuAccelerationEnabled: Boolean) {
        this.xnnpackEnabled = xnnpackEnabled
        this.gpuAccelerationEnabled = gpuAccelerationEnabled
    }
}
