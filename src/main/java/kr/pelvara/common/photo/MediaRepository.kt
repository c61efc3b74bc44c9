/*
 * Reads every picture and video the media store knows, newest added first, into MediaDto objects.
 * mediaSource returns the query as a function of a Context, so the caller decides when it runs; no
 * cursor yields an empty list.
 */
package kr.pelvara.common.photo

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/** The device's pictures and videos, read from the media store. */
object MediaRepository {
    /** Loads every picture and video, newest first; a file path stands for each one. */
    fun mediaSource(): (Context) -> List<MediaDto> = { context ->
        val columns = arrayOf(
            MediaStore.MediaColumns.DATA, "bucket_id", "bucket_display_name", MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
        )
        val selection = "${MediaStore.Files.FileColumns.MEDIA_TYPE} IN (?, ?)"
        val types = arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(), MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString())
        context.contentResolver.query(
            MediaStore.Files.getContentUri("external"), columns, selection, types, "${MediaStore.MediaColumns.DATE_ADDED} DESC"
        )?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor else null }.map {
                // The indexes follow the columns array: 0 is the file path, 1 and 2 the bucket id
                // and name, 3 the MIME type, 4 the size, 5 and 6 the width and height. Every row
                // is read before use closes the cursor.
                MediaDto(
                    Uri.fromFile(File(it.getString(0))), it.getString(1), it.getString(2), it.getString(3),
                    it.getLong(4), it.getInt(5), it.getInt(6),
                )
            }.toList()
        }.orEmpty()
    }
}
