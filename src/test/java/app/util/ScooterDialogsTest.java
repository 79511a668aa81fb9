/*
 * Drives the dialogs built by ScooterDialogs on a Robolectric activity, reading the newest dialog
 * after each step. It checks each dialog's text and buttons, the clipboard contents and the view
 * intents the dialogs start. The hardware dialog is rebuilt whenever the UID is shown or hidden,
 * so each step reads the latest dialog again instead of keeping the first one.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.device.DeviceInfo;

import static testing.Ui.click;
import static testing.Ui.clickItem;
import static testing.Ui.latest;
import static testing.Ui.message;

@RunWith(RobolectricTestRunner.class)
public class ScooterDialogsTest {
    /**
     * Rebuilt before every test, so the dialogs and started intents of one test do not reach the
     * next.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void hardwareDetailsHideTheUidUntilAskedAndCopyItEitherWay() {
        DeviceInfo device = new DeviceInfo();
        device.setUid("0123ABCD");
        device.setDrvInfo("DRV 1.2");
        // false asks for the UID to stay masked.
        ScooterDialogs.showHardwareDetails(activity, device, false);
        AlertDialog hidden = latest();
        assertTrue(message(hidden).contains("<hidden, click show UID>"));
        assertTrue(message(hidden).contains("DRV 1.2"));
        assertFalse(message(hidden).contains("0123ABCD"));

        // Copying works while the UID is hidden: the clipboard receives the real value, not the
        // placeholder.
        click(hidden, DialogInterface.BUTTON_POSITIVE);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0123ABCD", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The negative button toggles the mask by opening a new dialog, so the old reference no
        // longer shows the current state.
        click(hidden, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog shown = latest();
        assertTrue(message(shown).contains("0123ABCD"));
        assertEquals("Hide UID", shown.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(shown, DialogInterface.BUTTON_NEGATIVE);
        // A second toggle masks the UID again.
        assertFalse(message(latest()).contains("0123ABCD"));
    }

    @Test
    public void contributionsOpenEachOfTheThreeLists() {
        ScooterDialogs.showContributions(activity);
        AlertDialog menu = latest();
        // The menu offers three lists, and each click on it opens a fresh dialog, read through
        // latest.
        assertEquals(3, menu.getListView().getAdapter().getCount());

        clickItem(menu, 0);
        AlertDialog app = latest();
        assertEquals(8, app.getListView().getAdapter().getCount());
        assertTrue(app.getListView().getAdapter().getItem(0).toString().contains("scooter communication"));
        // An entry of the first list opens its page through a started activity that carries the
        // link as its data.
        clickItem(app, 0);
        assertEquals("https://www.ridelab.example", shadowOf(activity).getNextStartedActivity().getDataString());

        clickItem(menu, 1);
        assertEquals(3, latest().getListView().getAdapter().getCount());

        clickItem(menu, 2);
        // The third choice shows a message rather than a list.
        assertTrue(message(latest()).contains("all our testers"));
    }

    @Test
    public void aboutLinksOpenTheirPages() {
        ScooterDialogs.showAbout(activity);
        AlertDialog about = latest();
        assertTrue(message(about).contains("App version: 2.7"));
        // Each of the three About buttons starts its own page, read in order from the started
        // intents.
        click(about, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://links.ridelab.example/discord", shadowOf(activity).getNextStartedActivity().getDataString());
        click(about, DialogInterface.BUTTON_NEUTRAL);
        Intent donate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        assertEquals("https://links.ridelab.example/donate", donate.getDataString());
        click(about, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("https://links.ridelab.example/tgchat", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
