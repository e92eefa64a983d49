/*
 * Holds two volatile, globally assignable asset dependency checkers. Both start as a shared
 * placeholder whose check throws IllegalStateException, so a real implementation must be assigned
 * before check is called.
 */
package io.gallero.sdk.di

import io.gallero.tools.utils.kotlin.getSN

/**
 * Asset dependency check singletons
 */
internal interface AssetDependencyStandaloneChecker {
    fun check(): Boolean

    companion object {
        private val notSetChecker: AssetDependencyStandaloneChecker = object : AssetDependencyStandaloneChecker {
            // Returns Nothing, since this override never completes normally.
            override fun check(): Nothing = throw IllegalStateException("Asset dependency check implementation is not set in${AssetDependencyStandaloneChecker::class.getSN()}")
        }

        @JvmStatic
        @Volatile
        var docEnhancerChecker: AssetDependencyStandaloneChecker = notSetChecker

        @JvmStatic
        @Volatile
        var tesseractOcrChecker: AssetDependencyStandaloneChecker = notSetChecker

    }
}
