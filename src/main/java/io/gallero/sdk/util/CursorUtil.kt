/*
 * Null-tolerant helpers for Android cursors: closing without throwing, checking for rows, and
 * sharing one cursor with no columns and no rows.
 */
package io.gallero.sdk.util

import android.database.Cursor
import android.database.MatrixCursor
import io.gallero.sdk.util.log.LoggerProvider

object CursorUtil {

	@JvmStatic
	fun closeQuietly(cursor: Cursor?) {
		try {
			// Null or already closed cursors are skipped; any exception from close is logged and
			// not rethrown.
			if (cursor != null && !cursor.isClosed)
				cursor.close()
		} catch (e: Exception) {
			LoggerProvider.getLogger().logException(e)
		}
	}

	@JvmStatic
	fun emptyCursor(): Cursor {
		return EmptyCursor.EMPTY_CURSOR
	}

	@JvmStatic
	fun hasElements(cursor: Cursor?): Boolean {
		return cursor != null && cursor.count > 0
	}

	// Cursor without columns and rows
	class EmptyCursor : MatrixCursor(emptyArray<String>()) {

		companion object {

			/**
			 * A single shared instance, returned by emptyCursor() on every call.
			 */
			val EMPTY_CURSOR = EmptyCursor()
		}
	}
}
