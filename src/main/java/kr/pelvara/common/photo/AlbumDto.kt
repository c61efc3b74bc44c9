package kr.pelvara.common.photo

import android.net.Uri

/** An album: its key ("ALL" or a bucket id), name, cover picture and media. */
class AlbumDto(val key: String, val displayName: String, val uri: Uri, val mediaList: List<MediaDto>)
