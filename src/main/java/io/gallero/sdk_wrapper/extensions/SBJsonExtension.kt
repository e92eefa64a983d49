package io.gallero.sdk_wrapper.extensions

import android.net.Uri

import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.exceptions.SBWrapperError

import org.json.JSONObject

/**
 * Reads this JSON into an object of [clazz] with the wrapper's Gson.
 */
fun <T> JSONObject.deserialize(clazz: Class<T>): T = SBWrapper.gson.fromJson(toString(), clazz)

/**
 * The Uri this string names; SBWrapperError.InvalidUri when it names none (no scheme).
 */
fun String.toValidUri(): Uri {
    val uri = Uri.parse(this)
    if (uri.scheme.isNullOrBlank()) {
        throw SBWrapperError.InvalidUri(this)
    }
    return uri
}
