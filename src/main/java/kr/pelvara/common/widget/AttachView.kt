/*
 * Shows the chat attachment panel that slides in where the soft keyboard would be, and starts
 * voice, gallery, photo, video, guided photo and call actions from it. The host must first call
 * setPresenter and setEditText. It must then call setMinScreenHeight, which attaches the inflated
 * layout and sizes the panel from the visible height. After that, open, close, toggle and
 * handleBack switch the panel between contentHeight and zero. At the same time they swap the
 * window's soft-input mode so the keyboard and the panel don't both push the layout. Each action
 * first runs requestPermissionsIfNeeded and stops if that shows the permission dialog.
 */
package kr.pelvara.common.widget

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import twilio.facetalk.TwilioFaceTalkDescriptionDialog
import twilio.facetalk.TwilioVoiceTalkDescriptionDialog
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity
import app.chat.presenter.ChattingPresenter
import app.chat.presenter.LayoutIds
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kr.pelvara.common.photo.MediaPickActivity
import kr.pelvara.common.utils.hideKeyboard
import permission.PermissionRequestDialog
import app.core.AppHolder
import app.dialog.ListDialogFragment
import app.common.ApiClient
import app.common.DialogUtils
import app.common.KeyboardUtils
import app.common.MediaFileCache
import util.getActionBarHeight
import util.getNavigationBarHeight
import util.getScreenHeight
import util.getStatusBarHeight
import common.launchWithContext

/**
 * Expects to be inflated inside an activity that is an AppCompatActivity, RxAppCompatActivity and
 * FragmentActivity, since context is cast to each of these.
 */
