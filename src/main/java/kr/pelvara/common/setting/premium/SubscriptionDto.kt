package kr.pelvara.common.setting.premium

/** The store product that the premium subscription sells. */
data class SubscriptionDto(
    val productId: String,
)
