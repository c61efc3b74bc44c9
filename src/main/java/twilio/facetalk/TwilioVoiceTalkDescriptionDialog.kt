/*
 * Dialog that explains a voice talk and opens TwilioVoiceActivity with a Twilio access token. The
 * caller sets it up through the setters before it is shown, because onViewCreated reads
 * joinDirectly, userDto and requiredPoint to fill the view. In direct mode it joins the given
 * roomName. Otherwise it checks the user's points, requests a VOICETALK room, passes the room name
 * to the chatting presenter and then opens the activity.
 */
package twilio.facetalk

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.chat.presenter.ChattingPresenter
import app.chat.presenter.LayoutIds
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import app.common.ApiClient
import app.dialog.SheetFragment
import common.launchWithContext
import kr.pelvara.common.ranchatuser.RanchatUserDto
import kr.pelvara.common.twilio.TwilioRoomType
import kr.pelvara.common.twilio.TwilioVoiceActivity
import kr.pelvara.common.utils.showToast

class TwilioVoiceTalkDescriptionDialog: SheetFragment() {

    init {
        setLayoutId(LayoutIds.dialog_voicetalk_description)
    }

    private var chattingPresenter: ChattingPresenter? = null

    /**
     * Points needed for a non-direct join, compared with userDto.point both when the view is built
     * and on click.
     */
    private var requiredPoint: Int = 0

    private var userDto: RanchatUserDto? = null

    private var roomName: String? = null

    /**
     * When true, the point check and room request are skipped and roomName, which must then be
     * set, is joined.
     */
    private var joinDirectly: Boolean = false

    private fun onJoinClick(view: View) {
        if (joinDirectly) {
            val context = requireContext()
            launchWithContext(context) {
                // roomName!! throws if setRoomName was not called; a null token body leaves the
                // dialog open.
                ApiClient.apiService.getTwilioAccessToken(roomName!!).body()?.let {
                    dismissAllowingStateLoss()
                    requireContext().startActivity(
                        Intent(
                            getContext(),
                            TwilioVoiceActivity::class.java
                        )
                            .putExtra("twilio.access.token", it.token)
                            .putExtra("twilio.room.name", roomName)
                    )
                }
            }
            return
        }
        // Repeats the view-time check so the join stops here when points are short; userDto must
        // be set in this mode. Example: point 5 with requiredPoint 10 shows the toast and returns.
        if (userDto!!.point < requiredPoint){
            context?.let { showToast(it, StringIds.not_enough_point) }
            return
        }

        val context = requireContext()
        launchWithContext(context) {
            val roomResponse = ApiClient.apiService.getRoom(
                TwilioRoomType.VOICETALK)
                roomResponse.body()?.let { room ->
                    ApiClient.apiService.getTwilioAccessToken(room.name).body()?.let {
                        // The presenter gets the room name only after a token arrives, so a failed
                        // token request sends nothing to the chat.
                        chattingPresenter?.sendVoiceTalk(room.name)
                        dismissAllowingStateLoss()
                        getContext()?.startActivity(
                            Intent(
                                getContext(),
                                TwilioVoiceActivity::class.java
                            )
                                .putExtra("twilio.access.token", it.token)
                                .putExtra("twilio.room.name", room.name)
                        )
                    }
                }
        }
    }

    private fun onCloseClick(view: View) {
        dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Resets the warning and the button first, so only the branch below decides whether to
        // show the warning or disable the button.
        requireView().findViewById<TextView>(ViewIds.text_not_enough_point).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.button_join).isEnabled = true

        if (joinDirectly) {
            requireView().findViewById<LinearLayout>(ViewIds.layout_point).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.text_description).text = getString(
                StringIds.voicetalk_join_description)
        } else {
            requireView().findViewById<TextView>(ViewIds.text_point).text = userDto?.point.toString()
            requireView().findViewById<TextView>(ViewIds.text_description).text = String.format(
                getString(StringIds.voicetalk_description),
                requiredPoint
            )

            // Short points show the warning and disable Join, which onJoinClick also guards.
            if (userDto!!.point < requiredPoint ) {
                requireView().findViewById<TextView>(ViewIds.text_not_enough_point).visibility = View.VISIBLE
                requireView().findViewById<Button>(ViewIds.button_join).isEnabled = false
            }
        }
        requireView().findViewById<Button>(ViewIds.button_join).setOnClickListener { onJoinClick(it) }
        requireView().findViewById<Button>(ViewIds.button_close).setOnClickListener { onCloseClick(it) }
    }

    /**
     * All setters must run before the view is created; later changes do not refresh the view.
     */
    fun setChattingPresenter(chattingPresenter: ChattingPresenter) {
        this.chattingPresenter = chattingPresenter
    }

    fun setJoinDirectly(joinDirectly: Boolean) {
        this.joinDirectly = joinDirectly
    }

    fun setRoomName(roomName: String) {
        this.roomName = roomName
    }

    fun setUserDto(userDto: RanchatUserDto) {
        this.userDto = userDto
    }

    fun setRequiredPoint(requiredPoint: Int) {
        this.requiredPoint = requiredPoint
    }
}
