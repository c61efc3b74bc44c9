/*
 * Recording starts in onStart into a fresh m4a cache file. Send stops it and hands the file on,
 * and cancel stops it and deletes the file. onDestroy stops any recording that is still running.
 */
package audio

import android.app.Dialog
import android.media.MediaRecorder
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.chat.presenter.R
import app.common.MediaFileCache
import java.io.File

/** Records a voice message into a cache file while open; send hands the file to the listener. */
class AudioRecordDialog(private val listener: (File) -> Unit = {}) : DialogFragment() {
    private var recorder: MediaRecorder? = null
    private lateinit var file: File

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.audio_recording)
            .setPositiveButton(R.string.send) { _, _ -> if (stop()) listener(file) }
            .setNegativeButton(R.string.cancel) { _, _ -> if (stop()) file.delete() }
            .create()

    override fun onStart() {
        super.onStart()
        // Stops a later start, after the dialog comes back to the foreground, from replacing the
        // file and recorder mid-recording.
        if (recorder != null) return
        file = MediaFileCache.createCacheFile("m4a")
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(file.absolutePath)
            // MediaRecorder needs this order: source, format, encoder and output file are all set
            // before prepare and start.
            prepare()
            start()
        }
    }

    /** Ends the recording; false when none was running. */
    private fun stop(): Boolean {
        // A null recorder means stop has already run, so the button and onDestroy never stop or
        // release the recorder twice.
        val running = recorder ?: return false
        running.stop()
        running.release()
        recorder = null
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        stop()
    }
}
