package io.gallero.sdk.exceptions.base

/**
 * This exception is thrown when a module the SDK feature needs is missing from the app's
 * dependencies.
 */
open class GradleMissingDependencyException(message: String) : GradleDependencyException(message)
