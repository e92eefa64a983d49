package io.gallero.sdk.di

import io.gallero.sdk.exceptions.base.GradleDependencyException

interface RequiredDependency {
    /**
     * Short name of class that is provided by the Module and it's presence signals that the module is available.
     */
    val assetModuleAnchorClassName: String
    /**
     * Anchor classes are looked up in io.gallero.sdk unless an implementation overrides this
     * package name.
     */
    val assetModuleAnchorClassPackageName: String get() = DEFAULT_SDK_PACKAGE_NAME
    val exceptionFactory: () -> GradleDependencyException

    companion object {
        internal const val DEFAULT_SDK_PACKAGE_NAME = "io.gallero.sdk"
    }
}
