/*
 * Turns raw barcode text into a GenericDocument. ZXing's ResultParser classifies the text, and
 * documentOf maps each known ParsedResult type to a format and named string-list fields. A
 * document whose format is not in acceptedFormats is dropped. acceptedFormats is volatile and
 * replaced as a whole, so a parse sees either the old list or the new one. Because toList makes a
 * fresh list, later changes to the caller's list do not reach the parser. Each call wraps its work
 * in catchWithResult.
 */
package io.gallero.sdk.barcode

import com.google.zxing.client.result.AddressBookParsedResult
import com.google.zxing.client.result.CalendarParsedResult
import com.google.zxing.client.result.EmailAddressParsedResult
import com.google.zxing.client.result.GeoParsedResult
import com.google.zxing.client.result.ParsedResult
import com.google.zxing.client.result.ResultParser
import com.google.zxing.client.result.SMSParsedResult
import com.google.zxing.client.result.TelParsedResult
import com.google.zxing.client.result.URIParsedResult
import com.google.zxing.client.result.WifiParsedResult

import io.gallero.common.Result
import io.gallero.sdk.common.catchWithResult

import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses barcode texts into documents of the accepted formats. The parsing is ZXing's.
 */
class BarcodeDocumentParser internal constructor(
    @Volatile private var acceptedFormats: List<BarcodeDocumentFormat>
) {

    /**
     * Replaces the accepted list with a copy; a parse already running keeps the list it read.
     */
    fun setConfiguration(acceptedFormats: List<BarcodeDocumentFormat>): Result<Unit> = catchWithResult {
        this@BarcodeDocumentParser.acceptedFormats = acceptedFormats.toList()
    }

    /**
     * A result without a document when the text is none of the accepted formats.
     */
    fun parse(rawText: String): Result<BarcodeDocumentParserResult> = catchWithResult {
        // ResultParser needs a ZXing Result, so the text is wrapped with no bytes or points under
        // QR_CODE.
        val parsed = ResultParser.parseResult(com.google.zxing.Result(rawText, null, null, com.google.zxing.BarcodeFormat.QR_CODE))
        // documentOf gives null for any type it does not map, such as plain text. takeIf also
        // gives null for a mapped document of a format that is not accepted: a tel: text while
        // only URI is accepted yields a result with success false.
        BarcodeDocumentParserResult(documentOf(parsed)?.takeIf { it.format in acceptedFormats })
    }

    /**
     * Single values are wrapped in one-element arrays, so fieldsOf treats them like list fields,
     * and a null value simply disappears. A negative calendar end timestamp becomes null, so no
     * end field is written.
     */
    private fun documentOf(parsed: ParsedResult): GenericDocument? = when (parsed) {
        is AddressBookParsedResult -> GenericDocument(
            BarcodeDocumentFormat.VCARD, fieldsOf(
                "names" to parsed.names, "nicknames" to parsed.nicknames, "phoneNumbers" to parsed.phoneNumbers,
                "emails" to parsed.emails, "addresses" to parsed.addresses, "organization" to arrayOf(parsed.org),
                "title" to arrayOf(parsed.title), "urls" to parsed.urLs, "birthday" to arrayOf(parsed.birthday),
                "note" to arrayOf(parsed.note)
            )
        )
        is CalendarParsedResult -> GenericDocument(
            BarcodeDocumentFormat.CALENDAR_EVENT, fieldsOf(
                "summary" to arrayOf(parsed.summary), "start" to arrayOf(parsed.startTimestamp.toString()),
                "end" to arrayOf(parsed.endTimestamp.takeIf { it >= 0 }?.toString()), "location" to arrayOf(parsed.location),
                "organizer" to arrayOf(parsed.organizer), "attendees" to parsed.attendees,
                "description" to arrayOf(parsed.description)
            )
        )
        is WifiParsedResult -> GenericDocument(
            BarcodeDocumentFormat.WIFI, fieldsOf(
                "ssid" to arrayOf(parsed.ssid), "networkEncryption" to arrayOf(parsed.networkEncryption),
                "password" to arrayOf(parsed.password), "hidden" to arrayOf(parsed.isHidden.toString())
            )
        )
        is GeoParsedResult -> GenericDocument(
            BarcodeDocumentFormat.GEO, fieldsOf(
                "latitude" to arrayOf(parsed.latitude.toString()), "longitude" to arrayOf(parsed.longitude.toString()),
                "altitude" to arrayOf(parsed.altitude.toString()), "query" to arrayOf(parsed.query)
            )
        )
        is EmailAddressParsedResult -> GenericDocument(
            BarcodeDocumentFormat.EMAIL, fieldsOf(
                "tos" to parsed.tos, "ccs" to parsed.cCs, "bccs" to parsed.bcCs,
                "subject" to arrayOf(parsed.subject), "body" to arrayOf(parsed.body)
            )
        )
        is SMSParsedResult -> GenericDocument(
            BarcodeDocumentFormat.SMS, fieldsOf(
                "numbers" to parsed.numbers, "subject" to arrayOf(parsed.subject), "body" to arrayOf(parsed.body)
            )
        )
        is TelParsedResult -> GenericDocument(
            BarcodeDocumentFormat.TEL, fieldsOf("number" to arrayOf(parsed.number), "title" to arrayOf(parsed.title))
        )
        is URIParsedResult -> GenericDocument(
            BarcodeDocumentFormat.URI, fieldsOf("uri" to arrayOf(parsed.uri), "title" to arrayOf(parsed.title))
        )
        else -> null
    }

    /**
     * Drops null and empty strings from each field, then drops any field whose array is null or
     * left empty. For example, "title" to arrayOf(null) is omitted, and "emails" to ["a@b", ""]
     * keeps only ["a@b"].
     */
    private fun fieldsOf(vararg fields: Pair<String, Array<String?>?>): Map<String, List<String>> =
        fields.mapNotNull { (name, values) ->
            values?.filterNotNull()?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() }?.let { name to it }
        }.toMap()
}

/**
 * A parsed document: its format and its fields, each with one or more values.
 */
class GenericDocument(
    val format: BarcodeDocumentFormat,
    val fields: Map<String, List<String>>
) {
    /**
     * Each field becomes a JSON array even with one value, e.g.
     * {"format":"TEL","fields":{"number":["+123"]}}.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("format", format.name)
        .put("fields", JSONObject().apply { fields.forEach { (name, values) -> put(name, JSONArray(values)) } })
}

/**
 * The outcome of parsing one text; [success] is false when no document was recognised.
 */
class BarcodeDocumentParserResult(
    val parsedDocument: GenericDocument?
) : AutoCloseable {

    val success: Boolean get() = parsedDocument != null

    /**
     * A missing document is written as JSON null, so the key is always present.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("success", success)
        .put("parsedDocument", parsedDocument?.toJson() ?: JSONObject.NULL)

    /**
     * Holds nothing to release; close exists only to satisfy AutoCloseable.
     */
    override fun close() {}
}

interface IBarcodeDocumentParserFactory {

    /**
     * By default every document format is accepted.
     */
    fun create(acceptedFormats: List<BarcodeDocumentFormat> = BarcodeDocumentFormat.entries): Result<BarcodeDocumentParser>
}

class BarcodeDocumentParserFactory : IBarcodeDocumentParserFactory {

    /**
     * Copies the list before construction, so the parser does not share the caller's list.
     */
    override fun create(acceptedFormats: List<BarcodeDocumentFormat>): Result<BarcodeDocumentParser> =
        catchWithResult { BarcodeDocumentParser(acceptedFormats.toList()) }
}
