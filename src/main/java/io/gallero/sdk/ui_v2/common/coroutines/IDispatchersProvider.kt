package io.gallero.sdk.ui_v2.common.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The coroutine dispatchers the scanner screen's view models run on.
 */
interface IDispatchersProvider {
    val main: CoroutineDispatcher
    val default: CoroutineDispatcher
}

class DefaultDispatchersProvider : IDispatchersProvider {
    override val main: CoroutineDispatcher get() = Dispatchers.Main
    override val default: CoroutineDispatcher get() = Dispatchers.Default
}
