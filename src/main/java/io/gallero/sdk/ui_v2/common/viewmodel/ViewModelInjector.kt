package io.gallero.sdk.ui_v2.common.viewmodel

import androidx.lifecycle.ViewModelProvider

/**
 * Receives, by injection, the factory of a scanner view's view models.
 */
class ViewModelInjector {
    lateinit var factory: ViewModelProvider.Factory
}
