package io.gallero.sdk.barcode

/**
 * The documents that barcode texts are parsed into.
 */
enum class BarcodeDocumentFormat {
    /** Contact cards: vCard, MECARD and BIZCARD. */
    VCARD,
    /** iCalendar events. */
    CALENDAR_EVENT,
    /** WIFI: network settings. */
    WIFI,
    /** geo: locations. */
    GEO,
    /** mailto:, MATMSG and plain e-mail addresses. */
    EMAIL,
    /** sms:, smsto: and mms: messages. */
    SMS,
    /** tel: numbers. */
    TEL,
    /** Web links. */
    URI
}
