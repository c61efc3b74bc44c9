/*
 * A title and its content text, read from the server as plain data.
 */
package kr.pelvara.common.setting

data class FaqDto(
    val title: String,
    val content: String,
)
