/*
 * Connects a chat screen to the chat server. The screen passes in its activity, which serves both
 * as the context and as the listener. Each public method either sends a request through ApiClient
 * or MessageSender, or shows a dialog, and then reports back through the listener's onMessage and
 * onAction. Outgoing messages are added to the screen before their upload coroutine starts.
 * Incoming push payloads arrive through handleMessage, which dispatches on the type string.
 * Session ids and tokens are read from SessionStore and cleared there, and fromCamera carries the
 * image kind from the crop request to the later sendImageMessage call.
 */
package app.chat.presenter

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Base64
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import audio.AudioRecordDialog
import com.canhub.cropper.CropImageView
import app.common.ApiClient
import app.common.MediaFileCache
import app.core.AppHolder
import app.core.SessionStore
import bus.RxBus
import chat.ChatSession
import com.canhub.cropper.CropImage
import com.google.android.gms.safetynet.SafetyNet
import common.AppPrefs
import common.launchWithContext
import app.dialog.GenderSelectDialog
import app.dialog.LayoutDialogFragment
import app.dialog.ReportDialog
import event.RoomAllowDoneEvent
import event.RoomAllowEvent
import java.io.File
import java.security.SecureRandom
import java.util.Date
import kotlinx.coroutines.launch
import kr.pelvara.common.ChattingActivity
import kr.pelvara.common.Gender
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.chatting.http.ConnectForm
import kr.pelvara.common.chatting.http.DisconnectForm
import kr.pelvara.common.country.CountryDto
import kr.pelvara.common.fcm.FcmType
import kr.pelvara.common.fcm.dto.AbstractFcmDto
import kr.pelvara.common.fcm.dto.ConnectFcmDto
import kr.pelvara.common.fcm.dto.NoticeFcmDto
import kr.pelvara.common.fcm.dto.TypingFcmDto
import kr.pelvara.common.photo.MediaEntity
import kr.pelvara.common.room.RoomActivity
import kr.pelvara.common.safety.AttestVerifyRequest
import kr.pelvara.common.utils.canAttest
import sender.MessageSender

class ChattingPresenter {

    /**
     * Supplies coroutine launching, dialogs, system services and the fragment manager for every
     * method here.
     */
    private val activityContext: ActivityContext

    /**
     * Receives every result: new messages, state changes, typing indicators and input clearing.
     */
    private val chatView: ChatListener

    /**
     * The same activity object fills both fields, so it must be both an ActivityContext and a
     * ChatListener; RoomActivity's constructor below follows the same pattern.
     */
    constructor(activity: ChattingActivity) {

        activityContext = activity

        chatView = activity
    }

    constructor(activity: RoomActivity) {

        activityContext = activity

        chatView = activity
    }



    /**
     * Opens the crop screen with guidelines shown and zero initial padding around the crop window.
     * The cropped result comes back to the activity, not to this method.
     */
    private fun startCrop(uri: Uri) {

        CropImage.activity(uri)
            .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle(AppHolder.getString(StringIds.cropTitle))
            .setInitialCropWindowPaddingRatio(0.0f)
                .start(activityContext)
    }

    /**
     * Set just before cropping and read later as the default argument of sendImageMessage. A crop
     * started by sendTimeoutImageFromUri therefore yields a timed image unless the caller
     * overrides the flag.
     */
    private var fromCamera: Boolean = false



    fun sendImageFromUri(imageUri: Uri) {

        this.fromCamera = false

        startCrop(imageUri)
    }

    fun sendTimeoutImageFromUri(imageUri: Uri) {

        this.fromCamera = true

        startCrop(imageUri)
    }


