/*
 * The launcher screen of the random one-to-one chat. Pushes arrive as local broadcasts, one action
 * for each FcmType name plus UNKNOWN, and go straight to ChattingPresenter, which calls back
 * through ChatListener. onAction switches the screen between waiting, chatting and disconnected.
 * onJoin and onMessage fill the RoomAdapter, and onFcmConnect stores the new session in
 * SessionStore. The user's info is fetched once at creation to store the user, ask for phone
 * verification and load ads. Picked or captured media return through onActivityResult.
 */
package kr.pelvara.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.core.net.toUri
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.chat.presenter.ActivityContext
import app.chat.presenter.ChatListener
import app.chat.presenter.ChattingPresenter
import app.chat.presenter.LayoutIds
import app.chat.presenter.MenuIds
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import app.common.ApiClient
import app.common.DialogUtils
import app.common.MediaFileCache
import app.dialog.ListDialogFragment
import app.dialog.NicknameChangeDialog
import app.core.SessionStore
import chatroom.RoomAdapter
import com.canhub.cropper.CropImage
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import common.launchWithContext
import kotlinx.coroutines.launch
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.fcm.FcmType
import kr.pelvara.common.fcm.dto.ConnectFcmDto
import kr.pelvara.common.friend.FindOtherUserActivity
import kr.pelvara.common.message.MailBoxActivity
import kr.pelvara.common.photo.MediaEntity
import kr.pelvara.common.photo.MediaPickActivity
import kr.pelvara.common.room.RoomActivity
import kr.pelvara.common.room.RoomDto
import kr.pelvara.common.setting.FaqActivity
import kr.pelvara.common.setting.SettingActivity
import kr.pelvara.common.utils.showToast
import kr.pelvara.common.widget.AttachView
import phoneauth.PhoneVerifyDialog
import util.imageSize

/** The launcher: random one-to-one chat, driven by ChattingPresenter and the pushes it handles. */
class ChattingActivity : ActivityContext(), ChatListener {
    /**
     * DISCONNECT is also the starting state, set at the end of onCreate.
     */
    enum class State { WAITING, CHATTING, DISCONNECT }

    /**
     * Created in onCreate before the receiver is registered, because the receiver calls it.
     */
    private lateinit var presenter: ChattingPresenter
    private lateinit var adapter: RoomAdapter
    private lateinit var attachView: AttachView
    private lateinit var editText: EditText

