package kr.pelvara.common.auth

/** Signs in with the ID token of a Firebase phone sign-in. */
data class AuthIdTokenRequest(val idToken: String)
