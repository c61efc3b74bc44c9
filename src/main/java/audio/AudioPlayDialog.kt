/*
 * The Uri is kept in the fragment arguments. onStart builds a player that starts itself once it is
 * prepared and closes the dialog when playback ends. onStop releases that player.
 */
package audio

import android.app.Dialog
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.chat.presenter.R

/** Plays a voice message (the audio at the given Uri) while it is open. */
class AudioPlayDialog() : DialogFragment() {
    /**
     * Stored in arguments because a recreated fragment gets them back through the no-argument
     * constructor.
     */
    constructor(uri: Uri?) : this() {
        arguments = bundleOf(KEY_URI to uri)
    }

    var player: MediaPlayer? = null
        private set

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.audio_playing)
            .setPositiveButton(R.string.confirm, null)
            .create()

    override fun onStart() {
        super.onStart()
        // A new player is built on each start, so coming back to the dialog replays the audio from
        // the beginning.
        player = MediaPlayer().apply {
            setDataSource(requireContext(), requireArguments().getParcelable<Uri>(KEY_URI)!!)
            setOnPreparedListener { it.start() }
            // Dismisses while allowing state loss, since completion can fire after the activity
            // has saved its state.
            setOnCompletionListener { dismissAllowingStateLoss() }
            prepareAsync()
        }
    }

    override fun onStop() {
        super.onStop()
        player?.release()
        player = null
    }

    private companion object {
        const val KEY_URI = "uri"
    }
}
