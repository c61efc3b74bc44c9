/*
 * A bottom sheet that explains a face-talk video call and, on confirm, fetches a Twilio access
 * token and opens TwilioVideoActivity with it. The setters must run before the view is created. In
 * direct-start mode the code reads roomName with !!. In the other mode it reads userDto and
 * chattingPresenter with !!. Direct start joins the given room. Otherwise the sheet checks the
 * user's points, asks the server for a face-talk room, sends its name through the chatting
 * presenter, then starts the call. The video and audio switches set which tracks the call activity
 * is told to enable.
 */
package twilio.facetalk

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import app.chat.presenter.ChattingPresenter
import app.chat.presenter.LayoutIds
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import app.common.ApiClient
import app.dialog.SheetFragment
import common.launchWithContext
import kr.pelvara.common.ranchatuser.RanchatUserDto
import kr.pelvara.common.twilio.TwilioRoomType
import kr.pelvara.common.twilio.TwilioVideoActivity

class TwilioFaceTalkDescriptionDialog : SheetFragment() {
    private var userDto: RanchatUserDto? = null
    private var chattingPresenter: ChattingPresenter? = null

    /**
     * The point cost of a call. It stays 0 unless set, so any user with zero or more points passes
     * the check.
     */
    private var requiredPoint = 0
    /**
     * When true, the point display and point check are skipped and the call joins roomName
     * directly.
     */
    private var directStart = false
    private var roomName: String? = null

    fun setUserDto(userDto: RanchatUserDto) {
        this.userDto = userDto
    }

    fun setChattingPresenter(chattingPresenter: ChattingPresenter) {
        this.chattingPresenter = chattingPresenter
    }

    fun setRequiredPoint(requiredPoint: Int) {
        this.requiredPoint = requiredPoint
    }

    fun setDirectStart(directStart: Boolean) {
        this.directStart = directStart
    }

    fun setRoomName(roomName: String) {
        this.roomName = roomName
    }

    init {
        setLayoutId(LayoutIds.dialog_facetalk_description)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Resets to the no-warning, enabled state first, so only the point check below can disable
        // confirm.
        view<TextView>(ViewIds.text_not_enough_point)!!.visibility = View.GONE
        view<Button>(ViewIds.button_confirm)!!.isEnabled = true

        if (directStart) {
            view<LinearLayout>(ViewIds.layout_point)!!.visibility = View.GONE
            view<TextView>(ViewIds.text_description)!!.text = getString(StringIds.facetalk_direct_description)
        } else {
            view<TextView>(ViewIds.text_point)!!.text = userDto!!.point.toString()
            view<TextView>(ViewIds.text_description)!!.text = String.format(getString(StringIds.facetalk_description), requiredPoint)
            // For example, 30 points with requiredPoint 50 shows the warning and disables confirm.
            // 50 points passes, because the test is strictly less-than.
            if (userDto!!.point < requiredPoint) {
                view<TextView>(ViewIds.text_not_enough_point)!!.visibility = View.VISIBLE
                view<Button>(ViewIds.button_confirm)!!.isEnabled = false
            }
        }

        view<Button>(ViewIds.button_confirm)!!.setOnClickListener { onJoinClick(it) }
        view<Button>(ViewIds.button_cancel)!!.setOnClickListener { onCloseClick(it) }
    }

    private fun onJoinClick(v: View) {
        if (directStart) {
            // The token request runs in a coroutine. If the response has no body, the sheet stays
            // open and nothing is shown.
            launchWithContext(requireContext()) {
                val response = ApiClient.apiService.getTwilioAccessToken(roomName!!)
                response.body()?.let {
                    // Dismisses before starting the activity. The state-loss variant tolerates the
                    // fragment's state having already been saved.
                    dismissAllowingStateLoss()
                    // Passes the token, room name and current video and audio switch states as
                    // extras under fixed string keys.
                    requireContext().startActivity(
                        Intent(activity, TwilioVideoActivity::class.java)
                            .putExtra("twilio.access.token", it.token)
                            .putExtra("twilio.room.name", roomName)
                            .putExtra("twilio.video.enabled", view<Switch>(ViewIds.switch_video)!!.isChecked)
                            .putExtra("twilio.audio.enabled", view<Switch>(ViewIds.switch_audio)!!.isChecked)
                    )
                }
            }
        } else {
            // Guards the join again, even though onViewCreated may already have disabled confirm,
            // and shows a toast instead.
            if (userDto!!.point < requiredPoint) {
                Toast.makeText(activity, StringIds.not_enough_point, Toast.LENGTH_SHORT).show()
                return
            }

            launchWithContext(requireContext()) {
                // Asks the server for a face-talk room. A null body ends the flow with no
                // feedback.
                val room = ApiClient.apiService.getRoom(TwilioRoomType.FACETALK).body()
                room?.let {
                    // The token is for the server-chosen room name, not the roomName field.
                    val response = ApiClient.apiService.getTwilioAccessToken(it.name)
                    response.body()?.let {
                        // Runs only once both the room and the token were obtained, and before the
                        // sheet closes.
                        chattingPresenter!!.sendFaceTalk(room.name)
                        dismissAllowingStateLoss()
                        requireContext().startActivity(
                            Intent(activity, TwilioVideoActivity::class.java)
                                .putExtra("twilio.access.token", it.token)
                                .putExtra("twilio.room.name", room.name)
                                .putExtra("twilio.video.enabled", view<Switch>(ViewIds.switch_video)!!.isChecked)
                                .putExtra("twilio.audio.enabled", view<Switch>(ViewIds.switch_audio)!!.isChecked)
                        )
                    }
                }
            }
        }
    }

    /**
     * Closes the sheet without any server call.
     */
    private fun onCloseClick(v: View) {
        dismissAllowingStateLoss()
    }
}