class AttachView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Inflated in onFinishInflate but only added as a child on the first setMinScreenHeight call.
     */
    private lateinit var root: View

    private lateinit var presenter: ChattingPresenter

    private var editText: EditText? = null

    /**
     * Zero until setMinScreenHeight has run once; that zero is how setMinScreenHeight knows root
     * has not been added yet.
     */
    private var topOffset = 0

    /**
     * Height the open panel takes; open treats zero as not measured and shows the keyboard
     * instead.
     */
    private var contentHeight = 0

    /**
     * Worked example: screenHeight 1000, status bar 60, action bar 140 gives topOffset 1200. With
     * screen 2400 and navigation bar 120, contentHeight is 2400 - 1200 - 120 = 1080, and each row
     * gets 540.
     */
    private fun applyScreenHeight(screenHeight: Int) {
        topOffset = screenHeight +
            getStatusBarHeight(context as Activity) +
            getActionBarHeight(context as AppCompatActivity)

        contentHeight = getScreenHeight(context as Activity) - topOffset -
            getNavigationBarHeight(context as Activity)

        findViewById<LinearLayout>(ViewIds.layout_attach_row_top).layoutParams.height =
            contentHeight / 2

        findViewById<LinearLayout>(ViewIds.layout_attach_row_bottom).layoutParams.height =
            contentHeight / 2

        // Row heights were changed on existing layoutParams, so a new layout pass is needed for
        // them to take effect.
        requestLayout()

        // Listeners are set again on every call; each set replaces the previous one, so repeated
        // calls don't stack handlers.
        findViewById<LinearLayout>(ViewIds.layout_voice)
            .setOnClickListener { onVoiceClick() }

        findViewById<LinearLayout>(ViewIds.layout_gallery)
            .setOnClickListener { onGalleryClick() }

        findViewById<LinearLayout>(ViewIds.layout_photo)
            .setOnClickListener { onPhotoClick() }

        findViewById<LinearLayout>(ViewIds.layout_video)
            .setOnClickListener { onVideoClick() }

        findViewById<LinearLayout>(ViewIds.layout_camera_guide)
            .setOnClickListener { onTimeoutPhotoClick() }

        findViewById<LinearLayout>(ViewIds.layout_call)
            .setOnClickListener { onCallClick() }

        findViewById<Button>(ViewIds.button_close_notice)
            .setOnClickListener { hideNotice() }

        // Consumes clicks so they don't reach the views underneath
        findViewById<LinearLayout>(ViewIds.layout_notice)
            .setOnClickListener { }

        applyPolicyText()
    }

    /**
     * Returns true only when no permission in the array is denied. On the first denied one it
     * shows the explanation dialog and returns false, so the caller stops. Confirming that dialog
     * requests the whole array with request code 0.
     */
    private fun requestPermissionsIfNeeded(permissions: Array<String>): Boolean {
        for (p in permissions) {
            if (ContextCompat.checkSelfPermission(context, p)
                == PackageManager.PERMISSION_DENIED
            ) {
                val dialog = PermissionRequestDialog()
                dialog.listener = {
                    ActivityCompat.requestPermissions(dialog.requireActivity(), permissions, 0)
                }
                dialog.permissions = permissions.toList()

                (context as RxAppCompatActivity)
                    .supportFragmentManager.beginTransaction()
                    .add(dialog, "permissionRequestDialog")
                    .commit()
                return false
            }
        }
        return true
    }

    /**
     * From Android Q on, only read access is requested; older versions also ask for write access.
     */
    private val storagePermissions get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    else
        arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
        )

    private fun onVoiceClick() {
        if (!requestPermissionsIfNeeded(storagePermissions + Manifest.permission.RECORD_AUDIO)) return
        presenter.showSendAudioMessageDialog()
    }

    /**
     * The picked media comes back to the host activity's onActivityResult with request code 0.
     */
    private fun onGalleryClick() {
        if (!requestPermissionsIfNeeded(storagePermissions)) return
        val intent = Intent(context, MediaPickActivity::class.java)
        (context as Activity).startActivityForResult(intent, 0)
    }

    private fun onPhotoClick() {
        // The camera app writes into a temp file through a FileProvider URI; the host handles
        // request code 2.
        if (!requestPermissionsIfNeeded(storagePermissions + Manifest.permission.CAMERA)) return
        val file = MediaFileCache.createTempImage()
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(
                context,
                context.getString(StringIds.file_provider_authority),
                file
            )
        )
        (context as Activity).startActivityForResult(intent, 2)
    }

    private fun onVideoClick() {
        if (!requestPermissionsIfNeeded(storagePermissions + Manifest.permission.CAMERA)) return
        // Earlier videos are removed before a new output file is made.
        MediaFileCache.clearVideos()
        val file = MediaFileCache.createVideoFile()
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        intent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(
                context,
                context.getString(StringIds.file_provider_authority),
                file
            )
        )
        // A quality of 0 asks the camera app for low-quality video; the result arrives with
        // request code 3.
        intent.putExtra(
            MediaStore.EXTRA_VIDEO_QUALITY, 0
        )
        (context as Activity).startActivityForResult(intent, 3)
    }

    /**
     * Like onPhotoClick, but first shows a guide dialog and captures only on confirm, using
     * request code 4; cancel does nothing.
     */
    private fun onTimeoutPhotoClick() {
        if (!requestPermissionsIfNeeded(storagePermissions + Manifest.permission.CAMERA)) return
        AlertDialog.Builder(context)
            .setTitle(StringIds.camera_guide_title)
            .setMessage(StringIds.camera_guide_message)
            .setPositiveButton(StringIds.confirm) { _, _ ->
                val file = MediaFileCache.createTempImage()
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(
                        context,
                        context.getString(StringIds.file_provider_authority),
                        file
                    )
                )
                (context as Activity).startActivityForResult(intent, 4)
            }
            .setNegativeButton(StringIds.cancel, null)
            .show()
    }

    /**
     * Offers two call types; the index in onSelect follows the order of items, so 0 is face talk
     * and 1 is voice talk.
     */
    private fun onCallClick() {
        val items = listOf(
            AppHolder.getString(StringIds.face_talk),
            AppHolder.getString(StringIds.voice_talk),
        )
        val dialog = ListDialogFragment(
            items,
            null,
            null,
            onSelect@{ _: String, which: Int ->
                when (which) {
                    0 -> {
                        // Face talk needs both microphone and camera; if either is missing the
                        // selection ends after the permission dialog.
                        if (!requestPermissionsIfNeeded(
                                arrayOf(
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.CAMERA,
                                )
                            )
                        ) return@onSelect

                        val twilioFacetalkDescriptionDialog =
                            TwilioFaceTalkDescriptionDialog()
                        twilioFacetalkDescriptionDialog.setChattingPresenter(
                            presenter)
                        twilioFacetalkDescriptionDialog.setDirectStart(false)

                        // User info and point price are fetched in two child coroutines that run
                        // at the same time. A response with a null body leaves that setter
                        // uncalled, and the dialog is shown anyway.
                        CoroutineScope(Dispatchers.Main).launchWithContext(context) {
                            val userJob = launch {
                                ApiClient.apiService.getUserInfo().body()?.let {
                                    twilioFacetalkDescriptionDialog.setUserDto(it)
                                }
                            }
                            val pointJob = launch {
                                ApiClient.apiService.getPointProperty().body()?.let {
                                    twilioFacetalkDescriptionDialog.setRequiredPoint(it.faceTalkPrice)
                                }
                            }
                            // The dialog is shown only after both requests have finished
                            joinAll(userJob, pointJob)

                            DialogUtils.addDialogFragment(
                                context as FragmentActivity,
                                twilioFacetalkDescriptionDialog,
                                "twilioFacetalkDescriptionDialog",
                            )
                        }
                    }

                    1 -> {
                        // Voice talk needs only the microphone permission.
                        if (!requestPermissionsIfNeeded(
                                arrayOf(
                                    Manifest.permission.RECORD_AUDIO
                                )
                            )
                        ) return@onSelect

                        val twilioVoiceTalkDescriptionDialog =
                            TwilioVoiceTalkDescriptionDialog()
                        twilioVoiceTalkDescriptionDialog.setChattingPresenter(
                            presenter)
                        twilioVoiceTalkDescriptionDialog.setJoinDirectly(false)

                        // Same fetch-then-show flow as face talk, but it uses the voice talk
                        // price.
                        CoroutineScope(Dispatchers.Main).launchWithContext(context) {
                            val userJob = launch {
                                ApiClient.apiService.getUserInfo().body()?.let {
                                    twilioVoiceTalkDescriptionDialog.setUserDto(it)
                                }
                            }
                            val pointJob = launch {
                                ApiClient.apiService.getPointProperty().body()?.let {
                                    twilioVoiceTalkDescriptionDialog.setRequiredPoint(it.voiceTalkPrice)
                                }
                            }
                            // The dialog is shown only after both requests have finished
                            joinAll(userJob, pointJob)

                            DialogUtils.addDialogFragment(
                                context as FragmentActivity,
                                twilioVoiceTalkDescriptionDialog,
                                "twilioVoiceTalkDescriptionDialog",
                            )
                        }
                    }
                }
            },
            { it },
        )
        (context as RxAppCompatActivity)
            .supportFragmentManager.beginTransaction().add(dialog, "CallTypeSelectDialog").commit()
    }

    /**
     * Hides the notice for this view's lifetime; nothing in this class shows it again.
     */
    private fun hideNotice() {
        findViewById<LinearLayout>(ViewIds.layout_notice).visibility = GONE
    }

    /**
     * Finds each link phrase by its position within the full agreement string and makes that range
     * clickable, opening a policy page in a browser.
     */
    private fun applyPolicyText() {
        val text = AppHolder.getString(StringIds.policy_agreement)
        val eula = AppHolder.getString(StringIds.eula)
        val privacy = AppHolder.getString(StringIds.privacyPolicy)
        val eulaStart = text.indexOf(eula)
        val privacyStart = text.indexOf(privacy)

        val spannable = SpannableString(text)
        spannable.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse("https://policy.example/policy/eula-last.html")
                    context.startActivity(i)
                }
            },
            eulaStart,
            eulaStart + eula.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        spannable.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse("https://policy.example/policy/privacy-last.html")
                    context.startActivity(i)
                }
            },
            privacyStart,
            privacyStart + privacy.length,
            0
        )

        findViewById<AppCompatTextView>(ViewIds.text_policy).text = spannable
        // ClickableSpan receives touches only when the text view has LinkMovementMethod set.
        findViewById<AppCompatTextView>(ViewIds.text_policy).movementMethod =
            LinkMovementMethod.getInstance()
    }

    /**
     * The first call (topOffset 0) attaches root and sizes the panel. Later calls size it again
     * only when the new height is below the stored topOffset.
     */
    fun setMinScreenHeight(screenHeight: Int) {
        if (screenHeight < topOffset) {
            applyScreenHeight(screenHeight)
        } else if (topOffset == 0) {
            addView(root)
            applyScreenHeight(screenHeight)
        }
    }

    /**
     * True while the panel occupies contentHeight; it guards open and close against running twice.
     */
    private var isAttachOpen = false

    fun open() {
        if (isAttachOpen) return
        // Before any measurement there is no panel height to use, so the keyboard is shown in its
        // place.
        if (contentHeight == 0) {
            editText?.let(KeyboardUtils::showKeyboard)
            return
        }
        (context as Activity).window.setSoftInputMode(
            WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_NOTHING
        )
        // Adjust-nothing keeps the keyboard from resizing the window while the panel takes its
        // place; then the panel gets its full height and the keyboard is hidden.
        layoutParams.height = contentHeight

        isAttachOpen = true
        hideKeyboard(context)
        requestLayout()
    }

    fun toggle() {
        if (isAttachOpen) {
            // Closes without a relayout request, then shows the keyboard on the attached edit
            // text, if one is set.
            close(false)
            editText?.let(KeyboardUtils::showKeyboard)
        } else {
            open()
        }
    }

    /**
     * Restores adjust-resize so the keyboard can resize the window again, then collapses the panel
     * to zero height.
     */
    fun close(relayout: Boolean = true) {
        if (!isAttachOpen) return
        (context as Activity).window.setSoftInputMode(
            WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE
        )
        layoutParams.height = 0

        isAttachOpen = false
        if (relayout) requestLayout()
    }

    /**
     * Returns true when a back press was used to close the panel, so the caller should not handle
     * it further.
     */
    fun handleBack(): Boolean {
        return if (isAttachOpen) {
            close()
            true
        } else false
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Inflated with no parent, so it isn't attached here; setMinScreenHeight adds it later.
        root = LayoutInflater.from(context).inflate(LayoutIds.layout_attach_view, null)
    }

    fun setEditText(editText: EditText) {
        this.editText = editText
    }

    /**
     * Must be called before the voice action or a call choice runs, since presenter is lateinit
     * and reading it unset throws.
     */
    fun setPresenter(presenter: ChattingPresenter) {
        this.presenter = presenter
    }
}
