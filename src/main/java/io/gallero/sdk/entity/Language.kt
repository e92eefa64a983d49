package io.gallero.sdk.entity

/**
 * OCR languages, by the tag of their trained data file.
 */
enum class Language(val tessTag: String) {
    ENG("eng"),
    DEU("deu"),
    FRA("fra"),
    SPA("spa"),
    ITA("ita");

    companion object {
        @JvmStatic
        fun languageByTessTag(tessTag: String): Language? = entries.firstOrNull { it.tessTag == tessTag }
    }
}
