package kr.pelvara.common.photo

import android.net.Uri
import java.io.File
import java.io.Serializable

/**
 * A picture, video or recording: a local file to send or a received one's URL, with its size in
 * pixels and bytes. It travels in intents, so the uri is kept as its text (url).
 */
class MediaEntity(
    uri: Uri? = null,
    val thumbnailUrl: String? = null,
    val type: Type? = null,
    val size: Long? = null,
    val width: Int = 0,
    val height: Int = 0,
    /** Picked media is sent only after the user confirms (and within the size limit). */
    val isConfirmRequired: Boolean = false,
) : Serializable {
    val url: String? = uri?.toString()

    val uri: Uri?
        get() = url?.let(Uri::parse)

    /** The local file behind a file or path uri. */
    val file: File
        get() = File(uri!!.path!!)

    fun isImage(): Boolean = type == Type.IMAGE

    fun isGif(): Boolean = url?.endsWith(".gif", ignoreCase = true) == true

    enum class Type { IMAGE, VIDEO }
}
