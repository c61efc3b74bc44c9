package app.common

/** Korean mobile numbers as typed, digits only: 010 and the older 011, 016 to 019 prefixes. */
object PhoneValidator {
    private val mobile = Regex("01[016789][0-9]{7,8}")

    @JvmStatic
    fun isValid(number: String): Boolean = mobile.matches(number)
}
