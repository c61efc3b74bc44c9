/*
 * Carries the server's phone verification method, which is null when the answer names none.
 */
package kr.pelvara.common.auth

data class AuthPropertyDto(val authType: AuthType?)
