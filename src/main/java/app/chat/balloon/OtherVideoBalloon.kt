/*
 * Fills the chat row for a video the other side sent. The video's metadata is read from
 * message.photo. A blurred thumbnail is shown at a fixed 180dp width that keeps the video's ratio,
 * along with the time it was received. Tapping the thumbnail opens VideoViewActivity with the
 * video's URL, width and height. The report button adds a ReportDialog aimed at the current
 * session partner.
 */
package app.chat.balloon

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.chat.presenter.ViewIds
import app.common.DisplayUtils
import app.core.SessionStore
import app.dialog.ReportDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity
import java.text.SimpleDateFormat
import jp.wasabeef.glide.transformations.BlurTransformation
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.video.VideoViewActivity

class OtherVideoBalloon(parentView: View, notifyDataSetChanged: () -> Unit) :
    BaseChatBalloon(parentView, ViewIds.layoutOtherVideo, notifyDataSetChanged) {
    private val thumbnail = parentView.findViewById<ImageView>(ViewIds.imageViewVideoMessageOther)
    private val receivedAt = parentView.findViewById<TextView>(ViewIds.textViewOtherVideoReceivedAt)
    private val reportButton = parentView.findViewById<ImageView>(ViewIds.imageViewReportOtherVideo)

    override fun bind(message: Message) {
        bindMessage(message)
    }

    override fun accepts(messageType: Message.MessageType): Boolean {
        return Message.MessageType.OTHER_VIDEO == messageType
    }

    fun bindMessage(message: Message) {
        // The !! requires the photo data to be present; it holds the video's size and URLs.
        val video = message.photo!!
        val thumbnailSize = DisplayUtils.dpToPx(180f)
        // Keep the video's aspect ratio at a fixed width
        val videoThumbSize: Float = video.height * thumbnailSize / video.width
        thumbnail.layoutParams.width = thumbnailSize.toInt()
        thumbnail.layoutParams.height = videoThumbSize.toInt()
        Glide.with(layout.context)
            .clear(thumbnail)
        run {
            // Loads the thumbnail as a bitmap with a blur of radius 25 and sampling 5, so the
            // preview is not shown sharply.
            Glide.with(layout.context)
                .asBitmap()
                .load(video.thumbnailUrl)
                .apply(
                    RequestOptions.bitmapTransform(
                        BlurTransformation(25, 5)
                    )
                )
                .into(thumbnail)
        }
        run {
            // The pattern puts the AM/PM marker before a 12-hour time, such as "PM 03:07". With no
            // locale given, the device's default locale sets the marker text.
            val sdf = SimpleDateFormat("a hh:mm")
            val date: String = sdf.format(message.createdAt!!)
            receivedAt.text = date
        }

        thumbnail.setOnClickListener(View.OnClickListener {
            // Reads message.photo again at tap time, not the value captured when the row was
            // bound.
            val videoToPlay = message.photo!!
            val intent = Intent(
                layout.context,
                VideoViewActivity::class.java
            )
            intent.putExtra(VideoViewActivity.KEY_URL, videoToPlay.url)
            intent.putExtra(VideoViewActivity.KEY_WIDTH, videoToPlay.width)
            intent.putExtra(VideoViewActivity.KEY_HEIGHT, videoToPlay.height)
            layout.context.startActivity(intent)
        })

        reportButton.setOnClickListener({
            val reportDialog = ReportDialog()
            // The reported id comes from SessionStore, not from the message.
            reportDialog.setReportId(SessionStore.getPartnerId())
            (layout.context as RxAppCompatActivity).supportFragmentManager.beginTransaction().add(reportDialog, "reportDialog").commit()
        })
    }
}
