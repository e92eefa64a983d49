package io.gallero.sdk.di

import io.gallero.sdk.exceptions.base.GradleDependencyException

/**
 * Gallero SDK dependency check utils.
 */
internal object DependencyCheckUtils {

    fun isSdkPackagePresent(sdkPackage: Int): Boolean {
        // Only packages 2 to 4 are valid; any other number throws IllegalStateException rather
        // than returning false.
        check(sdkPackage in 2..4) { "Invalid SDK package expected: gallero-sdk-$sdkPackage. Check yor setup!" }
        return try {
            // Presence is probed by loading the package module class, e.g. 3 loads
            // io.gallero.sdk.P3Module.
            Class.forName("io.gallero.sdk.P${sdkPackage}Module")
            true
        } catch (notFound: ClassNotFoundException) {
            false
        }
    }

    val isSdkP2: Boolean get() = isSdkPackagePresent(2)

    val isSdkP3: Boolean get() = isSdkPackagePresent(3)

    val isSdkP4: Boolean get() = isSdkPackagePresent(4)

    /**
     * Checks dependency presence by presence of known class. By default, an anchor specific class is looked up in "io.gallero.sdk" package.
     * If the anchor class is not found, then [GradleDependencyException] is thrown by a [RequiredDependency.exceptionFactory]
     */
    fun checkDependency(dependency: RequiredDependency) {
        fun assetDependencyFoundOrNull(): Exception? =
            try {
                Class.forName("${dependency.assetModuleAnchorClassPackageName}.${dependency.assetModuleAnchorClassName}")
                null
            } catch (notFound: ClassNotFoundException) {
                dependency.exceptionFactory()
            }

        (assetDependencyFoundOrNull() ?: return).also { throw it }
    }
}
