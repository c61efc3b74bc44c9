package kr.pelvara.common

/** A user's gender as the server sends it; UNKNOWN when none is chosen. */
enum class Gender {
    MALE,
    FEMALE,
    UNKNOWN,
}
