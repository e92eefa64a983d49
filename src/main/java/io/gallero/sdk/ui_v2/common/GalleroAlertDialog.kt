package io.gallero.sdk.ui_v2.common

/**
 * The texts of an alert dialog that a scanner screen shows.
 */
data class GalleroAlertDialog(
    val title: String = "",
    val subtitle: String = ""
)
