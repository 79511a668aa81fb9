/*
 * Lets the user opt in to or out of SHFW testing through one toggle button, with the stored
 * enrollment state kept by ShfwHelper. The launching intent says whether SHFW is in use and
 * whether this model is eligible. onCreate reads these flags, wires the button to
 * toggleEnrollment, and calls updateButtonState, which reloads the stored state and sets the
 * button label and agreement checkbox to match. Opting in needs eligibility and a ticked checkbox,
 * and opting out is refused while SHFW is in use. Dialogs go through showDialog, which reuses one
 * dialog field.
 */
package sh.cfw.utility;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class EnrollActivity extends AppCompatActivity {

    /**
     * Both intent flags default to false when no extras are passed, so such a launch can never opt
     * in. enrolled is only a copy of ShfwHelper's stored value, refreshed by updateButtonState.
     */
    boolean usingShfw = false, eligibleShfw = false, enrolled = false;
    ShfwHelper shfwHelper = new ShfwHelper(this, this);
    Button enrollButton;

    private AlertDialog dialog;

    /**
     * Builds and shows a dialog only when none is held, so a call made while a dialog is held does
     * nothing. Callers set dialog to null first to force a new one.
     */
    private void showDialog(String title, String message, boolean cancelable) {
        if(dialog == null) {
            dialog = new MaterialAlertDialogBuilder(this).create();
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            dialog.show();
            ((TextView)dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            // The message view exists only after show(), which is why centering happens here. The
            // title view is looked up by the framework's "alertTitle" id name and is left as is
            // when it is not found.
            @SuppressLint("DiscouragedApi") @IdRes
            int titleId = getResources().getIdentifier("alertTitle", "id", "android");
            TextView resultTitle= (TextView) dialog.findViewById(titleId);
            if(resultTitle != null) {
                resultTitle.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Each call flips the stored enrollment if the rules allow it and then refreshes the button.
     * Every refusal returns early, leaving the stored state and button untouched.
     */
    void toggleEnrollment() {
        if (!enrolled) {
            // Not enrolled, enroll user!
            if (!eligibleShfw) {
                shfwHelper.showMessage("This model is not eligible for SHFW yet! " +
                        "Please check back later.", true);
                return;
            }

            // Check if criteria is met
            if (!((CheckBox)findViewById(R.id.shfwagreed)).isChecked()) {
                shfwHelper.showMessage("You must read & agree first.", true);
                return;
            }

            // Enrollment is saved first. The dialog field is then cleared so showDialog builds a
            // new thanks dialog even if another was shown earlier.
            shfwHelper.setShfwEnrolled(true);
            dialog = null;
            showDialog("Thanks for enrolling!", "Thanks for trying out our new firmware!" +
                        " You can now install it from the Load custom menu. Make sure to configure" +
                        " it afterwards at the bottom of the app.", true);
        } else {
            // Opt out!
            if (usingShfw) {
                // Opt-out is blocked while SHFW is in use, as reported by the launching intent,
                // and nothing is saved.
                dialog = null;
                showDialog("Cannot opt-out", "Please remove SHFW before opting out of the program! " +
                        "Use the Load original > DRV menu on the app's main screen.", true);
                return;
            }

            shfwHelper.setShfwEnrolled(false);
        }

        updateButtonState();
    }

    void updateButtonState() {
        // When enrolled, the checkbox is forced ticked and locked. When not enrolled, it is
        // cleared and unlocked, so the user must tick it again before re-enrolling.
        enrolled = shfwHelper.isShfwEnrolled();
        if (enrolled) {
            enrollButton.setText("Opt-Out");
            ((CheckBox)findViewById(R.id.shfwagreed)).setChecked(true);
            findViewById(R.id.shfwagreed).setEnabled(false);
        } else {
            enrollButton.setText("Opt-In");
            ((CheckBox)findViewById(R.id.shfwagreed)).setChecked(false);
            findViewById(R.id.shfwagreed).setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_enroll);
        setSupportActionBar(findViewById(R.id.toolbar_enroll));

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Enroll in testing");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            usingShfw = b.getBoolean("usingSHFW");
            eligibleShfw = b.getBoolean("eligibleSHFW");
        }

        enrollButton = findViewById(R.id.shfwenroll);
        enrollButton.setOnClickListener(v -> {
            toggleEnrollment();
        });

        // Runs once at start so the label and checkbox show the stored state before any tap.
        updateButtonState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
