package org.sollerel.BelraRo.audio

import android.content.ContentResolver
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns

/** What the sound preferences show of a sound file the user picked (a content Uri). */
object UriInfo {
    /** The file's name as the provider gives it; else the last part of the Uri. */
    @JvmStatic
    fun displayName(uri: Uri, resolver: ContentResolver): String {
        try {
            // A null cursor, like a thrown error, falls back to the Uri.
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
                val idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                // A missing column, an empty result or a null name also falls through to the Uri.
                if (idx >= 0 && c.moveToFirst()) c.getString(idx)?.let { return it }
            }
        } catch (e: Exception) {
            // no access (any more): fall back to the Uri
        }
        // A Uri without path segments gives its whole string.
        return uri.lastPathSegment ?: uri.toString()
    }

    /** The file's size in bytes; null when unknown. */
    @JvmStatic
    fun fileSize(context: Context, uri: Uri): Long? {
        try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { c ->
                val idx = c.getColumnIndex(OpenableColumns.SIZE)
                // The provider may leave the size null when it doesn't know it.
                if (idx >= 0 && c.moveToFirst() && !c.isNull(idx)) return c.getLong(idx)
            }
        } catch (e: Exception) {
            // unknown
        }
        return null
    }

    /** The sound's duration in ms; null when it can't be read. */
    @JvmStatic
    fun duration(context: Context, uri: Uri): Long? {
        // Released in finally on every path.
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            // The duration comes as a string of ms. A value that isn't a number gives null.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
        } catch (e: Exception) {
            null
        } finally {
            // An error on release is ignored, so it can't replace the result.
            try { retriever.release() } catch (e: Exception) { }
        }
    }
}

/** Other name [SoundPreference] uses for [UriInfo]. */
typealias FileUtils = UriInfo
