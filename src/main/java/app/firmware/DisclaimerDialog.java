/*
 * Shows a blocking disclaimer at construction unless a stored flag says it was already accepted.
 * The agree button stays disabled through a 60-second countdown shown in its label. Agreeing
 * stores the flag. Quitting closes the app's activities and leaves the flag unset, so the
 * disclaimer returns on the next launch.
 */
package app.firmware;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.CountDownTimer;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.AlertDialogBuilder;
import app.util.BitUtils;

import sh.cfw.utility.R;

public class DisclaimerDialog {
    Context context;
    Activity activity;
    BitUtils messenger;
    
    public DisclaimerDialog(Activity activity, Context context) {
        this.context = context;
        this.activity = activity;
        this.messenger = new BitUtils(activity, context);
        
        // Constructing the object is enough to show the dialog; no separate call is needed.
        if (!isAccepted()) {
            showDisclaimer();
        }
    }
    
    private void markAccepted() {
        // Stored under key accepted_new in the disclaimer preferences; apply writes in the
        // background.
        SharedPreferences prefs = context.getSharedPreferences("disclaimer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("accepted_new", true);
        editor.apply();
    }

    private boolean isAccepted() {
        SharedPreferences prefs = context.getSharedPreferences("disclaimer", Context.MODE_PRIVATE);
        return prefs.getBoolean("accepted_new", false);
    }
    
    private void onQuitClicked(DialogInterface dialog, int which) {
        activity.finishAffinity();
    }
    
    private void onAgreeClicked(DialogInterface dialog, int which) {
        markAccepted();
    }
    
    private void showDisclaimer() {
        // The link depends on which package installed the app. It fills the placeholder in the
        // disclaimer string, which is then rendered as HTML.
        String link = isPlayStoreInstall(context) ? "https://app.example/gplay" : "https://app.example/";

        // Not cancelable, so back or an outside tap cannot dismiss it without a choice.
        final AlertDialog dialog = new AlertDialogBuilder(context)
        .setBackground(context.getResources()
                .getDrawable(R.drawable.alert_dialog_bg))
        .setTitle(context.getResources().getString(R.string.disclaimer_title))
        .setMessage(android.text.Html.fromHtml(String.format(context.getResources().getString(R.string.disclaimer_content), link)))
        .setCancelable(false)
        .setNegativeButton(
            context.getResources().getString(R.string.disclaimer_quit), 
            this::onQuitClicked
        ).create();
        
        dialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            context.getResources().getString(R.string.disclaimer_agree),
            this::onAgreeClicked
        );
        
        // Buttons exist only once the dialog is shown, so disabling and relabelling must come
        // after show.
        dialog.show();
        
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.disclaimer_agree) + " (60)", 
            this::onAgreeClicked
        );
        
        dialog.getButton(
            AlertDialog.BUTTON_POSITIVE
        ).setEnabled(false);
        
        // the agree button is enabled only after 60 seconds
        CountDownTimer countdownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks arrive every second, and integer division labels 59,400 ms remaining as
                // 59.
                dialog.getButton(
                    AlertDialog.BUTTON_POSITIVE
                ).setText(context.getResources().getString(R.string.disclaimer_agree) + " ("+ millisUntilFinished/1000 + ")");
            }

            @Override
            public void onFinish() {
                // The count is removed from the label and the button enabled, so onAgreeClicked
                // can only run once the minute has passed.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(context.getResources().getString(R.string.disclaimer_agree));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        };
        
        countdownTimer.start();
    }

    private boolean isPlayStoreInstall(Context context) {
        // True only when an installer is recorded and it is one of these two package names; a null
        // installer name gives false.
        final List<String> installerWhitelist = new ArrayList<>(Arrays.asList(
            "com.android.vending", "com.google.android.feedback")); // whitelisted package names
        
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installerPackageName != null && installerWhitelist.contains(installerPackageName);
    }
}
