/*
 * Drives OnBoardActivity under Robolectric and checks its two exits through the shared preferences
 * the activity writes. The skip button finishes with RESULT_OK but leaves ONBOARD_DONE unset.
 * Paging to the last page and pressing finish also returns RESULT_OK and sets that flag to true.
 */
package kr.co.obbelix.disclink.platinum.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import kr.co.obbelix.disclink.platinum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Onboarding: skip leaves it to be shown again, finish marks it done. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardActivityTest {

    /**
     * The file name and mode must match the ones the activity writes to; otherwise every read here
     * falls back to the default false.
     */
    private SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE);
    }

    @Test
    public void skipReturnsOkWithoutMarkingDone() {
        OnBoardActivity activity = Robolectric.buildActivity(OnBoardActivity.class).setup().get();
        activity.findViewById(R.id.intro_btn_skip).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(prefs(activity).getBoolean("ONBOARD_DONE", false));
    }

    @Test
    public void finishOnLastPageMarksDone() {
        OnBoardActivity activity = Robolectric.buildActivity(OnBoardActivity.class).setup().get();
        activity.findViewById(R.id.intro_btn_next).performClick();
        activity.findViewById(R.id.intro_btn_next).performClick();
        // Runs the main looper's pending work so the page change from the two clicks has shown the
        // finish button before its visibility is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.intro_btn_finish).getVisibility());
        activity.findViewById(R.id.intro_btn_finish).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(prefs(activity).getBoolean("ONBOARD_DONE", false));
    }
}