    /**
     * The filter matches only named actions, so intent.action is never null here.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = presenter.handleMessage(intent.action!!, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_chatting)
        presenter = ChattingPresenter(this)
        adapter = RoomAdapter(this)
        findViewById<ListView>(ViewIds.listViewMessages).adapter = adapter
        editText = findViewById(ViewIds.editTextMessage)
        attachView = findViewById(ViewIds.attachView)
        attachView.setPresenter(presenter)
        attachView.setEditText(editText)
        // Only a shrink between two non-zero layouts counts. For example, bottom 1100 after
        // oldBottom 1800 passes 1100 to attachView, while a first layout with oldBottom 0 is
        // skipped.
        findViewById<View>(ViewIds.rootLayout).addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom != 0 && oldBottom != 0 && bottom < oldBottom) attachView.setMinScreenHeight(bottom)
        }
        // The send button is only clickable while chatting, because onAction disables it in the
        // other states.
        findViewById<ImageButton>(ViewIds.buttonSend).setOnClickListener { presenter.sendTextMessage(editText.text.toString()) }
        findViewById<ImageButton>(ViewIds.buttonAttach).setOnClickListener { attachView.toggle() }
        // This button is visible only in the DISCONNECT state (see onAction).
        findViewById<Button>(ViewIds.buttonRechat).setOnClickListener { ChattingRechatCallback(this).invoke() }
        // Registers one action per FcmType name plus "UNKNOWN", so a broadcast with any of these
        // actions reaches the receiver. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
            IntentFilter().apply { (FcmType.values().map { it.name } + "UNKNOWN").forEach(::addAction) })
        // When the answer body is null, me is null: no user is stored, no verification dialog
        // opens and no ad loads.
        launch {
            val me = ApiClient.apiService.getUserInfo().body()
            me?.let { SessionStore.setUser(it.id, it.key, it.email) }
            // needAuth true opens the phone verification dialog on top of the chat screen.
            if (me?.needAuth == true) DialogUtils.addDialogFragment(this@ChattingActivity, PhoneVerifyDialog(), "phoneVerifyDialog")
            if (me?.viewAd == true) {
                // The listener is set before loadAd so that it receives this load's result.
                findViewById<AdView>(ViewIds.adView).adListener = ChattingActivityAdListener(this@ChattingActivity)
                findViewById<AdView>(ViewIds.adView).loadAd(AdRequest.Builder().build())
            }
        }
        // Starts in the disconnected state: the status reads disconnected, the rechat button
        // shows, and input stays off until the presenter reports a chat.
        onAction(State.DISCONNECT)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MenuIds.menu_chatting, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toast lambda is handed to the presenter, so the presenter decides when the toast
            // shows.
            ViewIds.actionDisconnect -> presenter.disconnect { showToast(this, StringIds.chat_ended) }
            ViewIds.actionBlock -> presenter.showBlockUserDialog { showToast(this, StringIds.user_blocked) }
            ViewIds.actionReport -> presenter.showReportDialog()
            ViewIds.actionFindUsers -> startActivity(Intent(this, FindOtherUserActivity::class.java))
            ViewIds.actionMailBox -> startActivity(Intent(this, MailBoxActivity::class.java))
            ViewIds.actionRooms -> showRooms()
            ViewIds.actionChangeNickname -> DialogUtils.addDialogFragment(this, NicknameChangeDialog(), "nicknameChangeDialog")
            ViewIds.actionSettings -> startActivity(Intent(this, SettingActivity::class.java))
            ViewIds.actionFaq -> startActivity(Intent(this, FaqActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        // A handled item returns true so the menu stops here; any other item is passed to the
        // superclass.
        return true
    }

    /** Lists my rooms by nickname; a pick opens the room. */
    private fun showRooms() = launchWithContext(this) {
        // A null body ends without showing anything. A thrown error becomes the server error toast
        // through launchWithContext.
        val rooms = ApiClient.apiService.getRooms().body() ?: return@launchWithContext
        // Clicking a row opens RoomActivity with that RoomDto under KEY_ROOM_DTO, and each row is
        // labeled with the room's nickname.
        val roomsDialog = ListDialogFragment(rooms, null, null,
            { room: RoomDto, _: Int -> startActivity(Intent(this@ChattingActivity, RoomActivity::class.java).putExtra(RoomActivity.KEY_ROOM_DTO, room)) },
            { room: RoomDto -> room.nickname })
        DialogUtils.addDialogFragment(this@ChattingActivity, roomsDialog, "roomsDialog")
    }

