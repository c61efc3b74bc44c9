package util

/**
 * The e-mail with its name hidden but the first two letters, e.g. "jo******@mail.com"; the domain
 * stays. No e-mail gives an empty text.
 */
fun String?.maskEmail(): String {
    if (this == null) return ""
    val at = indexOf('@').let { if (it < 0) length else it }
    val shown = minOf(2, at)
    return take(shown) + "*".repeat(at - shown) + substring(at)
}
