package kr.pelvara.common.safety

/** The device attestation's result (a JWS) for the nonce given as keyId. */
data class AttestVerifyRequest(val keyId: String, val jwsResult: String)
