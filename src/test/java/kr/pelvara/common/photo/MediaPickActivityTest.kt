/*
 * Checks the media picker against a content provider registered under the MediaStore authority.
 * MediaPickActivity groups the provider's rows into albums with All first, and a chosen album
 * opens MediaListActivity for a result. The picked MediaEntity comes back under
 * SELECTED_MEDIA_KEY, and the picker finishes with that same result. A denied storage permission
 * finishes it with a toast, and rows without a bucket end in a load-error toast and a hidden
 * spinner.
 */
package kr.pelvara.common.photo

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.idleUntil
import app.chat.presenter.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MediaPickActivityTest {
    /** The media store's answer: three pictures in two buckets, newest first. */
    open class MediaStoreProvider : ContentProvider() {
        /**
         * Each map holds one row's values by column name. query copies only the projected columns,
         * in projection order, and a column missing from a row comes back null.
         */
        open val rows = listOf(
            mapOf("_data" to "/pics/a.jpg", "bucket_id" to "b1", "bucket_display_name" to "Camera", "mime_type" to "image/jpeg", "_size" to 10L, "width" to 4, "height" to 3),
            mapOf("_data" to "/pics/b.mp4", "bucket_id" to "b2", "bucket_display_name" to "Movies", "mime_type" to "video/mp4", "_size" to 20L, "width" to 16, "height" to 9),
            mapOf("_data" to "/pics/c.gif", "bucket_id" to "b1", "bucket_display_name" to "Camera", "mime_type" to "image/gif", "_size" to 30L, "width" to 1, "height" to 1),
        )

        /**
         * The uri, selection, arguments and sort order are ignored, so every query returns all
         * rows in list order.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            MatrixCursor(projection).apply { rows.forEach { row -> addRow(projection!!.map { row[it] }) } }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** A picture in no bucket, which the albums cannot hold. */
    class NoBucketProvider : MediaStoreProvider() {
        /**
         * The row has only a _data column, so the bucket, type, size and dimension columns all
         * come back null.
         */
        override val rows = listOf(mapOf("_data" to "/d.jpg"))
    }

    /**
     * Reads one TextView from each attached child, in child order.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun albumsFromThePickersMediaOpenTheirListWhosePickIsReturned() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val controller = Robolectric.buildActivity(MediaPickActivity::class.java).setup()
        val picker = controller.get()
        val albums = picker.findViewById<RecyclerView>(R.id.recycler)
        idleUntil { albums.childCount == 3 }
        // All counts every row (3). Camera holds a.jpg and c.gif (2), and Movies holds b.mp4 (1).
        assertEquals(listOf("All", "Camera", "Movies"), albums.texts(R.id.tv_album_name))
        assertEquals(listOf("3", "2", "1"), albums.texts(R.id.tv_album_count))

        // Child 1 is Camera. The picker starts MediaListActivity for a result, and the test builds
        // that activity itself from the started intent.
        albums.getChildAt(1).performClick()
        val open = shadowOf(picker).nextStartedActivityForResult
        assertEquals(MediaListActivity::class.java.name, open.intent.component!!.className)
        val list = Robolectric.buildActivity(MediaListActivity::class.java, open.intent).setup().get()
        assertEquals("Camera", list.title)
        val grid = list.findViewById<RecyclerView>(R.id.recycler)
        idleUntil { grid.childCount == 2 }
        // The second Camera cell is c.gif, 30 bytes. Picking it sets RESULT_OK with the entity,
        // and being a GIF, it needs confirmation.
        grid.getChildAt(1).performClick()
        val result = shadowOf(list).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        val picked = result.getSerializableExtra(MediaPickActivity.SELECTED_MEDIA_KEY) as MediaEntity
        assertTrue(picked.isGif() && picked.isConfirmRequired)
        assertEquals(30L, picked.size)

        // Passing the list's result back to the picker makes the picker finish with that same
        // intent as its own result.
        shadowOf(picker).receiveResult(open.intent, Activity.RESULT_OK, result)
        assertTrue(picker.isFinishing)
        assertEquals(result, shadowOf(picker).resultIntent)
    }

    @Test
    fun aDeniedPermissionClosesWithAToastAndAFailedLoadStopsTheSpinner() {
        val denied = Robolectric.buildActivity(MediaPickActivity::class.java).setup().get()
        val request = shadowOf(denied).lastRequestedPermission
        // Answers every requested permission with -1, the platform's value for denied.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { -1 })
        assertTrue(denied.isFinishing)
        assertEquals(denied.getString(R.string.storage_permission_denied), ShadowToast.getTextOfLatestToast())

        Robolectric.setupContentProvider(NoBucketProvider::class.java, MediaStore.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val picker = Robolectric.buildActivity(MediaPickActivity::class.java).setup().get()
        idleUntil { picker.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        assertEquals(picker.getString(R.string.media_load_error), ShadowToast.getTextOfLatestToast())
    }
}
