/*
 * Runs a single chat room screen: it fills the shared ChatSession from the RoomDto passed in the
 * intent, pages stored messages into a reversed list, and sends text, media and typing signals
 * through ChattingPresenter. Pushes arrive as local broadcasts and go to the presenter, which
 * reports back through the ChatListener callbacks here (onMessage, showTyping, hideTyping,
 * onFcmHandled). The allow flag on the dto decides whether input is enabled or an allow notice or
 * request bar is shown, and it changes through the allow button or a RoomAllowEvent. ChatSession
 * is set in onCreate, saved and restored through the instance bundle, and cleared in onDestroy.
 */
package kr.pelvara.common.room

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.net.toUri
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.chat.presenter.ActivityContext
import app.chat.presenter.ChatListener
import app.chat.presenter.ChattingPresenter
import app.chat.presenter.ColorIds
import app.chat.presenter.LayoutIds
import app.chat.presenter.MenuIds
import app.chat.presenter.ViewIds

import bus.RxBus

import chat.ChatSession

import chatroom.RoomAdapter
import chatroom.RoomMessenger

import com.bumptech.glide.Glide
import com.canhub.cropper.CropImage
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import database.DaoRepository

import de.hdodenhof.circleimageview.CircleImageView

import app.dialog.PointTransferDialog

import event.RoomAllowEvent
import event.RoomUpdatedEvent

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.launch

import kr.pelvara.common.ChattingActivity
import kr.pelvara.common.Gender
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.entity.RoomMessage
import kr.pelvara.common.fcm.FcmType
import kr.pelvara.common.fcm.dto.ConnectFcmDto
import kr.pelvara.common.photo.MediaEntity
import kr.pelvara.common.photo.MediaPickActivity
import kr.pelvara.common.utils.getColorCompat
import kr.pelvara.common.utils.hideKeyboard
import kr.pelvara.common.widget.AttachView
import kr.pelvara.common.widget.ReversedPageableListView

import paging.Page

import app.common.ApiClient
import app.common.DisplayUtils
import app.common.MediaFileCache
import com.jakewharton.rxbinding4.widget.textChanges
import common.AppPrefs
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import util.imageSize
import util.launchWithProgress

/**
 * Also acts as the ChatListener for its own presenter, so the presenter's callbacks land on the
 * views held below.
 */
class RoomActivity : ActivityContext(), ChatListener {
  private lateinit var adapter: RoomAdapter
  private lateinit var dto: RoomDto
  /**
   * Footer row inflated once in onCreate and attached to the message list by showTyping; the
   * lateinit views below are its children.
   */
  private lateinit var typingView: View
  private lateinit var indicatorView: SpinKitView
  private lateinit var textViewTypingMessage: TextView
  private lateinit var layoutMessageTypingMessage: View
  private lateinit var progressBarTyping: View
  private lateinit var textViewStrangerName: TextView
  private lateinit var imageViewProfile: CircleImageView

  private val roomReceiver = RoomReceiver()
  /**
   * Gets an item on every showTyping call; the debounce set up in onCreate hides the typing row
   * once these stop.
   */
  private val messageSubject = PublishSubject.create<Any>()
  private lateinit var presenter: ChattingPresenter
  /** Whether this screen has synced once; pushes and sends keep its list current after that. */
  private var synced = false

  private fun setupViews() {
    // Only the new and old bottom edges of the root layout are used; every other bound is ignored.
    findViewById<RelativeLayout>(ViewIds.rootLayout).addOnLayoutChangeListener(
        { _, _, _, _, bottom, _, _, _, oldBottom -> onLayoutChanged(bottom, oldBottom) })
    findViewById<AttachView>(ViewIds.attachView).setPresenter(presenter)
    findViewById<AttachView>(ViewIds.attachView).setEditText(findViewById<AppCompatEditText>(ViewIds.editTextMessage))
  }

