package io.gallero.sdk.exceptions.base

/**
 * This exception is thrown when a module the SDK feature needs is not set up in the app's build.
 */
open class GradleDependencyException(override val message: String) : RuntimeException()
