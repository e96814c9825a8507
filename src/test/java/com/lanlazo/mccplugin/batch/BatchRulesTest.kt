/*
 * Unit tests for the batch package's helpers. They cover amount parsing and formatting in cents,
 * parsing, checking and merging of flexible field definitions, ordinal labels for checks, masking
 * of image data in SOAP bodies for logs, and CurrencyTextWatcher under a German default locale.
 * The Robolectric runner provides EditText and org.json.
 */
package com.lanlazo.mccplugin.batch

import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class BatchRulesTest {

    @Test
    fun amountsAreReadAndWrittenInCents() {
        // The currency sign and grouping commas are ignored, and a single decimal digit counts as
        // tens of cents: "$1,234.5" gives 123450. A trailing dot is allowed. Three decimal digits
        // throw NumberFormatException.
        assertEquals(123450, AmountFormat.parseToCents("$1,234.5"))
        assertEquals(1200, AmountFormat.parseToCents("12"))
        assertEquals(1200, AmountFormat.parseToCents("12."))
        assertEquals(5, AmountFormat.parseToCents("0.05"))
        assertTrue(runCatching { AmountFormat.parseToCents("1.234") }.exceptionOrNull() is NumberFormatException)
        // The plain form always shows two decimals with a leading zero and no grouping, so 5 gives
        // "0.05". Only the grouped form adds commas.
        assertEquals("0.05", AmountFormat.toPlainDecimal(5))
        assertEquals("0.42", AmountFormat.toPlainDecimal(42))
        assertEquals("1234.56", AmountFormat.toPlainDecimal(123456))
        assertEquals("1,234.56", AmountFormat.toGroupedDecimal(123456))
    }

    @Test
    fun flexibleFieldsAreParsedByType() {
        // Type names are matched regardless of case ("Decimal"), and "string20" maps to
        // TYPE_STRING. A missing id gives null and a missing required flag gives false.
        val fields = FlexibleField.parseFields("""[{"name":"Count","type":"integer","id":"c"},
            {"name":"Rate","type":"Decimal"},{"name":"Pledge","type":"money","required":true},
            {"name":"Day","type":"date"},{"name":"Memo","type":"string20"}]""")
        assertEquals(listOf(FlexibleField.TYPE_INT, FlexibleField.TYPE_DECIMAL, FlexibleField.TYPE_MONEY,
            FlexibleField.TYPE_DATE, FlexibleField.TYPE_STRING), fields.map { it.type })
        assertEquals("c", fields[0].id)
        assertNull(fields[1].id)
        assertEquals(listOf(false, false, true, false, false), fields.map { it.required })

        // Each parsed value keeps its type's form. Money comes out in cents ("$25.00" gives 2500),
        // and a date formats back to the same text it was parsed from.
        assertEquals(7, fields[0].copy().parseValue("7").value)
        assertEquals(BigDecimal("2.5"), fields[1].copy().parseValue("2.5").value)
        assertEquals(2500, fields[2].copy().parseValue("$25.00").value)
        assertEquals("07/04/2022", FlexibleField.formatDate(fields[3].copy().parseValue("07/04/2022").value as java.util.Date))
        assertEquals("hello", fields[4].copy().parseValue("hello").value)

        // A field list is invalid on an unknown type, on a field without a name, or on text that
        // is not JSON.
        assertFalse(FlexibleField.isValid("""[{"name":"X","type":"colour"}]"""))
        assertFalse(FlexibleField.isValid("""[{"type":"integer"}]"""))
        assertFalse(FlexibleField.isValid("not json"))
    }

    @Test
    fun flexibleFieldValuesMergeByNameInOrder() {
        // Both lists hold two fields named A, and values are matched by name in order: the first A
        // goes to the first A, the second to the second. B has no counterpart and is dropped.
        val fields = FlexibleField.parseFields("""[{"name":"A","type":"string"},{"name":"A","type":"string"},{"name":"B","type":"string"}]""")
        val values = FlexibleField.parseFields("""[{"name":"A","type":"string"},{"name":"A","type":"string"}]""")
        fields[0].parseValue("one")
        fields[1].parseValue("two")
        FlexibleField.mergeValues(fields, values)
        assertEquals(listOf("one", "two"), values.map { it.value })
    }

    @Test
    fun checksAreLabelledByOrdinal() {
        // Numbers ending in 11, 12 or 13 take "th" even above 100, so 111 gives "111th" but 101
        // gives "101st".
        assertEquals(listOf("1st", "2nd", "3rd", "4th", "11th", "12th", "13th", "21st", "22nd", "101st", "111th"),
            listOf(1, 2, 3, 4, 11, 12, 13, 21, 22, 101, 111).map { CheckLabels.toOrdinal(it) })
    }

    @Test
    fun imagesAreMaskedInSoapBodies() {
        // Image contents, even when split by a newline, and an empty back image are all replaced
        // by "***". A body without image tags is returned unchanged, and null gives null.
        val body = "<a><mit:Base64FrontImage>QUJD\nREVG</mit:Base64FrontImage><mit:Base64BackImage>R0hJ</mit:Base64BackImage></a>"
        assertEquals("<a><mit:Base64FrontImage>***</mit:Base64FrontImage><mit:Base64BackImage>***</mit:Base64BackImage></a>",
            RequestSender.maskImages(body))
        assertEquals("<a><mit:Base64FrontImage>***</mit:Base64FrontImage><mit:Base64BackImage>***</mit:Base64BackImage></a>",
            RequestSender.maskImages("<a><mit:Base64FrontImage>QUJD</mit:Base64FrontImage><mit:Base64BackImage></mit:Base64BackImage></a>"))
        assertEquals("<a>no images</a>", RequestSender.maskImages("<a>no images</a>"))
        assertNull(RequestSender.maskImages(null))
    }

    @Test
    fun typedAmountsAreReadAsCentsInAnyLocale() {
        val locale = Locale.getDefault()
        // The default locale is JVM-wide, so it is restored in finally for later tests.
        Locale.setDefault(Locale.GERMANY)
        try {
            val input = EditText(RuntimeEnvironment.getApplication())
            input.addTextChangedListener(CurrencyTextWatcher(input))
            // Digits are appended one at a time and each one shifts the amount, so 12345 reads as
            // 123.45. The expected text comes from the same locale's NumberFormat, so the German
            // separators need not be written out.
            for (digit in "12345") input.text.append(digit)
            assertEquals(NumberFormat.getCurrencyInstance().format(BigDecimal("123.45")), input.text.toString())
        } finally {
            Locale.setDefault(locale)
        }
    }
}
