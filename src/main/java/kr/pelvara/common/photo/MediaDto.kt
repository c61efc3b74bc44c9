package kr.pelvara.common.photo

import android.net.Uri

/** A picture or video on the device, with the album (bucket) it is in. */
class MediaDto(
    val uri: Uri,
    val bucketId: String?,
    val bucketName: String?,
    val mimeType: String?,
    val size: Long,
    val width: Int,
    val height: Int,
) {
    /** The picked media to send: it asks the user to confirm first. */
    fun toMediaEntity() = MediaEntity(
        uri = uri,
        type = if (mimeType?.startsWith("video") == true) MediaEntity.Type.VIDEO else MediaEntity.Type.IMAGE,
        size = size,
        width = width,
        height = height,
        isConfirmRequired = true,
    )
}