  /**
   * Records the smaller height only when a non-zero bottom shrinks, e.g. 1800 to 1100 sets 1100,
   * while growing back to 1800 or a zero bound changes nothing.
   */
  private fun onLayoutChanged(bottom: Int, oldBottom: Int) {
    if (bottom != 0 && oldBottom != 0 && bottom != oldBottom && bottom <= oldBottom) {
      findViewById<AttachView>(ViewIds.attachView).setMinScreenHeight(bottom)
    }
  }

  private fun setupMessageList() {
    val lvMessages = findViewById<ReversedPageableListView<RoomMessage>>(ViewIds.listViewMessages)
    // First page loads from the newest message (null start), later pages load from the given
    // message, and the third lambda prepends each loaded page.
    lvMessages.setupPaging(
        newMessageLoader(null),
        { newMessageLoader(it) },
        { data: List<RoomMessage> ->
          val position = lvMessages.firstVisiblePosition + data.size
          val firstChild = lvMessages.getChildAt(0)
          val top = firstChild?.top ?: 0
          val messages =
              data.map { m -> RoomMessageDto.from(m) }.map { dto -> Message.from(dto) }.toList()
          // Each message's previous points to the one before it in the page, building the chain
          // the adapter reads.
          messages.forEachIndexed { index, message ->
            if (index != 0) {
              message.previous = messages[index - 1]
            }
          }
          // The oldest row already shown now follows the newest loaded message, so it is relinked
          // to that message.
          if (adapter.count != 0) {
            (adapter.getItem(0) as Message).previous = messages[messages.size - 1]
          }
          adapter.addAll(0, messages)
          // Restores the old pixel offset of the top row, lifted by 5dp.
          lvMessages.setSelectionFromTop(position, top - DisplayUtils.dpToPx(5f).toInt())
        }
    )
  }

  /**
   * Reads up to 100 messages of this room from the local database, starting at from, or at the
   * newest message when from is null.
   */
  private fun newMessageLoader(from: RoomMessage?): () -> Page<RoomMessage> =
      { DaoRepository.findMessages(dto.roomId, from, 100) }

  /**
   * With allow false, a room owner (master) sees the allow notice and anyone else sees the
   * allow/reject bar; with allow true, both are hidden and input is enabled.
   */
  private fun updateInputState() {
    findViewById<AppCompatEditText>(ViewIds.editTextMessage).isEnabled = dto.allow
    findViewById<ImageButton>(ViewIds.buttonSend).isEnabled = dto.allow
    findViewById<ImageButton>(ViewIds.buttonAttach).isEnabled = dto.allow
    findViewById<TextView>(ViewIds.textViewAllowNotice).visibility =
        if (!dto.allow && dto.master) View.VISIBLE else View.GONE
    findViewById<LinearLayout>(ViewIds.layoutAllowRequest).visibility =
        if (!dto.allow && !dto.master) View.VISIBLE else View.GONE
  }

  /**
   * Hides every part of the typing row but leaves the footer attached, so showTyping only has to
   * toggle visibility.
   */
  override fun hideTyping() {
    indicatorView.visibility = View.GONE
    textViewStrangerName.visibility = View.GONE
    imageViewProfile.visibility = View.GONE
    textViewTypingMessage.visibility = View.GONE
    layoutMessageTypingMessage.visibility = View.GONE
    progressBarTyping.visibility = View.GONE
    adapter.notifyDataSetChanged()
  }

  override fun onAction(status: ChattingActivity.State) {}

  override fun onFcmConnect(dto: ConnectFcmDto) {
  }

  /**
   * The returned lambda only refreshes the list, so results reported through it appear in the rows
   * already shown.
   */
  override fun getResultFlow(): () -> Unit {
    return {
      adapter.notifyDataSetChanged()
    }
  }

  override fun onMessage(message: Message) {
    // Links the new message to the current last row before appending, matching the chain built
    // when pages are prepended.
    message.previous = adapter.lastItem as Message?
    adapter.add(message)
  }

  override fun clearInput() {
    findViewById<AppCompatEditText>(ViewIds.editTextMessage).setText("")
  }

