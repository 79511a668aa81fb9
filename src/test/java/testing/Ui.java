/*
 * Every helper that acts or reads runs the main looper's queued tasks, so work posted by a click,
 * a dialog or an answer has happened before a test looks. Only waitFor sleeps, and it gives up
 * after 10 s.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

// What the tests do as a user: run the main thread, read and press what the latest dialog shows.
public final class Ui {
    private Ui() {
    }

    public static void idle() {
        // Runs the tasks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Waits for work on other threads (network, the scooter link), running the main thread meanwhile.
    public static void waitFor(BooleanSupplier done) {
        // The condition is checked before each round, so a condition that is already met costs no
        // sleep. A condition that never holds fails the test after about 10 s with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more run, so main-looper work posted alongside the awaited change is done before the
        // test asserts.
        idle();
    }

    public static AlertDialog latest() {
        // Runs the looper first, so a dialog that was posted but not yet shown still counts. The
        // cast throws if the latest dialog is not an appcompat AlertDialog.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String message(Dialog dialog) {
        // This works only for dialogs that show their text in the platform message view id.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The click's posted work runs before the caller continues.
        idle();
    }

    // The first text field in a view tree, such as a dialog's name field.
    public static EditText editText(View view) {
        // Searches depth first, children in order, and returns null when the tree holds no
        // EditText.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void clickItem(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // The row view comes from the adapter rather than from the list, so a list that is not yet
        // laid out still works. The position also serves as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }
}