    fun showBlockUserDialog(onSuccess: () -> Unit) {

        // Without a partner id, no dialog is shown at all.
        val userId = SessionStore.getPartnerId() ?: return

        // The block request runs only after the user presses the positive button. onSuccess fires
        // only when the response carries a body.
        val confirmCallback: () -> Unit = {

            activityContext.launchWithContext(activityContext) {

                val userResult = ApiClient.apiService.blockUser(userId)

                userResult.body()?.let {

                    onSuccess()
                }
            }
        }

        AlertDialog.Builder(activityContext)
            .setMessage(StringIds.blockUserMessage)
            .setPositiveButton(StringIds.block) { _: DialogInterface, _: Int -> confirmCallback() }
            .setNegativeButton(StringIds.cancel, null)
            .show()
    }


    /**
     * Sends both genders by enum name. A response with a body moves the screen to WAITING; any
     * other response moves it to DISCONNECT.
     */
    private fun connect(gender: Gender, gender1: Gender) {

        val connectForm = ConnectForm(gender.name, gender1.name)
        activityContext.launchWithContext(activityContext) {
            val response = ApiClient.apiService.requestConnect(connectForm)
            if (response.body() != null) {
                chatView.onAction(ChattingActivity.State.WAITING)
            } else {
                chatView.onAction(ChattingActivity.State.DISCONNECT)
            }
        }
    }

    private fun showGenderSelectDialog() {

        val genderSelectDialog = GenderSelectDialog()

        // The dialog is dismissed before connect is called, so the connect request starts with the
        // dialog already closed.
        genderSelectDialog.selectionListener = {

            gender: Gender, gender1: Gender, dialog: LayoutDialogFragment ->

            dialog.dismiss()

            connect(gender, gender1)
        }

        activityContext.supportFragmentManager.beginTransaction()
            .add(genderSelectDialog, "GenderSelectDialog").commit()
    }


    /**
     * Returns false after showing an information dialog when SessionStore has no open chat id,
     * whether null or blank. Send paths call it to stop before a message is added to the screen.
     */
    private fun ensureLoggedIn(): Boolean {

        val accessToken = SessionStore.openChatId()

        if (accessToken.isNullOrBlank()) {

            val dialogBuilder = AlertDialog.Builder(activityContext)

            val title = AppHolder.getString(StringIds.sessionRequiredTitle)
            val message = AppHolder.getString(StringIds.sessionRequiredMessage)
            val confirmTitle = AppHolder.getString(StringIds.confirm)

            dialogBuilder
                .setTitle(title).setMessage(message)
                .setPositiveButton(confirmTitle, null)
                .show()

            return false
        }

        return true
    }


    /**
     * Ends the random chat on both the screen and the server. Unlike finish, it switches the
     * screen to DISCONNECT immediately.
     */
    fun disconnect(afterAction: () -> Unit) {

        chatView.hideTyping()

        val sessionId = SessionStore.getSessionId()

        val sessionToken = SessionStore.getSessionToken()

        // The form is built before SessionStore.clear runs below, so the request still carries the
        // old session id and token even though the store is emptied before the request completes.
        val disconnectForm = DisconnectForm(sessionId, sessionToken)

        activityContext.launch {

            val response = ApiClient.apiService.requestDisconnect(disconnectForm)

            response.body()?.let {

                // Runs only when the server answers with a body; a failed request leaves
                // afterAction uncalled.
                afterAction()
            }
        }

        chatView.onAction(ChattingActivity.State.DISCONNECT)

        SessionStore.clear()
    }


    /**
     * Leaves either the open room or the random chat session. Only the random chat path clears
     * SessionStore.
     */
    fun finish(afterAction: () -> Unit) {

        chatView.hideTyping()

        // An open room is left on the server instead; the random chat's session stays as it was.
        ChatSession.roomId?.let { roomId ->
            activityContext.launchWithContext(activityContext) {
                ApiClient.apiService.leaveRoom(roomId).body()?.let { afterAction() }
            }
            // Returning here skips both the disconnect request and SessionStore.clear.
            return
        }

        val sessionId = SessionStore.getSessionId()

        val sessionToken = SessionStore.getSessionToken()

        val disconnectForm = DisconnectForm(sessionId, sessionToken)

        activityContext.launch {

            val response = ApiClient.apiService.requestDisconnect(disconnectForm)

            response.body()?.let {

                afterAction()
            }
        }

        SessionStore.clear()
    }


