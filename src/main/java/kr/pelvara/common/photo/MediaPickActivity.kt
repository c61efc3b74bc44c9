/*
 * Lets the user pick an album of device media and hands the final choice back to its caller.
 * onCreate sets up the list and asks for storage permission. A grant loads all media from
 * MediaRepository, buildAlbums groups it into albums, and showAlbums lists them. A failed load
 * goes to onLoadError instead. Tapping an album starts MediaListActivity for a result, and
 * onActivityResult passes a successful result on unchanged.
 */
package kr.pelvara.common.photo

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.presenter.ActivityContext
import app.chat.presenter.R
import app.common.DisplayUtils
import app.common.load
import app.dialog.GridSpacingDecoration
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kr.pelvara.common.utils.showToast
import permission.PermissionRequester

class MediaPickActivity : ActivityContext() {
    /**
     * Only a RESULT_OK for REQUEST_CODE is forwarded. The intent from MediaListActivity goes back
     * to this activity's caller as it is, and the picker closes. A cancelled result keeps the
     * album list open so the user can pick again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        when (requestCode){
            REQUEST_CODE -> {
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = R.layout.fragment_media_pick
        setContentView(layout)

        setTitle(R.string.media_pick_title)

        // A single-column list with a 1 dp gap between rows from the spacing decoration.
        findViewById<RecyclerView>(R.id.recycler)
            .apply { layoutManager = LinearLayoutManager(this@MediaPickActivity) }
            .addItemDecoration(GridSpacingDecoration(0, DisplayUtils.dpToPx(1f).toInt()))

        val permissionRequester = PermissionRequester(this)
        // On API 29 and up both entries are READ_EXTERNAL_STORAGE. Below 29 the array holds
        // WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE.
        val permissions = arrayOf(Build.VERSION.SDK_INT.let { if (it >= 29) Manifest.permission.READ_EXTERNAL_STORAGE else Manifest.permission.WRITE_EXTERNAL_STORAGE }, Manifest.permission.READ_EXTERNAL_STORAGE)

        // The subscription gets a single Boolean that says whether the request was granted.
        permissionRequester.request(*permissions)
            .subscribe(::onPermissionResult)
    }

    /**
     * A denial shows a toast and closes the screen without touching storage. A grant loads the
     * media, turns the list into albums inside the stream, and hands the result to showAlbums or
     * the error to onLoadError.
     */
    private fun onPermissionResult(granted: Boolean) {
        if (!granted) {
            showToast(this, R.string.storage_permission_denied)
            finish()
            return
        }
        MediaRepository.mediaSource()
            .load(this)
            .map { mediaEntities -> buildAlbums(mediaEntities) }
            .subscribe(::showAlbums, ::onLoadError)
    }


    /**
     * Builds an "ALL" album first and then one album per bucketId. mutableMapOf keeps insertion
     * order, so buckets appear in the order their first item is met. For example, items in buckets
     * A, B, A give ALL(3), A(2), B(1), and each cover uri is the first item's uri. A null or empty
     * input returns an empty list, with no "ALL" entry.
     */
    private fun buildAlbums(mediaEntities: List<MediaDto>?): List<AlbumDto> {
        val nonNullableMediaList = mediaEntities.orEmpty()
        if (nonNullableMediaList.isEmpty()) return emptyList()

        val allTitle = getString(R.string.view_all)
        val albums: MutableList<AlbumDto> = mutableListOf(
            AlbumDto(
                key = "ALL",
                displayName = allTitle,
                uri = nonNullableMediaList[0].uri,
                mediaList = nonNullableMediaList
            )
        )
        val albumDict: MutableMap<String?, MutableList<MediaDto>> = mutableMapOf()
        nonNullableMediaList.forEach { media ->
            val bucketId = media.bucketId
            // Each bucket list is stored only after an item is added, so every list in the map has
            // at least one element.
            val bucket = albumDict[bucketId] ?: mutableListOf()
            bucket.add(media)
            albumDict[bucketId] = bucket
        }
        albumDict.values
            .mapNotNull { mediaList ->
                mediaList.firstOrNull()?.let {
                    AlbumDto(
                        key = it.bucketId!!,
                        displayName = it.bucketName!!,
                        uri = it.uri,
                        mediaList = mediaList
                    )
                }
            }
            .let(albums::addAll)

        return albums
    }

    private fun showAlbums(albumList: List<AlbumDto>) {
        // After a load error onLoadError hides the progress bar too, and no adapter is set.
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).visibility = View.GONE
        // Each call attaches a fresh adapter, which replaces any list shown before.
        findViewById<RecyclerView>(R.id.recycler).adapter = AlbumAdapter(albumList)
    }

    private fun onLoadError(t: Throwable) {
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).visibility = View.GONE
        showToast(this, R.string.media_load_error)
    }

    /**************************************************************************************************
     * Adapter Classes
     **************************************************************************************************/
    inner class AlbumAdapter(private val albums: List<AlbumDto>) : RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>() {

        override fun getItemCount() = albums.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder = AlbumViewHolder(parent)

        /**
         * Each bind loads the album cover center-cropped through Glide and shows the album name
         * and item count. It also sets a new click listener, replacing the one left by the view's
         * previous row.
         */
        override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
            holder.itemView.apply {
                val activity = this@MediaPickActivity
                val data = albums[position]

                Glide.with(context)
                    .asBitmap()
                    .apply(RequestOptions.centerCropTransform())
                    .load(data.uri)
                    .centerCrop()
                    .into(findViewById<ImageView>(R.id.iv_photo))

                findViewById<TextView>(R.id.tv_album_name).text = data.displayName
                findViewById<TextView>(R.id.tv_album_count).text = data.mediaList.count().toString()

                setOnClickListener { onAlbumClick(activity, data, it) }
            }
        }

        /**
         * Sends the display name and album key to MediaListActivity. For the combined album the
         * key is "ALL", and for the others it is the bucketId.
         */
        private fun onAlbumClick(activity: MediaPickActivity, data: AlbumDto, view: View) {
            val intent = Intent(activity, MediaListActivity::class.java).apply {
                putExtra(MediaListActivity.getDisplayNameKey(), data.displayName)
                putExtra(MediaListActivity.getIdKey(), data.key)
            }
            activity.startActivityForResult(intent, REQUEST_CODE)
        }

        inner class AlbumViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.view_album_item, parent, false)
        ) {}
    }

    /**************************************************************************************************
     * Static Fields
     **************************************************************************************************/
    companion object{
        val SELECTED_MEDIA_KEY = "key.selected.media"

        /**
         * The same code is checked in onActivityResult, so only results from MediaListActivity are
         * forwarded.
         */
        private val REQUEST_CODE = 0
    }
}
