/*
 * Two states of a subscription; BenefitDto holds null when there is none.
 */
package kr.pelvara.common.setting.premium

enum class SubscribeState {
    ACTIVE,
    CANCEL,
}
