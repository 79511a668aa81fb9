/*
 * Checks DisclaimerDialog, whose constructor shows the dialog itself unless acceptance is already
 * stored under accepted_new in the disclaimer preferences. Agree starts disabled with a countdown
 * in its label and becomes enabled after sixty seconds of looper time. Quit finishes the activity
 * and stores nothing.
 */
package app.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DisclaimerDialogTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void agreeWaitsSixtySecondsThenStoresAcceptanceAndIsNotShownAgain() {
        new DisclaimerDialog(activity, activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button agree = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(agree.isEnabled());
        // Either count is accepted, so the check does not depend on whether one tick has already
        // run at this point.
        assertTrue(agree.getText().toString().matches("Agree \\((60|59)\\)"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(agree.isEnabled());
        // 30 + 31 = 61 seconds, one past the countdown, so its last tick has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(agree.isEnabled());
        assertEquals("Agree", agree.getText().toString());

        agree.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSharedPreferences("disclaimer", Context.MODE_PRIVATE).getBoolean("accepted_new", false));

        // Clearing the recorded dialogs lets the null below prove that the second construction
        // showed none.
        ShadowDialog.reset();
        new DisclaimerDialog(activity, activity);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void quitClosesTheApp() {
        new DisclaimerDialog(activity, activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Quitting leaves acceptance unset, so the next construction still shows the dialog.
        assertFalse(activity.getSharedPreferences("disclaimer", Context.MODE_PRIVATE).getBoolean("accepted_new", false));
    }
}
