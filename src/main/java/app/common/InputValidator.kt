/*
 * Null counts as both empty and blank; blank also matches whitespace-only text.
 */
package app.common

object InputValidator {
    @JvmStatic
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun isBlank(text: String?): Boolean = text.isNullOrBlank()
}