    /** Picked or captured media goes to the presenter as RoomActivity sends it. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick sends nothing.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            // Request 0 is the media picker. A GIF is sent as it is, anything that is not an image
            // is sent as video, and every other image goes through sendImageFromUri.
            0 -> (data!!.getSerializableExtra(MediaPickActivity.SELECTED_MEDIA_KEY) as MediaEntity).let {
                if (it.isGif()) presenter.sendImageMessage(it)
                else if (!it.isImage()) presenter.sendVideoMessage(it)
                else presenter.sendImageFromUri(it.uri!!)
            }
            // Request 2 sends MediaFileCache's temp image file.
            2 -> presenter.sendImageFromUri(MediaFileCache.getTempImage().toUri())
            // Request 3 sends the first cached video with its file length as size; nothing is sent
            // when there is none.
            3 -> MediaFileCache.getFirstVideo()?.let {
                presenter.sendVideoMessage(MediaEntity(uri = it.toUri(), type = MediaEntity.Type.VIDEO, size = it.length()))
            }
            // Request 4 sends the same temp image file as a timed image.
            4 -> presenter.sendTimeoutImageFromUri(MediaFileCache.getTempImage().toUri())
            // The cropped file is measured with imageSize so the sent image carries its width and
            // height. A missing result or path sends nothing.
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> CropImage.getActivityResult(data)?.getUriFilePath(this)?.let {
                val (width, height) = imageSize(it)
                presenter.sendImageMessage(MediaEntity(uri = it.toUri(), type = MediaEntity.Type.IMAGE, width = width, height = height))
            }
        }
    }

    override fun onBackPressed() {
        // When handleBack returns true, the back press stops at the attach panel; only otherwise
        // does the activity go back.
        if (!attachView.handleBack()) super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so broadcasts stop reaching this screen's
        // presenter once it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    /**
     * Running the returned lambda redraws the message list from the adapter's current items.
     */
    override fun getResultFlow(): () -> Unit = { adapter.notifyDataSetChanged() }

    /** The status line, the rechat button (only when no chat is open) and the input (only in a chat). */
    override fun onAction(action: State) {
        findViewById<TextView>(ViewIds.textViewStatus).setText(when (action) {
            State.WAITING -> StringIds.state_waiting
            State.CHATTING -> StringIds.state_chatting
            State.DISCONNECT -> StringIds.state_disconnect
        })
        // For example, WAITING shows the waiting status, hides the rechat button, and disables the
        // text field, send and attach.
        findViewById<Button>(ViewIds.buttonRechat).visibility = if (action == State.DISCONNECT) View.VISIBLE else View.GONE
        editText.isEnabled = action == State.CHATTING
        findViewById<ImageButton>(ViewIds.buttonSend).isEnabled = action == State.CHATTING
        findViewById<ImageButton>(ViewIds.buttonAttach).isEnabled = action == State.CHATTING
    }

    /** Hides the partner's typing line. */
    override fun hideTyping() {
        findViewById<TextView>(ViewIds.textViewTyping).visibility = View.GONE
    }

    /** Shows what the partner is typing. */
    override fun showTyping(text: String?) {
        findViewById<TextView>(ViewIds.textViewTyping).text = text
        findViewById<TextView>(ViewIds.textViewTyping).visibility = View.VISIBLE
    }

    override fun closeAttachView() {
        attachView.close()
    }

    override fun onClose() {}

    override fun clearInput() {
        editText.setText("")
    }

    override fun onFcmHandled() {}

    /** A new chat starts on an empty list. */
    override fun onJoin() {
        // Clearing the items alone would leave the old rows drawn until the next change;
        // notifyDataSetChanged redraws the list now.
        adapter.items.clear()
        adapter.notifyDataSetChanged()
    }

    override fun onMessage(message: Message) {
        // Set before add, while lastItem is still the previous last row.
        message.previous = adapter.lastItem
        adapter.add(message)
    }

    /** Random chat pushes carry no room id; a room's pushes belong to its own screen. */
    override fun handlesRoom(roomId: Long?): Boolean = roomId == null

    /** Keeps the new chat's session for sending, disconnecting, blocking and reporting. */
    override fun onFcmConnect(connectFcmDto: ConnectFcmDto) {
        // The id and the token are stored together, and DisconnectForm sends them as a pair.
        SessionStore.setSessionId(connectFcmDto.sessionId)
        SessionStore.setSessionToken(connectFcmDto.sessionToken)
        // A push without partnerId keeps whatever partner id SessionStore already holds.
        connectFcmDto.partnerId?.let(SessionStore::setPartnerId)
    }

    companion object {
        /**
         * Lets Java callers reach a given activity's presenter. The activity must have run
         * onCreate first, or reading the lateinit property throws.
         */
        @JvmStatic
        fun getPresenter(activity: ChattingActivity): ChattingPresenter = activity.presenter
    }
}
