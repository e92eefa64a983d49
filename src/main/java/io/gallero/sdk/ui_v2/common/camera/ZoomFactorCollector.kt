/*
 * Wraps a Float collector, casting each emitted value to ZoomCameraValue and forwarding its
 * zoomFactor.
 */
package io.gallero.sdk.ui_v2.common.camera

import kotlinx.coroutines.flow.FlowCollector

class ZoomFactorCollector<T>(private val collector: FlowCollector<Float>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit((value as ZoomCameraValue).zoomFactor)
    }
}
