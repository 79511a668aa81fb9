package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sh.cfw.utility.MainActivity;
import sh.cfw.utility.R;
import sh.cfw.utility.activities.ScooterActivity;
import store.SettingsStore;
import testing.Ui;

/**
 * The start command (see the README): starts the app under Robolectric with the stand-ins (the web
 * services and one scooter), goes through the start as a user does and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        WebServer.start();
        new Scooter("AA:BB:CC:00:11:22", "Scooter Pro", "pro").advertise();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            print(((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString(), dialog.getWindow().getDecorView());
        }
        // Agree once the disclaimer's 60 s are up; take the update later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Ui.click((AlertDialog) dialog, dialog == ShadowDialog.getShownDialogs().get(0) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        }
        ListView devices = main.findViewById(R.id.device_list);
        Ui.waitFor(() -> devices.getAdapter().getCount() > 0);
        print("Start screen", main.getWindow().getDecorView());
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        ScooterActivity scooter = Robolectric.buildActivity(ScooterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The settings screen opens once the scooter has said what it is, and fills in as its answers land.
        Ui.waitFor(() -> scooter.getSupportFragmentManager().findFragmentById(R.id.scooter_fragment) != null);
        Dialog reading = ShadowDialog.getLatestDialog();
        Ui.waitFor(() -> !reading.isShowing());
        System.out.println("  DRV " + SettingsStore.getInstance().getDevice().getDrvInfo() + ", model " + SettingsStore.getInstance().getDevice().getModel());
        print("Scooter screen", scooter.getWindow().getDecorView());
        // Open the throttle and the system settings cards, as a user taps their titles.
        for (int card : new int[]{R.id.card_throttle, R.id.card_system_settings}) {
            scooter.findViewById(card).findViewById(R.id.cardView_title).performClick();
            print("Scooter screen, " + ((TextView) scooter.findViewById(card).findViewById(R.id.cardView_title)).getText() + " open",
                    scooter.findViewById(card));
        }
    }

    private static void print(String screen, View root) {
        System.out.println("== " + screen);
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " | "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
