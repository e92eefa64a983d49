/*
 * Checks CursorUtil on Robolectric's MatrixCursor. closeQuietly closes a cursor and accepts an
 * already closed cursor or null without throwing. emptyCursor hands out one shared zero-column
 * instance that hasElements reports as empty, as it does null.
 */
package io.gallero.sdk.util

import android.database.MatrixCursor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CursorUtilTest {

    @Test
    fun closeQuietlyClosesAndToleratesNullAndClosed() {
        val cursor = MatrixCursor(arrayOf("a"))
        CursorUtil.closeQuietly(cursor)
        assertTrue(cursor.isClosed)
        CursorUtil.closeQuietly(cursor)
        CursorUtil.closeQuietly(null)
    }

    @Test
    fun emptyCursorIsSharedAndHasNoElements() {
        val empty = CursorUtil.emptyCursor()
        assertSame(empty, CursorUtil.emptyCursor())
        assertEquals(0, empty.columnCount)
        assertFalse(CursorUtil.hasElements(empty))
        assertFalse(CursorUtil.hasElements(null))
        // A single added row is enough for hasElements to answer true.
        assertTrue(CursorUtil.hasElements(MatrixCursor(arrayOf("a")).apply { addRow(arrayOf(1)) }))
    }
}
