/*
 * Turns media-button broadcasts into launches of ContainerActivity carrying the key code in the
 * keyCode extra. Only key presses (ACTION_DOWN) start the activity; key releases, other actions
 * and intents without a KeyEvent are ignored.
 */
package kr.co.obbelix.disclink.platinum.audiocdplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import kr.co.obbelix.disclink.platinum.HLDS;
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;

public class RemoteControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        HLDS.log("receiver", intent.toString());
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event== null) {
                return ;
            }

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int keyCode = event.getKeyCode();
                Intent i = new Intent(HLDS.getAppContext(), ContainerActivity.class);
                i.putExtra("keyCode",keyCode);
                // Starting an activity from the application context rather than an Activity
                // requires a new task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                HLDS.getAppContext().startActivity(i);
            }
        }
    }
}
