package kr.pelvara.common.chatting.http

/** A request for a random partner: this user's gender and the gender wanted (UNKNOWN for any). */
data class ConnectForm(val gender: String, val targetGender: String)
