/*
 * Finds the file path behind a content URI by asking its provider for the MediaStore DATA column
 * and reading it from the first row; the cursor is closed even if reading throws.
 */
package app.bridge

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

object FileUriResolver {
    fun getFilePath(context: Context, uri: Uri): String? {
        var cursor: Cursor? = null
        return try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = context.contentResolver.query(uri, proj, null, null, null)
            // A null cursor makes the result null; a cursor without the DATA column throws here.
            val columnIndex = cursor?.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
            cursor?.moveToFirst()
            columnIndex?.let { cursor?.getString(it) }
        } finally {
            cursor?.close()
        }
    }
}