  override fun onJoin() {
  }

  override fun onClose() {
  }

  /**
   * True only for the room id currently stored in ChatSession, which onCreate sets and onDestroy
   * clears.
   */
  override fun handlesRoom(roomId: Long?): Boolean {
    return ChatSession.roomId == roomId
  }

  override fun showTyping(s: String?) {
    // The footer is added only if none is attached yet, so repeated typing pushes never stack
    // rows.
    if (findViewById<ReversedPageableListView<RoomMessage>>(ViewIds.listViewMessages).footerViewsCount == 0) {
      findViewById<ListView>(ViewIds.listViewMessages).addFooterView(typingView)
    }
    // A null text shows only the animated indicator, and a non-null text shows that text with its
    // progress view.
    if (s == null) {
      indicatorView.visibility = View.VISIBLE
      textViewTypingMessage.visibility = View.GONE
      layoutMessageTypingMessage.visibility = View.GONE
      progressBarTyping.visibility = View.GONE
    } else {
      indicatorView.visibility = View.GONE
      textViewTypingMessage.visibility = View.VISIBLE
      textViewTypingMessage.text = s
      layoutMessageTypingMessage.visibility = View.VISIBLE
      progressBarTyping.visibility = View.VISIBLE
    }
    textViewStrangerName.visibility = View.VISIBLE
    textViewStrangerName.text = ChatSession.nickname
    imageViewProfile.visibility = View.VISIBLE
    adapter.notifyDataSetChanged()
    // Restarts the three-second debounce, so the row hides three seconds after the last typing
    // push.
    messageSubject.onNext(Any())
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    super.onActivityResult(requestCode, resultCode, intent)
    // Cancelled or failed results are dropped before any request code is checked.
    if (resultCode != Activity.RESULT_OK) return
    val imgUri: Uri
    when (requestCode) {
      // A picked GIF goes out as an image and any non-image as a video; only still images fall
      // through to sendImageFromUri with their uri.
      0 -> {
        val selectedFile =
            intent!!.getSerializableExtra(MediaPickActivity.SELECTED_MEDIA_KEY) as MediaEntity
        if (selectedFile.isGif()) {
          presenter.sendImageMessage(selectedFile)
          return
        } else if (!selectedFile.isImage()) {
          presenter.sendVideoMessage(selectedFile)
          return
        }
        imgUri = selectedFile.uri!!
      }
      // Uses the temp image file from MediaFileCache, then falls through to the shared send at the
      // end.
      2 -> {
        val image = MediaFileCache.getTempImage()
        imgUri = image.toUri()
      }
      3 -> {
        // If the cache holds no video, nothing is sent.
        val videoFile = MediaFileCache.getFirstVideo() ?: return
        val videoUri = videoFile.toUri()
        val length = videoFile.length()
        // The file length is sent as the size, with no width or height set.
        presenter.sendVideoMessage(
            MediaEntity(
                uri = videoUri,
                type = MediaEntity.Type.VIDEO,
                size = length
            )
        )
        return
      }
      4 -> {
        val timeoutImage = MediaFileCache.getTempImage()
        // Sent through its own timeout-image path instead of the shared send at the end.
        presenter.sendTimeoutImageFromUri(timeoutImage.toUri())
        return
      }
      203 -> {
        // Width and height come from imageSize on the cropped file path before it is sent as an
        // image.
        val croppedImage = CropImage.getActivityResult(intent)?.getUriFilePath(this)!!
        val info = imageSize(croppedImage)
        presenter.sendImageMessage(MediaEntity(
            uri = croppedImage.toUri(),
            type = MediaEntity.Type.IMAGE,
            width = info.first,
            height = info.second
        ))
        return
      }
      else -> return
    }
    // Reached only from request codes 0 (still image) and 2, the only branches that assign imgUri.
    presenter.sendImageFromUri(imgUri)
  }

  override fun onBackPressed() {
    // An open attach panel takes the first back press, and only the next press leaves the screen.
    if (findViewById<AttachView>(ViewIds.attachView).handleBack()) return
    super.onBackPressed()
  }

