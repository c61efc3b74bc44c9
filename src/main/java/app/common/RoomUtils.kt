/*
 * Adds a friend by id through the API after a room-limit check. addRoom reads the room count and,
 * if needed, the user's premium flag, then either adds at once or asks first in a dialog.
 * addFriend makes the call and announces success.
 */
package app.common

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import bus.RxBus
import app.chat.presenter.StringIds
import event.FriendAddedEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import common.launchWithContext
import kr.pelvara.common.utils.showToast

object RoomUtils {

    /**
     * On a non-null response body it shows the added toast and posts a FriendAddedEvent with that
     * body on RxBus for subscribers; a null body does nothing.
     */
    private fun addFriend(context: Context, friendId: Long) {
        CoroutineScope(Dispatchers.Main).launchWithContext(context) {
            val friendFromApi: Int? = ApiClient.apiService.addFriend(friendId).body()
            friendFromApi?.let { friend ->
                showToast(context, StringIds.friend_added, Toast.LENGTH_LONG)
                RxBus.getInstance().post(FriendAddedEvent(friend))
            }
        }
    }

    fun addRoom(context: Context, friendId: Long?) {
        if (friendId == null) {
            Toast.makeText(context, StringIds.user_not_found, Toast.LENGTH_LONG).show()
            return
        }
        CoroutineScope(Dispatchers.Main).launchWithContext(context) {
            val roomCount = ApiClient.apiService.getRoomCount()
            // Fewer than three rooms can be added without premium
            val underRoomLimit = (roomCount.body() != null && roomCount.body()!!.roomCount < 3)

            // getUserInfo is called only when underRoomLimit is false, and a null count body keeps
            // this false. Example: count 2 adds at once; count 3 without premium shows the dialog.
            val premium = underRoomLimit || (roomCount.body() != null && (ApiClient.apiService.getUserInfo().body()?.premium ?: false))
            if (!premium) {
                // Both branches can add the friend; this one asks first, and Cancel changes
                // nothing.
                AlertDialog.Builder(context)
                    .setTitle(StringIds.add_friend)
                    .setMessage(StringIds.room_limit_message)
                    .setPositiveButton(StringIds.add_friend) { dialogInterface, i ->
                        addFriend(context, friendId)
                    }
                    .setNegativeButton(StringIds.cancel, null)
                    .show()
            } else {
                addFriend(context, friendId)
            }
        }
    }
}
