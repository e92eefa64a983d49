package io.gallero.tools.utils.kotlin

import kotlin.reflect.KClass

/**
 * The class's simple name, as Java gives it.
 */
fun KClass<*>.getSN(): String = java.simpleName