  override fun onCreate(bundle: Bundle?) {
    super.onCreate(bundle)
    setContentView(LayoutIds.activity_room)
    adapter = RoomAdapter(this)
    // The intent must carry a RoomDto under KEY_ROOM_DTO; without it the !! throws.
    dto = intent.getParcelableExtra(KEY_ROOM_DTO)!!
    // ChatSession is filled before the presenter exists, so handlesRoom matches this room from
    // then on.
    ChatSession.token = dto.otherFcmToken
    ChatSession.clientType = dto.otherClientType
    ChatSession.userId = dto.userId
    ChatSession.nickname = dto.nickname
    ChatSession.avatarLink = dto.avatarLink
    ChatSession.gender = dto.gender.name
    ChatSession.roomId = dto.roomId
    title = dto.nickname
    presenter = ChattingPresenter(this)
    // Each listed FcmType name plus "UNKNOWN" is received here until onDestroy unregisters the
    // receiver.
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(roomReceiver,
            IntentFilter().apply {
              addAction(FcmType.MESSAGE.name)
              addAction(FcmType.IMAGE_MESSAGE.name)
              addAction(FcmType.AUDIO_MESSAGE.name)
              addAction(FcmType.VIDEO_MESSAGE.name)
              addAction(FcmType.FACETALK_MESSAGE.name)
              addAction(FcmType.VOICETALK_MESSAGE.name)
              addAction(FcmType.IMAGE_TIMEOUT_MESSAGE.name)
              addAction(FcmType.NOTICE.name)
              addAction(FcmType.TYPING.name)
              addAction(FcmType.READ_MESSAGE.name)
              addAction(FcmType.ROOM_ALLOW.name)
              addAction("UNKNOWN")
            })
    typingView = LayoutInflater.from(this).inflate(LayoutIds.item_message_other_typing, null).apply {
      indicatorView = this.findViewById(ViewIds.textViewMessageOtherTyping)
      textViewTypingMessage = this.findViewById(ViewIds.textViewMessageTypingMessage)
      layoutMessageTypingMessage = this.findViewById(ViewIds.layoutMessageTypingMessage)
      progressBarTyping = this.findViewById(ViewIds.progressBarTyping)
      textViewStrangerName = this.findViewById(ViewIds.textViewStrangerName)
      textViewStrangerName.text = dto.nickname
      imageViewProfile = this.findViewById(ViewIds.imageViewProfile)
      // Female rooms get the female border and background colours; every other gender gets the
      // male ones.
      imageViewProfile.borderColor = getColorCompat(this@RoomActivity, 
          if (Gender.FEMALE.name == dto.gender.name) ColorIds.femaleBorder
          else ColorIds.maleBorder)
      imageViewProfile.circleBackgroundColor = getColorCompat(this@RoomActivity, 
          if (Gender.FEMALE.name == dto.gender.name) ColorIds.femaleBackground
          else ColorIds.maleBackground)
      Glide.with(imageViewProfile).load(ChatSession.profileImageUrl).into(imageViewProfile)
    }
    setupViews()
    // The ad is requested only when the user info says viewAd, and the AdView appears only after
    // an ad loads.
    launch {
      ApiClient.apiService.getUserInfo().body()?.let {
        if (it.viewAd) {
          findViewById<AdView>(ViewIds.adView).loadAd(AdRequest.Builder().build())
          findViewById<AdView>(ViewIds.adView).adListener = object : AdListener() {
            override fun onAdLoaded() {
              super.onAdLoaded()
              runOnUiThread {
                findViewById<AdView>(ViewIds.adView).visibility = View.VISIBLE
              }
            }
          }
        }
      }
    }
    // Only allow events for this room's id flip the flag and enable input.
    RxBus.getInstance().toObservable(RoomAllowEvent::class.java).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
        .map { it.roomId }.filter { it == dto.roomId }
        .subscribe {
          dto.allow = true
          updateInputState()
        }
    // Typing signals skip text shorter than two characters or all blank, and throttleFirst sends
    // at most one per 2000 ms, e.g. "he" at 0 ms is sent, "hel" at 500 ms is dropped, "hell" at
    // 2100 ms is sent.
    findViewById<AppCompatEditText>(ViewIds.editTextMessage).textChanges()
        .filter { it.length >= 2 }
        .filter { it.isNotBlank() }
        .throttleFirst(
            2000L,
            TimeUnit.MILLISECONDS
        ).subscribe { text ->
          launch {
            RoomMessenger.sendTyping(text.toString())
          }
        }
    messageSubject.debounce(
        3000L,
        TimeUnit.MILLISECONDS
    ).observeOn(AndroidSchedulers.mainThread()).subscribe { hideTyping() }
    // With send-by-enter on, text whose last character is a newline is sent whole, newline
    // included.
    findViewById<AppCompatEditText>(ViewIds.editTextMessage).textChanges()
        .filter { !it.isNullOrEmpty() }
        .filter { it.last() == '\n' }
        .filter { AppPrefs.getBoolean("send.by.enter", false) }
        .subscribe {
          presenter.sendTextMessage(findViewById<AppCompatEditText>(ViewIds.editTextMessage).text.toString())
        }
    findViewById<ListView>(ViewIds.listViewMessages).adapter = adapter
    // Values saved in onSaveInstanceState replace those just copied from the dto when the screen
    // is recreated.
    if (bundle != null) {
      ChatSession.roomId = bundle.getLong("RoomId")
      ChatSession.userId = bundle.getLong("UserId")
      ChatSession.gender = bundle.getString("Gender")
      ChatSession.token = bundle.getString("Token")
      ChatSession.clientType = bundle.getString("ClientType")
      ChatSession.nickname = bundle.getString("NickName")
      ChatSession.avatarLink = bundle.getString("AvatarLink")
    }
    updateInputState()
    setupMessageList()
    findViewById<Button>(ViewIds.buttonAllow).setOnClickListener {
      launchWithProgress(this) {
        // A null body leaves the room unchanged; on success the allow flag is set locally and
        // other screens get a RoomUpdatedEvent.
        if (ApiClient.apiService.allowRoom(dto.roomId).body() != null) {
          dto.allow = true
          RxBus.getInstance().post(RoomUpdatedEvent())
          updateInputState()
        }
      }
    }
    findViewById<Button>(ViewIds.buttonReject).setOnClickListener {
      launchWithProgress(this) {
        // Rejecting also posts RoomUpdatedEvent, then closes the screen.
        if (ApiClient.apiService.rejectRoom(dto.roomId).body() != null) {
          RxBus.getInstance().post(RoomUpdatedEvent())
          finish()
        }
      }
    }
    // Returning true consumes every touch on the notice, so none pass to what lies under it.
    findViewById<TextView>(ViewIds.textViewAllowNotice).setOnTouchListener { _, _ ->
      true
    }
    findViewById<ImageButton>(ViewIds.buttonAttach).setOnClickListener {
      findViewById<AttachView>(ViewIds.attachView).toggle()
    }
    // Tapping the text field closes the attach panel, passing false to close.
    findViewById<AppCompatEditText>(ViewIds.editTextMessage).setOnClickListener {
      findViewById<AttachView>(ViewIds.attachView).close(false)
    }
    // With send-by-enter on, an Enter key-down sends the text and is consumed; any other key goes
    // on to the field.
    findViewById<AppCompatEditText>(ViewIds.editTextMessage).setOnKeyListener { _, keyCode, keyEvent ->
      if (keyEvent.action == KeyEvent.ACTION_DOWN &&
          keyCode == KeyEvent.KEYCODE_ENTER &&
          AppPrefs.getBoolean("send.by.enter", false)
      ) {
        presenter.sendTextMessage(findViewById<AppCompatEditText>(ViewIds.editTextMessage).text.toString())
        return@setOnKeyListener true
      }
      false
    }
    findViewById<ImageButton>(ViewIds.buttonSend).setOnClickListener {
      presenter.sendTextMessage(findViewById<AppCompatEditText>(ViewIds.editTextMessage).text.toString())
    }
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(MenuIds.menu_room, menu)
    return super.onCreateOptionsMenu(menu)
  }

