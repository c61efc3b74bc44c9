package kr.pelvara.common.setting.premium

/** expiredAt is in epoch milliseconds; state is null without a subscription. */
data class BenefitDto(
    val benefitDescription: String,
    val state: SubscribeState?,
    val expiredAt: Long,
)
