package kr.pelvara.common.room

import android.os.Parcel
import android.os.Parcelable
import kr.pelvara.common.Gender

/**
 * A chat room with another user, as RoomActivity opens it: master is true for the user who added
 * the room, and allow once the other side has accepted it.
 */
class RoomDto(
    val roomId: Long,
    val userId: Long,
    val nickname: String,
    val gender: Gender,
    var allow: Boolean,
    val master: Boolean,
    val otherFcmToken: String? = null,
    val otherClientType: String? = null,
    val avatarLink: String? = null,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(roomId)
        parcel.writeLong(userId)
        parcel.writeString(nickname)
        parcel.writeString(gender.name)
        parcel.writeInt(if (allow) 1 else 0)
        parcel.writeInt(if (master) 1 else 0)
        parcel.writeString(otherFcmToken)
        parcel.writeString(otherClientType)
        parcel.writeString(avatarLink)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<RoomDto> {
        override fun createFromParcel(parcel: Parcel) = RoomDto(
            parcel.readLong(), parcel.readLong(), parcel.readString()!!, Gender.valueOf(parcel.readString()!!),
            parcel.readInt() == 1, parcel.readInt() == 1, parcel.readString(), parcel.readString(), parcel.readString(),
        )

        override fun newArray(size: Int) = arrayOfNulls<RoomDto>(size)
    }
}