    /**
     * Dispatches one push payload by its type string. The intent must carry a serializable
     * "fcmDto" extra; a missing extra fails the non-null cast. After the matching branch runs,
     * onFcmHandled is called when the listener handles the payload's room, and talk types also
     * trigger MessageSender.handleTalkMessage.
     */
    fun handleMessage(type: String, intent: Intent) {

        Log.i("message received", "type: $type")

        val fcmDto = intent.getSerializableExtra("fcmDto") as AbstractFcmDto

        val connectFcmType: Boolean = (type == FcmType.CONNECT.name)

        if (connectFcmType) {

            // The listener calls here run in a fixed order: join, the chat message, the connect
            // notice, the CHATTING state, onClose, then onFcmConnect with the full payload.
            chatView.onJoin()

            chatView.onMessage(fcmDto.chatMessage)

            // The CONNECT type string is trusted to carry a ConnectFcmDto; any other payload class
            // makes this cast throw.
            val connectFcmDto = fcmDto as ConnectFcmDto

            chatView.onMessage(connectFcmDto.noticeMessage)

            chatView.onAction(ChattingActivity.State.CHATTING)

            chatView.onClose()

            chatView.onFcmConnect(connectFcmDto)

            val audioManager = activityContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Holds the inverse of the stored preference. It is true unless "do.not.vibration" has
            // been saved as true.
            val do_not_vibration: Boolean = !AppPrefs.getBoolean("do.not.vibration", false)

            // Vibrates only when the ringer is not silent and the preference allows it. The
            // one-shot effect API is used on Android O and newer; older versions use the
            // deprecated duration overload, both for 10 milliseconds.
            if (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT && do_not_vibration) {

                val vibrator = activityContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    vibrator.vibrate(10)
                }
            }

        } else if (type == FcmType.DISCONNECT.name) {

            // A blank or null session id means this side has already disconnected. The early
            // return then also skips onFcmHandled and the talk handling at the end.
            val roomId = SessionStore.getSessionId()

            if (roomId.isNullOrBlank()) {
                //사용자가 나간 이 후니까.
                return
            }

            // Only the id and token are cleared here; other SessionStore values stay in place,
            // unlike SessionStore.clear in disconnect.
            SessionStore.setSessionId(null)
            SessionStore.setSessionToken(null)

            chatView.hideTyping()

            val messageType: MessageType = MessageType.DISCONNECT

            val msg = Message(
                type = messageType,
            )

            // The date must not be null or this throws. A server message stamped at 1,700,000 ms
            // gives the disconnect notice 1,699,999 ms, one millisecond earlier.
            val disconnectTime = fcmDto.chatMessage.date!!.time - 1

            msg.date = Date(disconnectTime)

            chatView.onMessage(msg)

            chatView.onMessage(fcmDto.chatMessage)

            chatView.onAction(ChattingActivity.State.DISCONNECT)

            chatView.closeAttachView()

        } else if(
            type == FcmType.MESSAGE.name ||
            type == FcmType.IMAGE_MESSAGE.name ||
            type == FcmType.IMAGE_TIMEOUT_MESSAGE.name ||
            type == FcmType.VIDEO_MESSAGE.name ||
            type == FcmType.AUDIO_MESSAGE.name ||
            type == FcmType.FACETALK_MESSAGE.name ||
            type == FcmType.VOICETALK_MESSAGE.name) {

            // The message is shown only when handlesRoom returns true for its room.
            if (this.chatView.handlesRoom(fcmDto.roomId)) {

                chatView.hideTyping()

                chatView.onMessage(fcmDto.chatMessage)
            }

        } else if (type == FcmType.TYPING.name) {

            if (this.chatView.handlesRoom(fcmDto.roomId)) {

                // The cast assumes the TYPING type string always comes with a TypingFcmDto.
                val typingFcmDto = fcmDto as TypingFcmDto

                chatView.showTyping(typingFcmDto.message)
            }

        } else if (type == FcmType.NOTICE.name) {

            val fcmRoomId: Long? = fcmDto.roomId

            // A null room id skips the handlesRoom check. The notice is then shown only when its
            // country code equals the one returned by getMyCountry.
            if (fcmRoomId != null && !this.chatView.handlesRoom(fcmRoomId)) {
                return
            }

            // The country is fetched again for every notice that passes the room check. The notice
            // is dropped if that request returns no body.
            activityContext.launch {

                val countryResponse = ApiClient.apiService.getCountry()

                countryResponse.body()?.let { locale: CountryDto ->

                    if ((fcmDto as NoticeFcmDto).countryCode == locale.countryCode) {

                        chatView.onMessage(fcmDto.chatMessage)
                    }
                }
            }

        } else if (type == FcmType.READ_MESSAGE.name) {

            // Read receipts need no handling here.

        } else if (type == FcmType.ROOM_ALLOW.name) {

            val roomId = fcmDto.roomId

            // RoomAllowEvent is posted before RoomAllowDoneEvent, so subscribers to both see the
            // room id first.
            val roomAllowEvent = RoomAllowEvent(roomId)

            RxBus.getInstance().post(roomAllowEvent)

            val roomAllowDoneEvent = RoomAllowDoneEvent()

            RxBus.getInstance().post(roomAllowDoneEvent)

        } else if (type == "UNKNOWN") {

            chatView.hideTyping()

            // A type of "UNKNOWN" adds a placeholder message stamped with the local time, because
            // there is no server message to take a date from.
            val messageType: MessageType = MessageType.UNKNOWN

            val msg = Message(
                type = messageType,
                date = Date()
            )

            chatView.onMessage(msg)
        }

