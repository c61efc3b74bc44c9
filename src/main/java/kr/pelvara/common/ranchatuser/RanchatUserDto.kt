package kr.pelvara.common.ranchatuser

data class RanchatUserDto(
    val id: Long,
    val nickname: String,
    val point: Int,
)
