// Stand-in for the video call screen of the call service (not rebuilt): the voice screen that
// also shows whether video and audio start on; no call is made.
package kr.pelvara.common.twilio;

import android.content.Intent;

public class TwilioVideoActivity extends TwilioVoiceActivity {
    @Override
    protected String describeRoom(Intent intent) {
        boolean videoEnabled = intent.getBooleanExtra("twilio.video.enabled", true);
        boolean audioEnabled = intent.getBooleanExtra("twilio.audio.enabled", true);
        return super.describeRoom(intent)
                + "\nvideo " + (videoEnabled ? "on" : "off") + ", audio " + (audioEnabled ? "on" : "off");
    }
}