  override fun onDestroy() {
    super.onDestroy()
    LocalBroadcastManager.getInstance(this).unregisterReceiver(roomReceiver)
    // Only if the newest stored message came from the other user is it marked read and saved.
    DaoRepository.findLastMessage(dto.roomId)?.also {
      if (it.data.otherMessage) {
        it.read = true
        DaoRepository.update(it)
      }
    }
    // After this, handlesRoom no longer matches this room's id.
    ChatSession.token = null
    ChatSession.roomId = null
    ChatSession.clientType = null
    ChatSession.userId = null
    ChatSession.nickname = null
    ChatSession.gender = null
    ChatSession.avatarLink = null
  }

  override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
    if (menuItem.itemId == ViewIds.actionReport) {
      // Reporting needs at least one message; with an empty list the item is consumed and nothing
      // opens.
      if (adapter.items.isEmpty()) return true
      presenter.showReportDialog()
      return true
    }
    if (menuItem.itemId == ViewIds.actionExit) {
      // The screen closes only when the presenter calls back.
      presenter.finish {
        finish()
      }
      return true
    }
    if (menuItem.itemId == ViewIds.actionPointTransfer) {
      val transferDialog = PointTransferDialog()
      // The dialog is given the other user's id and nickname from the dto.
      transferDialog.userId = dto.userId
      transferDialog.nickname = dto.nickname
      supportFragmentManager.beginTransaction().add(transferDialog, "PointTransferDialog").commit()
      return true
    }
    return super.onOptionsItemSelected(menuItem)
  }

  override fun onPause() {
    super.onPause()
    hideKeyboard(this)
  }

  override fun onResume() {
    super.onResume()
    // The first sync also shows what came while the room was closed.
    val isFirstSync = !synced
    synced = true
    // sync runs on every resume, but only its first result is passed to onMessage.
    launch {
      RoomMessenger.sync().takeIf { isFirstSync }?.forEach(::onMessage)
    }
  }

  override fun onSaveInstanceState(bundle: Bundle) {
    super.onSaveInstanceState(bundle)
    // Each value prefers the live ChatSession and falls back to the dto field when ChatSession
    // holds null.
    bundle.putLong("RoomId", ChatSession.roomId ?: dto.roomId)
    bundle.putLong("UserId", ChatSession.userId ?: dto.userId)
    bundle.putString("Gender", ChatSession.gender ?: dto.gender.name)
    bundle.putString("Token", ChatSession.token ?: dto.otherFcmToken)
    bundle.putString("ClientType", ChatSession.clientType ?: dto.otherClientType)
    bundle.putString("NickName", ChatSession.nickname ?: dto.nickname)
    bundle.putString("AvatarLink", ChatSession.avatarLink ?: dto.avatarLink)
  }

  override fun closeAttachView() {
    findViewById<AttachView>(ViewIds.attachView).close()
  }

  override fun onFcmHandled() {
    val list = adapter.items
    // Walk back from the newest message until one that is already read
    for (index in list.indices.reversed()) {
      // Null rows are skipped, e.g. [read, unread, unread] marks the last two and stops at index
      // 0.
      val message = list[index] as Message?
      if (message != null) {
        if (message.read) break
        message.read = true
      }
    }
    adapter.notifyDataSetChanged()
  }

  /**
   * Passes each broadcast's action name and the intent to the presenter, so the presenter decides
   * what each action means.
   */
  private inner class RoomReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      presenter.handleMessage(intent.action!!, intent)
    }
  }

  companion object {
    /**
     * Intent extra key under which the caller must put the RoomDto read in onCreate.
     */
    const val KEY_ROOM_DTO = "key.room.dto"
  }
}
