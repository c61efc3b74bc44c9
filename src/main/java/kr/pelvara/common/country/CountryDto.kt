package kr.pelvara.common.country

/** The user's country and language codes, e.g. "KR" and "ko". */
data class CountryDto(
    val countryCode: String,
    val languageCode: String,
)
