package kr.pelvara.common.http

/** The JSON body of the server's error answers. */
data class ErrorDto(val message: String)