        // This check runs after every branch except the early returns, including types that match
        // no branch.
        if (this.chatView.handlesRoom(fcmDto.roomId)) {
            this.chatView.onFcmHandled()
        }

        // A type string that matches no FcmType name yields null here, which skips talk handling.
        val fcmType = FcmType.values().firstOrNull { it.name == type }

        if (fcmType != null && fcmType.isTalkType()) {

            activityContext.launch {
                MessageSender.handleTalkMessage()
            }
        }

    }


    /**
     * Starts a new random chat. If no "fcm.token" preference exists, it stops right after onJoin
     * and no gender dialog is shown.
     */
    fun rechatting() {

        this.chatView.onJoin()

        val fcmToken = AppPrefs.contains("fcm.token")

        if (!fcmToken) {
            return
        }

        val attestVerified = AppPrefs.getBoolean("attest.verified", false)

        // The attestation branch runs when the device can attest and the "attest.verified"
        // preference is not yet true. Attestation is then attempted only for users whose
        // completeAuth and needAuth are both false.
        if (canAttest(activityContext) && !attestVerified) {

            activityContext.launch {

                val me = ApiClient.apiService.getUserInfo().body() ?: return@launch

                if (!me.completeAuth) {

                    if (!me.needAuth) {

                        val attestKeyDto = ApiClient.apiService.getAttestKey().body() ?: return@launch

                        val secureRandom = SecureRandom()

                        // A fresh 16-byte nonce is drawn for each attempt. The same bytes,
                        // Base64-encoded without line breaks, are later sent as the key id, so the
                        // server can match the attestation result to its request.
                        val nonce = ByteArray(16)

                        secureRandom.nextBytes(nonce)

                        SafetyNet.getClient(activityContext).attest(nonce, attestKeyDto.key)
                            .addOnSuccessListener { result ->

                                val response = result.jwsResult
                                val keyId = Base64.encodeToString(nonce, Base64.NO_WRAP)
                                val verifyRequest = AttestVerifyRequest(keyId, response)

                                activityContext.launch {
                                    ApiClient.apiService.verifyAttest(verifyRequest)
                                }
                            }
                            .addOnFailureListener {
                                // Failure resets the flag, so the next rechatting call attempts
                                // attestation again.
                                AppPrefs.putBoolean("attest.verified", false)
                            }
                    }
                }
            }

            // Runs synchronously right after launching the coroutine, before any attestation
            // result arrives. Later calls therefore skip attestation unless the failure listener
            // resets the flag.
            AppPrefs.putBoolean("attest.verified", true)
        }

        // Cleared before the gender dialog opens, so media cached from the previous chat is
        // dropped before a new connection starts.
        MediaFileCache.clearCache()

        this.showGenderSelectDialog()
    }

    fun showReportDialog() {

        // Reporting requires a partner id; without one nothing is shown.
        val reportId = SessionStore.getPartnerId() ?: return

        val dialog = ReportDialog()

        dialog.setReportId(reportId)

        this.activityContext.supportFragmentManager.beginTransaction().add(dialog, "reportDialog").commit()
    }

    /**
     * Adds an outgoing face talk message for the given room name and then asks MessageSender to
     * start the call. getResultFlow is called for both result arguments.
     */
    fun sendFaceTalk(twilioRoomName: String) {

        val type = MessageType.ME_FACE_TALK

        val now = Date()

        val msg = Message(
            type = type,
            roomName = twilioRoomName,
            date = now
        )

        chatView.onMessage(msg)

        activityContext.launch {
            MessageSender.requestFaceTalk(activityContext, msg, chatView.getResultFlow(), chatView.getResultFlow())
        }
    }

    /**
     * fromCamera defaults to the value the last crop request stored in the field. The default is
     * evaluated at call time, so the kind is fixed before any confirm dialog opens.
     */
    fun sendImageMessage(entity: MediaEntity, fromCamera: Boolean = this.fromCamera) {

        // Holds the whole send path so it can run either at once or from the dialog's positive
        // button.
        val sendRunnable: () -> Unit = sendRunnable@{

            if (entity.isConfirmRequired) {

                val size: Long = entity.size ?: entity.file.length()

                // The limit is 5 × 1024 × 1024 = 5,242,880 bytes. It is checked only for entities
                // that require confirmation, and only after the user confirms. For example, a
                // 6,000,000-byte image is rejected with a toast.
                if (size > 5 * 1024 * 1024) {

                    Toast.makeText(activityContext, StringIds.imageTooLarge, Toast.LENGTH_SHORT).show()

                    return@sendRunnable
                }
            }

            // The login check comes after the size check, so an oversized image shows only the
            // size toast, even when the user is not logged in.
            if (!ensureLoggedIn()) return@sendRunnable


            val messageType: MessageType = if (fromCamera) {
                MessageType.ME_IMAGE_TIME_OUT
            } else {
                MessageType.ME_IMAGE
            }

            val meImageMessage = Message(
                null,
                type = messageType,
                mediaEntity = entity,
                date = Date()
            )

            if (fromCamera) {
                // Only camera images, sent as ME_IMAGE_TIME_OUT, get a timeout; gallery images
                // keep the default.
                meImageMessage.timeoutMillis = 10000
            }

            this.chatView.onMessage(meImageMessage)
            activityContext.launch {
                MessageSender.uploadImage(activityContext, meImageMessage, fromCamera, chatView.getResultFlow())
            }
        }


        if (entity.isConfirmRequired) {

            AlertDialog.Builder(activityContext)
                .setTitle(StringIds.confirmImageTitle)
                .setMessage(StringIds.confirmImageMessage)
                .setNegativeButton(StringIds.cancel, null)
                .setPositiveButton(StringIds.send) { _: DialogInterface, _: Int -> sendRunnable() }
                .show()

        } else {
            sendRunnable()
        }

    }

    /**
     * Sends trimmed text. Blank input, or input without an open chat id, returns silently with no
     * dialog, unlike ensureLoggedIn.
     */
    fun sendTextMessage(message: String) {

        if (message.isBlank()) {
            return
        }

        val accessToken = SessionStore.openChatId()

        if (!accessToken.isNullOrBlank()) {

            // The limit applies after trimming. For example, 2,005 characters with five
            // surrounding spaces pass, but 2,001 non-space characters are rejected.
            if (message.trim().length > 2000) {

                Toast.makeText(activityContext, StringIds.messageTooLong, Toast.LENGTH_SHORT).show()

                return
            }

            val meTextMessage = Message(
                message.trim().toString(),
                MessageType.ME_TEXT,
                date = Date()
            )

            chatView.onMessage(meTextMessage)

            activityContext.launch {
                MessageSender.postText(
                    activityContext,
                    meTextMessage,
                    onSent = chatView.getResultFlow(),
                    onFailed = chatView.getResultFlow()
                )
            }

            // The input is cleared right after the upload coroutine is launched, so the field
            // empties whether or not the send succeeds.
            chatView.clearInput()
        }
    }

    fun sendVideoMessage(mediaEntity: MediaEntity) {

        val size: Long = mediaEntity.size ?: mediaEntity.file.length()

        // The limit is 30 × 1024 × 1024 = 31,457,280 bytes. Unlike images, the size and login
        // checks run before the confirm dialog, and the size falls back to the file length when
        // the entity has no size.
        if (size > 30 * 1024 * 1024) {

            Toast.makeText(activityContext, StringIds.videoTooLarge, Toast.LENGTH_SHORT).show()

            return
        }

        if (!this.ensureLoggedIn()) {
            return
        }

        // Nothing appears on the screen until the user presses send. Cancel discards the video
        // without a message.
        AlertDialog.Builder(activityContext)
            .setTitle(StringIds.confirmVideoTitle)
            .setMessage(StringIds.confirmVideoMessage)
            .setNegativeButton(StringIds.cancel, null)
            .setPositiveButton(StringIds.send) { _: DialogInterface, _: Int ->

                val meVideoMessage = Message(
                    null,
                    type = MessageType.ME_VIDEO,
                    mediaEntity = mediaEntity,
                    date = Date()
                )

                this.chatView.onMessage(meVideoMessage)

                activityContext.launch {
                    MessageSender.uploadVideo(activityContext, meVideoMessage, chatView.getResultFlow())
                }
            }
            .show()
    }

    /**
     * Works like sendFaceTalk, but with the ME_VOICE_TALK type and MessageSender.requestVoiceTalk.
     */
    fun sendVoiceTalk(twilioRoomName: String) {

        val messageType: MessageType = MessageType.ME_VOICE_TALK

        val now = Date()

        val msg = Message(
            type = messageType,
            roomName = twilioRoomName,
            date = now
        )


        chatView.onMessage(msg)

        activityContext.launch {
            MessageSender.requestVoiceTalk(activityContext, msg, chatView.getResultFlow(), chatView.getResultFlow())
        }
    }


    fun showSendAudioMessageDialog() {

        // Runs once per recorded file handed back by the dialog. The login check happens here,
        // after recording, rather than before the dialog opens.
        val listener: (File) -> Unit = listener@{ file: File ->

            if (!ensureLoggedIn()) return@listener

            val messageType: MessageType = MessageType.ME_AUDIO

            val entity = MediaEntity(
                uri = Uri.parse(file.absolutePath)
            )

            val audioMessage = Message(
                type = messageType,
                mediaEntity = entity,
                date = Date()
            )

            chatView.onMessage(audioMessage)

            activityContext.launch {
                MessageSender.uploadAudio(activityContext, audioMessage, chatView.getResultFlow(), chatView.getResultFlow())
            }
        }

        // The dialog receives the listener at construction and is added without a back-stack
        // entry.
        val audioRecordDialog = AudioRecordDialog(listener)

        activityContext.supportFragmentManager.beginTransaction().add(audioRecordDialog, "AudioRecordDialog").commit()
    }
}
