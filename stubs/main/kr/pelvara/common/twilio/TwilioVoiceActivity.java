// Stand-in for the voice call screen of the call service (not rebuilt): it takes the room and
// shows its name; no call is made.
package kr.pelvara.common.twilio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class TwilioVoiceActivity extends Activity {
    /** The call service's access token for the room; kept, as nothing here connects. */
    private String accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accessToken = getIntent().getStringExtra("twilio.access.token");
        TextView room = new TextView(this);
        room.setText(describeRoom(getIntent()));
        setContentView(room);
    }

    /** The text the screen shows for the room. */
    protected String describeRoom(Intent intent) {
        return intent.getStringExtra("twilio.room.name");
    }
}
