/*
 * Robolectric tests of the barcode document parser. Known payloads parse into a format with named
 * field lists. Unknown text gives an unsuccessful result without a document. A parser limited to
 * some formats ignores the others until its configuration is replaced. Each parser is built right
 * after the SDK initializer runs.
 */
package io.gallero.sdk.barcode

import io.gallero.sdk.barcode_scanner.GalleroBarcodeScannerSDK
import io.gallero.sdk.barcode_scanner.GalleroBarcodeScannerSDKInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BarcodeDocumentParserTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * With no formats the parser keeps its own accepted formats; otherwise only the listed formats
     * are accepted.
     */
    private fun parser(vararg formats: BarcodeDocumentFormat): BarcodeDocumentParser {
        GalleroBarcodeScannerSDKInitializer().initialize(app)
        val sdk = GalleroBarcodeScannerSDK(app)
        return if (formats.isEmpty()) sdk.createBarcodeDocumentParser().getOrThrow()
        else sdk.createBarcodeDocumentParser(formats.toList()).getOrThrow()
    }

    @Test
    fun contactCardAndWifiAreParsed() {
        val parser = parser()
        val card = parser.parse("BEGIN:VCARD\nVERSION:3.0\nFN:Ada Lovelace\nTEL:+441234567\nEMAIL:ada@example.org\nEND:VCARD")
            .getOrThrow().parsedDocument!!
        assertEquals(BarcodeDocumentFormat.VCARD, card.format)
        assertEquals(listOf("Ada Lovelace"), card.fields["names"])
        assertEquals(listOf("+441234567"), card.fields["phoneNumbers"])
        assertEquals(listOf("ada@example.org"), card.fields["emails"])

        // The same parser is reused for a second payload; in the JSON form each field is an array,
        // so the SSID is element 0 of "ssid".
        val wifi = parser.parse("WIFI:S:HomeNet;T:WPA;P:secret;;").getOrThrow()
        val json = wifi.toJson().getJSONObject("parsedDocument")
        assertEquals("WIFI", json.getString("format"))
        assertEquals("HomeNet", json.getJSONObject("fields").getJSONArray("ssid").getString(0))
    }

    @Test
    fun unknownTextAndFormatsNotAcceptedGiveNoDocument() {
        val result = parser().parse("just some words").getOrThrow()
        assertFalse(result.success)
        assertNull(result.parsedDocument)
        val onlyWifi = parser(BarcodeDocumentFormat.WIFI)
        assertNull(onlyWifi.parse("BEGIN:VCARD\nFN:Ada\nEND:VCARD").getOrThrow().parsedDocument)
        // setConfiguration replaces the accepted formats, so the vCard text that gave no document
        // above now yields a VCARD document.
        onlyWifi.setConfiguration(listOf(BarcodeDocumentFormat.VCARD)).getOrThrow()
        assertEquals(BarcodeDocumentFormat.VCARD, onlyWifi.parse("BEGIN:VCARD\nFN:Ada\nEND:VCARD").getOrThrow().parsedDocument!!.format)
    }
}
