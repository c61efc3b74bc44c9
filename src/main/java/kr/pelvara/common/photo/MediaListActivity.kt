/*
 * Shows one album's media as a three-column grid of 120 dp tall cells and returns the one tapped.
 * The device's media is loaded through MediaRepository, narrowed to the album and handed to
 * MediaAdapter; a tap turns that MediaDto into a MediaEntity and ends the screen. Callers must put
 * the album key and display name under the companion's two keys.
 */
package kr.pelvara.common.photo

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.presenter.ActivityContext
import app.chat.presenter.R
import app.common.DisplayUtils
import app.common.load
import com.bumptech.glide.Glide

/**
 * One album's pictures and videos (the extra under getIdKey(): "ALL" or a bucket id); a pick is
 * returned as RESULT_OK with the MediaEntity under MediaPickActivity.SELECTED_MEDIA_KEY.
 */
class MediaListActivity : ActivityContext() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_media_pick)
        title = intent.getStringExtra(getDisplayNameKey())
        // Without this extra albumKey is null, and the filter below then keeps only media whose
        // bucketId is also null.
        val albumKey = intent.getStringExtra(getIdKey())

        findViewById<RecyclerView>(R.id.recycler).layoutManager = GridLayoutManager(this, 3)
        // The loader reads every picture and video; map keeps all of them for "ALL" and otherwise
        // those whose bucketId equals albumKey, and only then is the spinner hidden and the grid
        // filled.
        MediaRepository.mediaSource()
            .load(this)
            .map { media -> media.filter { albumKey == "ALL" || it.bucketId == albumKey } }
            .subscribe { media ->
                findViewById<ContentLoadingProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycler).adapter = MediaAdapter(media)
            }
    }

    private fun onMediaClick(media: MediaDto) {
        // toMediaEntity marks the pick as needing the user's confirmation before it is sent.
        setResult(RESULT_OK, Intent().putExtra(MediaPickActivity.SELECTED_MEDIA_KEY, media.toMediaEntity()))
        finish()
    }

    inner class MediaAdapter(private val media: List<MediaDto>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = media.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Cells are 120 dp tall; their width is the grid column's, a third of the list's.
            val side = DisplayUtils.dpToPx(120f).toInt()
            val image = ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            // The ImageView is the holder's whole item view, which onBindViewHolder relies on when
            // it casts itemView.
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            Glide.with(holder.itemView).load(media[position].uri).into(holder.itemView as ImageView)
            // The click uses the position captured at bind time; the adapter's list is not changed
            // after it is made.
            holder.itemView.setOnClickListener { onMediaClick(media[position]) }
        }
    }

    companion object {
        fun getDisplayNameKey() = "key.display.name"

        fun getIdKey() = "key.album.id"
    }
}
