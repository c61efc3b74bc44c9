package sender

/** The server's answer to an upload: where it keeps the file. */
class UploadDto(val url: String)
