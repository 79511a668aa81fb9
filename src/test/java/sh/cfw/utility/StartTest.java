/*
 * Starts MainActivity under Robolectric with the local WebServer and an advertising Scooter. It
 * checks the device list, the build check that compares the app with the server's build, and the
 * first-start disclaimer. The build check runs in the background and posts its dialog later, so
 * the tests poll for dialogs. The disclaimer must be marked accepted first, or it is the dialog
 * shown.
 */
package sh.cfw.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.click;
import static testing.Ui.message;
import static testing.Ui.waitFor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sh.cfw.utility.activities.ScooterActivity;
import standin.Scooter;
import standin.WebServer;

// The app's start: the start screen, its update check and its disclaimer.
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void tearDown() {
        WebServer.stop();
    }

    private static void acceptDisclaimer() {
        // Marks the disclaimer accepted so that only the update dialog can appear.
        RuntimeEnvironment.getApplication().getSharedPreferences("disclaimer", Context.MODE_PRIVATE).edit().putBoolean("accepted_new", true).commit();
    }

    private static AlertDialog updateDialog() {
        // The build check answers on another thread, so the dialog appears some time after setup.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theStartScreenListsTheScooterAndPickingItOpensItsScreen() throws Exception {
        acceptDisclaimer();
        // With the server reporting build 2F, no update dialog appears, as checked below.
        WebServer.start().data.put("build", "2F");
        new Scooter("AA:BB:CC:00:11:22", "Scooter Pro", "pro").advertise();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.device_list);
        // Both the scanned scooter and the four platforms load asynchronously.
        waitFor(() -> list.getAdapter().getCount() == 1 && activity.platforms.size() == 4);
        // Each entry is the scooter's name and address on two lines.
        assertEquals("Scooter Pro\nAA:BB:CC:00:11:22", list.getAdapter().getItem(0));
        assertEquals(27, activity.appVersion);
        assertNull(ShadowDialog.getLatestDialog());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScooterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("AA:BB:CC:00:11:22", opened.getStringExtra("address"));
    }

    @Test
    public void oneBuildBehindMayWaitAndTwoMustUpdate() throws Exception {
        acceptDisclaimer();
        WebServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The default server data is one build ahead, so the user may pick Later.
        AlertDialog later = updateDialog();
        assertTrue(message(later).startsWith("You are 1 build(s) behind!"));
        assertEquals("Later", later.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        ShadowDialog.reset();
        WebServer.start().data.put("build", "31");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog now = updateDialog();
        // At two builds behind there is no Later button and updateRequired is set.
        assertTrue(message(now).contains("2 build(s) behind!\nPlease update your app to build 0x31"));
        assertFalse(now.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        assertTrue(activity.updateRequired);

        // Offline, the number last fetched still counts.
        WebServer.stop();
        ShadowDialog.reset();
        // With the server stopped, the dialog still reports two behind.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(message(updateDialog()).startsWith("You are 2 build(s) behind!"));

        // A start screen closed before the check comes back shows nothing.
        ShadowDialog.reset();
        // Only create runs, so the activity never resumes, and it is finished at once.
        MainActivity closed = Robolectric.buildActivity(MainActivity.class).create().get();
        closed.finish();
        // buildVersion turns non-zero when the check's answer arrives; the sleep and looper idle
        // then run any dialog it posted.
        while (closed.buildVersion == 0) {
            Thread.sleep(10);
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theDisclaimerShowsAtTheFirstStart() {
        // Nothing marks the disclaimer accepted here, so it shows and offers Quit.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Quit", disclaimer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertTrue(message(disclaimer).startsWith("Custom firmware changes how your scooter behaves."));
    }
}
