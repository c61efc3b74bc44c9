/*
 * Fills the chat row for a timed photo the user sent. The image view gets a fixed 180dp width and
 * a height that keeps the photo's aspect ratio, and Glide loads the photo into it. The Message
 * object is the state shared with the list. The resend and viewing taps change its sending,
 * failed, createdAt and viewedAt fields, and notifyDataSetChanged redraws the rows from those
 * fields. The inherited bindSentAt, bindReadCheck and bindErrorIcon are given their views after
 * the image is set up.
 */
package app.chat.balloon

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.chat.presenter.ActivityContext
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import app.common.DisplayUtils
import app.core.AppHolder
import com.bumptech.glide.Glide
import java.util.Date
import kotlinx.coroutines.launch
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.photo.PhotoViewActivity
import kr.pelvara.common.utils.showToast
import sender.MessageSender

class MeImageTimeoutBalloon(parentView: View, notifyDataSetChanged: () -> Unit) :
    BaseChatBalloon(parentView, ViewIds.layoutMeImageTimeout, notifyDataSetChanged) {
    private val readCheck = parentView.findViewById<ImageView>(ViewIds.imageViewImageTimeoutReadCheck)
    private val sentAt = parentView.findViewById<TextView>(ViewIds.textViewImageTimeoutSentAt)
    private val timeoutError = parentView.findViewById<ImageView>(ViewIds.imageViewImageTimeoutError)
    private val timeoutMe = parentView.findViewById<ImageView>(ViewIds.imageViewMessageTimeoutMe)
    private val imageDescription = parentView.findViewById<TextView>(ViewIds.textViewMeTimeoutImageDescription)
    private val gifMark = parentView.findViewById<TextView>(ViewIds.textViewMeTimeoutGifMark)

    override fun bind(message: Message) {
        bindMessage(message)
    }

    override fun accepts(messageType: Message.MessageType): Boolean {
        return Message.MessageType.ME_IMAGE_TIME_OUT == messageType
    }

    fun bindMessage(message: Message) {
        // The photo must be present, or the !! throws a NullPointerException and the bind fails.
        val photo = message.photo!!

        val maxPhotoSize = DisplayUtils.dpToPx(180f)
        // Scales the height to the fixed width. For example, an 800x600 photo with a 540px width
        // gives 600*540/800 = 405px.
        val maxHeight: Float = photo.height * maxPhotoSize / photo.width
        gifMark.visibility = if (photo.isGif()) View.VISIBLE else View.GONE
        // The timeout is in milliseconds and is divided by 1000 for the text, so 10000 shows as
        // 10.
        imageDescription.setText(
            String.format(
                AppHolder.getString(StringIds.timeout_photo_description),
                message.timeout!! / 1000
            )
        )

        timeoutMe.layoutParams.width = maxPhotoSize.toInt()
        timeoutMe.layoutParams.height = maxHeight.toInt()

        // Clearing first stops a recycled view from showing an image or pending load left over
        // from an earlier row.
        Glide.with(layout.context)
            .clear(timeoutMe)
        Glide.with(layout.context)
            .load(photo.url)
            .into(timeoutMe)

        bindSentAt(sentAt)
        bindReadCheck(readCheck)
        bindErrorIcon(timeoutError)
        // Tapping the error icon sends the photo again
        timeoutError.setOnClickListener { view ->
            message.sending = true
            message.failed = false
            // Resets the time so the retried message is stamped with the moment of the retry.
            message.createdAt = Date()
            notifyDataSetChanged()
            (layout.context as ActivityContext).launch {
                MessageSender.uploadImage(layout.context, message, true, notifyDataSetChanged)
            }
        }

        timeoutMe.setOnClickListener {
            // A timeout photo can be opened only once
            if (message.viewedAt != 0L) {
                layout.context?.let {
                    showToast(it, StringIds.already_viewed_photo)
                }
                return@setOnClickListener
            }

            val intent = Intent(layout.context, PhotoViewActivity::class.java)
            intent.putExtra(PhotoViewActivity.KEY_URL, message.photo!!.url)
            intent.putExtra(PhotoViewActivity.KEY_TIMEOUT, message.timeout!!)
            layout.context.startActivity(intent)

            // Set only after the viewer starts and only on this Message object, so later taps on
            // it reach the toast branch above.
            message.viewedAt = System.currentTimeMillis()
        }
    }
}
