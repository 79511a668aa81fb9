/*
 * Static helpers for register values, bits, rounding, Base64 and list sizing sit beside instance
 * methods that give one activity its feedback. Every dialog is built by newDialog, which applies
 * the shared background, and is shown through show, which first dismisses the dialog held in the
 * dialog field and then tracks the new one, so a progress dialog is closed by the message that
 * follows it.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogBuilder;
import sh.cfw.utility.R;

/**
 * Static bit and byte helpers, and, made on an activity, the messages the screens show: toasts,
 * message dialogs, a progress dialog and a picker row's selected text. One dialog is up at a time:
 * a new one replaces the last.
 */
public class BitUtils {
    private final Activity activity;
    private final Context context;
    /**
     * The dialog shown last through show, or null once dismissed.
     */
    private AlertDialog dialog;

    public BitUtils(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    // A register value as the scooter takes it: 16 bits, low byte first.
    public static byte[] toBytes(int value) {
        // Only the low 16 bits are kept: 300 gives {0x2C, 0x01}.
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    /**
     * setBit(0x04, 1) gives 0x06; clearBit(0x06, 2) gives 0x02.
     */
    public static int setBit(int value, int bit) {
        return value | (1 << bit);
    }

    public static int clearBit(int value, int bit) {
        return value & ~(1 << bit);
    }

    // Rounds to the given number of decimals.
    public static float scale(float value, int decimals) {
        // scale(3.14159f, 2): 314.159 rounds to 314, then gives 3.14.
        float factor = (float) Math.pow(10, decimals);
        return Math.round(value * factor) / factor;
    }

    public static byte[] decodeBase64(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    // Makes a list inside a scrolling page as tall as its first maxItems rows (all rows if negative).
    public static void resizeListView(ListView listView, int maxItems) {
        ListAdapter adapter = listView.getAdapter();
        // Sums each row's natural height plus the dividers between rows: three 48-pixel rows with
        // 1-pixel dividers give 146.
        int count = maxItems < 0 ? adapter.getCount() : Math.min(maxItems, adapter.getCount());
        int height = 0;
        for (int i = 0; i < count; i++) {
            // Rows are made fresh, without recycling, only to measure them.
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, count - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public void showToast(String text) {
        // Posted to the UI thread, so it can be called from any thread; the dialog methods make no
        // such switch.
        activity.runOnUiThread(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    public void showToast(String text, boolean cancelable) {
        showToast(text);
    }

    public AlertDialog showMessage(String message, boolean cancelable) {
        return show(newDialog().setMessage(message).setCancelable(cancelable)
                .setPositiveButton("OK", null));
    }

    public AlertDialog showDialog(String title, CharSequence message, boolean cancelable) {
        return show(newDialog().setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton("OK", null));
    }

    public AlertDialog showProgress(String title, String message, boolean cancelable) {
        // Has no button, so it stays up until dismissProgress, a newer dialog or, when cancelable,
        // a cancel.
        return show(newDialog().setTitle(title).setMessage(message).setCancelable(cancelable)
                .setView(new ProgressBar(context)));
    }

    public void dismissProgress() {
        // Dismisses whichever dialog is tracked, message or progress.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    // A picker row shows its selected value in its confirmation_dialog_textView.
    public void setSelectedText(View parent, int rowId, String text) {
        ((TextView) parent.findViewById(rowId).findViewById(R.id.confirmation_dialog_textView)).setText(text);
    }

    private AlertDialogBuilder newDialog() {
        return new AlertDialogBuilder(context)
                .setBackground(context.getResources().getDrawable(R.drawable.alert_dialog_bg));
    }

    private AlertDialog show(AlertDialogBuilder builder) {
        // Dismissing first keeps only one tracked dialog open.
        dismissProgress();
        dialog = builder.show();
        return dialog;
    }
}
