package kr.pelvara.common.safety

/** The API key the server hands out for device attestation. */
data class AttestKeyDto(val key: String)
