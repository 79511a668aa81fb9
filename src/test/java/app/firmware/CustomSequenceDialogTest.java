/*
 * Drives CustomSequenceDialog under Robolectric. open shows the dialog for an encoded sequence and
 * the profile names, and the test then edits it through its add, drag, swipe and profile controls.
 * pressOk makes the dialog report the encoded result to the listener, which appends it to
 * reported. A sequence long keeps the profile index in its low byte and one input in every four
 * bits from bit 8 up, with the first input lowest. Each action is followed by idle so the paused
 * main looper runs posted work before the next lookup.
 */
package app.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sh.cfw.utility.R;

@RunWith(RobolectricTestRunner.class)
public class CustomSequenceDialogTest {
    private static final String[] PROFILES = {"Profile 1", "Profile 2", "Profile 3"};
    // Profile 2 (index 1), then Brake (1), Throttle (2), simple press (3): four bits each from bit 8.
    private static final long SEQUENCE = 0x321_01L;

    private AppCompatActivity activity;
    /**
     * Collects every value the dialog reports and is never cleared, so a test that opens twice
     * sees the reports of both opens in this one list.
     */
    private final List<Long> reported = new ArrayList<>();
    private AlertDialog dialog;
    private RecyclerView list;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private void open(long sequence) {
        CustomSequenceDialog sequenceDialog = new CustomSequenceDialog(activity, activity);
        sequenceDialog.addListener(reported::add);
        sequenceDialog.showCustomSequenceDialog(sequence, PROFILES);
        idle();
        // dialog and list are replaced on every open, so the helpers always act on the most
        // recently opened dialog.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        list = dialog.findViewById(R.id.recyclerView);
    }

    private static void idle() {
        // Runs every main-looper task due within the next second, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private String item(int position) {
        // Lays the list out at once, with its pending moves and removals applied.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, list.getMeasuredHeight());
        // findViewHolderForAdapterPosition gives a holder only for a row that has been laid out,
        // so this call depends on the layout above.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textView)).getText().toString();
    }

    private void pressOk() {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private ItemTouchHelper.Callback touchCallback() throws Exception {
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        // ItemTouchHelper attaches itself to the list as an item decoration, so decoration 0 is
        // taken to be it. Its private callback is read so moves and swipes can be driven without
        // touch events.
        return (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(0));
    }

    @Test
    public void editsTheSequenceAndReportsItEncoded() throws Exception {
        open(SEQUENCE);
        assertEquals("Profile 2", ((TextView) dialog.findViewById(R.id.confirmation_dialog_textView)).getText().toString());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Brake", item(0));

        dialog.findViewById(R.id.add_element).performClick();
        idle();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = add.getListView();
        // Option 3 of the add menu appends an input that the final report carries as code 4, the
        // double press.
        options.performItemClick(options.getAdapter().getView(3, null, options), 3, 3);
        idle();

        // Swaps rows 0 and 1, so Brake, Throttle, simple press, double press becomes Throttle,
        // Brake, simple press, double press.
        touchCallback().onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        idle();
        assertEquals("Throttle", item(0));
        // Removes the simple press at row 2, leaving Throttle, Brake, double press.
        touchCallback().onSwiped(list.findViewHolderForAdapterPosition(2), ItemTouchHelper.LEFT);
        idle();

        dialog.findViewById(R.id.custom_profile).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 in the picker is Profile 3, which is profile index 2.
        picker.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));

        // Encoded, the result is 0x02 | 2 << 8 | 1 << 12 | 4 << 16 = 0x41202.
        pressOk();
        // Profile 3, then Throttle, Brake, double press.
        assertEquals(List.of(0x412_02L), reported);
    }

    @Test
    public void theEncodingSurvivesARoundTrip() {
        open(SEQUENCE);
        pressOk();
        // A dialog left unedited reports the same long it was given, so decoding and encoding
        // agree.
        assertEquals(List.of(SEQUENCE), reported);
    }

    @Test
    public void refusesFewerThanThreeInputsForAnotherProfileAndKeepsTheDialog() {
        // Profile index 1 with only two inputs, Brake and Throttle, is refused. Nothing is
        // reported, and the dialog stays open behind a separate error dialog.
        open(0x21_01L);
        pressOk();
        assertTrue(reported.isEmpty());
        assertTrue(dialog.isShowing());
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, error);
        assertEquals("At least 3 inputs must be added", ((TextView) error.findViewById(android.R.id.message)).getText().toString());

        // The same two inputs under profile index 0 are accepted, so the three-input minimum holds
        // only for the other profiles.
        open(0x21_00L);
        pressOk();
        assertEquals(List.of(0x21_00L), reported);
    }

    @Test
    public void holdsAtMostFourteenElements() {
        // Profile byte 0x01 plus fourteen nibbles of 3 fill all 56 bits above bit 8, which is the
        // most a long holds at four bits per input.
        open(0x3333_3333_3333_3301L);
        assertEquals(14, list.getAdapter().getItemCount());
        dialog.findViewById(R.id.add_element).performClick();
        idle();
        // The add menu is not opened; only a toast is shown.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("Cannot add more than 14 elements", ShadowToast.getTextOfLatestToast());
    }
}
