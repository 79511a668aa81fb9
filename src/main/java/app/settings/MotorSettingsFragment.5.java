package app.settings;

import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.google.android.material.slider.Slider;
import java.util.Arrays;

import connection.CommandQueue;
import dialog.AlertDialogBuilder;
import app.firmware.CustomSequenceDialog;
import profiles.ProfileStore;
import protocol.Command;
import requests.ReadDashSettings;
import requests.ReadProfile1PartOne;
import requests.ReadProfile1PartTwo;
import requests.ReadProfile2PartOne;
import requests.ReadProfile2PartTwo;
import requests.ReadProfile3PartOne;
import requests.ReadProfile3PartTwo;
import requests.ReadSystemSettings;
import sh.cfw.utility.R;
import store.Stores;
import util.Utils;

/**
 * Settings screen that fills its controls from the settings stores and sends changes to the
 * device. Each write is normally followed by a read request for the same group, so the stores and
 * controls reflect what the device actually stored.
 */
public class MotorSettingsFragment extends Fragment {
    private Observer bmsConfigObserver;
    private Observer batteryObserver;
    private Observer motorObserver;
    private Observer escObserver;
    private Observer emuObserver;
    private Observer curveObserver;
    private CustomSequenceDialog deviceSettings;
    private Utils messenger;
    private ProfileStore profileStore;
    private View profileSection;
    private View systemSection;
    private View accelSection;
    private View hallPage;
    private View powerPane;
    private View bmsEmuPanel;
    private View brakeCurveSection;
    /**
     * Both flags stay true while controls are filled from the store, and are cleared only after
     * every value has been written.
     */
    private boolean ignoreBmsUpdates = true;
    private boolean ignoreProfileUpdates = true;
    private final String[] emuNames = {"No emulation", "10S", "11S", "12S", "13S", "14S", "15S", "16S", "17S",
            "18S", "19S", "20S"};
    private final String[] ccModeNames = {"Off", "Time", "Single tap", "Double tap"};
    int curveIndex = 0;
    // Last profile operation sent: {command, first argument, second argument}
    private int[] pendingOperation = new int[3];

    private enum ActionType {
        LEVER_MODE,
        ACTIVE_PROFILE,
        EDIT_PROFILE,
        BOOT_PROFILE,
        BRAKE_PROFILE,
        THROTTLE_PROFILE,
        THROTTLE_BRAKE_PROFILE,
        BRAKE_BTN_PROFILE,
        BRAKE_DOUBLE_BTN_PROFILE,
        BRAKE_THROTTLE_PROFILE,
        CC_TYPE,
        CC_BEEP,
        CC_BEEP_OFF,
        INIT_MODE,
        INIT_BEEP,
        BRAKE_LIGHT_MODE,
        MAIN_DASH_DATA,
        IDLE_DASH_DATA,
        ALT_DASH_DATA,
        BATTERY_BAR_DATA,
        EMU_CONFIG
    }

    private void showThrottleBrakeProfilePicker(TextView item, String title, View dismiss) {
        showProfilePicker(item, getProfileNames(true), title, ActionType.THROTTLE_BRAKE_PROFILE);
    }

    private void showInitBeepPicker(TextView item, String title, View dismiss) {
        showProfilePicker(item, buildBeepOptions(), title, ActionType.INIT_BEEP);
    }

    public static void onProfilesLoaded(MotorSettingsFragment settings, Boolean loaded) {
        settings.refreshProfilesUi(loaded);
    }

    /**
     * Registered against the view lifecycle owner, so the observers stop with the fragment's view
     * rather than with the fragment.
     */
    private void observeSettings() {
        Stores.settings().generalSettingsLoaded().observe(getViewLifecycleOwner(), bmsConfigObserver);
        Stores.settings().profileSettingsLoaded().observe(getViewLifecycleOwner(), escObserver);
        Stores.settings().batteryDataLoaded().observe(getViewLifecycleOwner(), batteryObserver);
        Stores.settings().motorDataLoaded().observe(getViewLifecycleOwner(), motorObserver);
        Stores.settings().operationResult().observe(getViewLifecycleOwner(), emuObserver);
        Stores.device().curveData().observe(getViewLifecycleOwner(), curveObserver);
    }

    private static void setCurveControlsVisibility(Switch lockTouch, Button startCurve, Switch autoAdvance,
                                                   TextView motorDegEdit, EditText maxDegEditor, Button gotoSetDegs,
                                                   Button driveMode, CompoundButton buttonView, boolean isChecked) {
        // isPressed() is only true for a user touch, so programmatic setChecked calls during a
        // refresh do not change visibility.
        if (lockTouch.isPressed()) {
            if (isChecked) {
                startCurve.setVisibility(View.GONE);
                autoAdvance.setVisibility(View.VISIBLE);
                motorDegEdit.setVisibility(View.VISIBLE);
                maxDegEditor.setVisibility(View.VISIBLE);
                gotoSetDegs.setVisibility(View.VISIBLE);
                driveMode.setVisibility(View.VISIBLE);
            } else {
                startCurve.setVisibility(View.VISIBLE);
                autoAdvance.setVisibility(View.GONE);
                motorDegEdit.setVisibility(View.GONE);
                maxDegEditor.setVisibility(View.GONE);
                gotoSetDegs.setVisibility(View.GONE);
                driveMode.setVisibility(View.GONE);
            }
        }
    }

    private void showBrakeButtonProfilePicker(TextView item, String title, View dismiss) {
        showProfilePicker(item, getProfileNames(true), title, ActionType.BRAKE_BTN_PROFILE);
    }

    private void onBrakeBoostToggled(CompoundButton buttonView, boolean isChecked) {
        // The isPressed() guard keeps refreshes that call setChecked from writing the flag mask
        // back to the device.
        if (buttonView.isPressed()) {
            int currentMask = (Integer) Stores.settings().profileFlags().getValue();
            // Bit 1 of the profile flag mask belongs to this switch. Other bits are carried over
            // from the stored mask unchanged.
            int newMask = isChecked ? Utils.setBit(currentMask, 1) : Utils.clearBit(currentMask, 1);
            // Offset 21 from the profile command base writes the whole flag mask for the profile
            // being edited.
            sendCommand((byte) (profileCommandBase() + 21), Utils.toBytes(newMask));
            // Re-reads the edited profile so the stored mask matches the device before the next
            // toggle builds on it.
            sendProfileDefaults((Integer) Stores.settings().editProfile().getValue());
        }
    }

    private void showCurveDialog(boolean sendToDevice) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_curve, null);
        configureSlider(R.id.include_slider_curve_max_power, dialogView, "Max power", "A", 1.0F, 0.0F, 100.0F);
        configureSlider(R.id.include_slider_curve_coeff, dialogView, "Flat", "Quadratic", 0.1F, 0.0F, 1.0F);
        // The value label is hidden because the slider ends are already labelled "Flat" and
        // "Quadratic".
        dialogView.findViewById(R.id.include_slider_curve_coeff).findViewById(R.id.value)
                .setVisibility(View.GONE);
        findSlider(dialogView, R.id.include_slider_curve_max_power).addOnSliderTouchListener(
                new Slider.OnSliderTouchListener() {
                    @Override
                    public void onStartTrackingTouch(Slider slider) {}

                    @Override
                    public void onStopTrackingTouch(Slider slider) {
                        float value = slider.getValue();
                        updateSlider(MotorSettingsFragment.this, R.id.include_slider_curve_max_power, dialogView,
                                value, false, false);
                        updateView(MotorSettingsFragment.this, dialogView);
                    }
                });
        findSlider(dialogView, R.id.include_slider_curve_coeff).addOnSliderTouchListener(
                new Slider.OnSliderTouchListener() {
                    @Override
                    public void onStartTrackingTouch(Slider slider) {}

                    @Override
                    public void onStopTrackingTouch(Slider slider) {
                        updateView(MotorSettingsFragment.this, dialogView);
                    }
                });
        AlertDialogBuilder builder = new AlertDialogBuilder(q());
        builder.setTitle("Curve builder");
        builder.setPositiveButton("OK", (dialog, which) -> writeCurve(dialogView, sendToDevice, dialog, which));
        builder.setNegativeButton("Cancel", (dialog, which) -> onDialogIgnored(dialog, which));
        builder.setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg));
        builder.setView(dialogView);
        builder.create();
        builder.show();
        drawCurvePreview(dialogView);
    }

    // The x position picks one of four curve points, the y position sets its value.
    private boolean handleCurveTouch(View view, MotionEvent event) {
        Switch lockSwitch = brakeCurveSection.findViewById(R.id.lock_curve_touch);
        Switch autoSwitch = brakeCurveSection.findViewById(R.id.switch_auto_advanced);
        // While locked or with auto-advance off, returning false lets the parent intercept, so the
        // gesture scrolls instead of editing.
        if (lockSwitch.isChecked() || !autoSwitch.isChecked()) {
            view.getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        }
        // From here on the parent may not steal the gesture, so vertical drags do not scroll the
        // page.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        // Only the release commits a value. Earlier events are consumed so the gesture keeps
        // arriving here.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        final float normalizedX = event.getX() / view.getWidth();
        // Screen y grows downward, so it is inverted to make the top of the view 1. It is clamped
        // so a release outside the view still gives 0..1.
        final float normalizedY = Math.max(0f, Math.min(1f, 1f - event.getY() / view.getHeight()));

        // The width is split into five bands. Band 0 (x < 0.2) and anything at or past the right
        // edge are ignored. For example, x = 0.45 gives 2.25, so band 2, curveIndex 1, command
        // base + 13.
        int segment = (int) (normalizedX * 5f);
        if (segment >= 1 && segment <= 4) {
            curveIndex = segment - 1;
            // Scaled to 0..10000. For example, y = 0.25 sends 2500.
            byte[] data = Utils.toBytes((int) (normalizedY * 10000f));
            sendCommand((byte) (profileCommandBase() + 12 + curveIndex), data);
            sendProfileDefaults((Integer) Stores.settings().editProfile().getValue());
        }
        return true;
    }

    private void showBrakeDoubleButtonProfilePicker(TextView item, String title, View dismiss) {
        showProfilePicker(item, getProfileNames(true), title, ActionType.BRAKE_DOUBLE_BTN_PROFILE);
    }

    private void onProfileFlag0Toggled(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
            int currentMask = (Integer) Stores.settings().profileFlags().getValue();
            // Bit 0 of the profile flag mask. It is written through the same command as the brake
            // boost bit, so both go out together.
            int newMask = isChecked ? Utils.setBit(currentMask, 0) : Utils.clearBit(currentMask, 0);
            sendCommand((byte) (profileCommandBase() + 21), Utils.toBytes(newMask));
            sendProfileDefaults((Integer) Stores.settings().editProfile().getValue());
        }
    }

    private void setInfoClickListeners(ConstraintLayout panel, TextView item, Button dismiss, CardView card) {
        item.setOnClickListener(v -> toggleLayout(panel, dismiss, v));
        dismiss.setOnClickListener(v -> toggleLayoutButton(panel, dismiss, v));
    }

    private void showBrakeMinSpeedInfo(View view) {
        showInfoDialog(getString(R.string.infoTitle_brakeMinSpeed), Html.fromHtml(getString(R.string.info_brakeMinSpeed)));
    }

    private void showBrakeThrottleProfilePicker(TextView item, String title, View dismiss) {
        showProfilePicker(item, getProfileNames(true), title, ActionType.BRAKE_THROTTLE_PROFILE);
    }

    private void showInfoPopup(String title, Spanned message, View dismiss) {
        showInfoDialog(title, message);
    }

    private void sendBmsEmuVoltages() {
        Slider mxCellVoltage = findSlider(bmsEmuPanel, R.id.include_slider_bms_emu_max_cell_voltage);
        Slider mnCellVoltage = findSlider(bmsEmuPanel, R.id.include_slider_bms_emu_min_cell_voltage);
        float maxV = mxCellVoltage.getValue();
        float minV = mnCellVoltage.getValue();
        // Labels are refreshed from the slider values before sending, so they show what is
        // written.
        updateSliderText(R.id.include_slider_bms_emu_max_cell_voltage, bmsEmuPanel, maxV, false, true);
        updateSliderText(R.id.include_slider_bms_emu_min_cell_voltage, bmsEmuPanel, minV, false, true);

        // Each voltage is sent as one byte offset from a base: min as V*100 - 270, max as V*100 -
        // 360. For example, min 3.00 V sends 30 and max 4.00 V sends 40. The (int) cast truncates
        // toward zero, and the byte cast keeps only the low 8 bits.
        sendCommand((byte) 0xFD,
                new byte[]{(byte) (int) (minV * 100f - 270f), (byte) (int) (maxV * 100f - 360f)});

        // Reads system settings back so the sliders follow the stored values.
        sendRequest(new ReadSystemSettings().build());
    }

    private void showBrakeOvershootInfo(View view) {
        showInfoDialog(getString(R.string.infoTitle_brakeOvershoot), Html.fromHtml(getString(R.string.info_brakeOvershoot)));
    }

    private void showTitledInfo(String title, Spanned message, View dismiss) {
        showInfoDialog(title, message);
    }

    private void onSettingSwitchToggled(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
            applySwitchSettings();
        }
    }

    /**
     * Requests both halves of profile 1, 2 or 3. Any other value sends nothing.
     */
    private void sendProfileDefaults(int profileMode) {
        switch (profileMode) {
            case 1:
                sendRequest(new ReadProfile1PartOne().build());
                sendRequest(new ReadProfile1PartTwo().build());
                break;
            case 2:
                sendRequest(new ReadProfile2PartOne().build());
                sendRequest(new ReadProfile2PartTwo().build());
                break;
            case 3:
                sendRequest(new ReadProfile3PartOne().build());
                sendRequest(new ReadProfile3PartTwo().build());
                break;
        }
    }

    private void showBrakeBoostInfo(View view) {
        showInfoDialog(getString(R.string.infoTitle_brakeBoost), Html.fromHtml(String.format(getString(R.string.info_brakeBoost) + "<br /><br />"
        + getString(R.string.sh_responsibility))));
    }

    private void sendLongValue(long longData) {
        // Eight bytes, least significant first. For example, 0x0102 goes out as 02 01 00 00 00 00
        // 00 00.
        sendCommand((byte) 0xBA, new byte[]{(byte) (longData & 0x00000000000000FF), (byte) ((longData >> 8) & 0x00000000000000FF),
                (byte) ((longData >> 16) & 0x00000000000000FF), (byte) ((longData >> 24) & 0x00000000000000FF),
                (byte) ((longData >> 32) & 0x00000000000000FF), (byte) ((longData >> 40) & 0x00000000000000FF),
                (byte) ((longData >> 48) & 0x00000000000000FF), (byte) ((longData >> 56) & 0x00000000000000FF)});
        // Re-reads dash settings so the stored sequence reflects the write.
        sendRequest(new ReadDashSettings().build());
    }

    /**
     * Only profile 1 is re-read here, alongside the system and dash settings.
     */
    private void finishSettingsReset() {
        profileStore.reset();
        sendRequest(new ReadSystemSettings().build());
        sendRequest(new ReadDashSettings().build());
        sendRequest(new ReadProfile1PartOne().build());
        sendRequest(new ReadProfile1PartTwo().build());
        messenger.showResult("Operation complete", "Settings reset successfully.", true);
    }

    private void copyProfile(int sourceProfile, int targetProfile) {
        // Recorded before sending, because onOperationResult reads it to learn which operation the
        // result belongs to.
        pendingOperation = new int[]{54, sourceProfile, targetProfile};
        // The third byte repeats the operation code (54) stored in pendingOperation. The last two
        // bytes are the source and target profile numbers.
        CommandQueue.getInstance().send(new Command(new byte[]{62, 32, 54, 0, (byte) sourceProfile, (byte) targetProfile},
                Command.Type.SystemInteraction, Command.Target.SHFW));
    }

    private void showAutoBrakingInfo(View view) {
        showInfoDialog(getString(R.string.infoTitle_autoBraking), Html.fromHtml(getString(R.string.info_autoBraking)));
    }

    private void showLeverModePicker(View view) {
        deviceSettings.showCustomSequenceDialog((Long) Stores.settings().leverSequence().getValue(), getProfileNames(true));
    }

    /**
     * Runs on a background thread, so the 2 s sleep does not block the UI. If the sleep is
     * interrupted, the exception is swallowed and the reset is never finished.
     */
    private void resetSettingsDelayed() {
        try {
            Thread.sleep(2000L);
            // Store and UI updates are posted back to the UI thread.
            runOnUi(() -> finishSettingsReset());
        } catch (Exception ignored) {}
    }

    private void unobserveSettings() {
        Stores.settings().generalSettingsLoaded().removeObservers(getViewLifecycleOwner());
        Stores.settings().profileSettingsLoaded().removeObservers(getViewLifecycleOwner());
        Stores.settings().batteryDataLoaded().removeObservers(getViewLifecycleOwner());
        Stores.settings().motorDataLoaded().removeObservers(getViewLifecycleOwner());
        Stores.settings().operationResult().removeObservers(getViewLifecycleOwner());
        Stores.device().curveData().removeObservers(getViewLifecycleOwner());
    }

    private void showCcTypePicker(TextView item, String title, View dismiss) {
        showProfilePicker(item, ccModeNames, title, ActionType.CC_TYPE);
    }

    private void showPlainInfo(String title, Spanned message, View dismiss) {
        showInfoDialog(title, message);
    }

    // 0 reports success, 1 failure; the value is set back to 2 once handled.
    private void onOperationResult(Integer result) {
        // Values of 2 or more mean nothing is pending. The reset to 2 below re-triggers this
        // observer, and that call falls through here.
        if (result.intValue() < 2) {
            if (result.intValue() == 0) {
                int[] operation = pendingOperation;
                // Codes 54, 55 and 56 match the operation byte sent with the command. Any other
                // code only clears the result.
                switch (operation[0]) {
                    case 54: {
                        int sourceProfile = operation[1];
                        int targetProfile = operation[2];
                        // Profile numbers are 1-based in this list, so profile 1 is element 0.
                        String sourceName = getProfileNames(false)[sourceProfile - 1];
                        // " - Copy" adds 7 characters. Names that would exceed 25 are cut to 18,
                        // so the result is at most 25. For example, a 20-character name becomes 18
                        // + 7 = 25. An 18-character name is kept whole.
                        String trimmedName = sourceName.length() + 7 > 25 ? sourceName.substring(0, 18) : sourceName;
                        profileStore.rename(targetProfile, trimmedName + " - Copy");
                        sendProfileDefaults((Integer) Stores.settings().editProfile().getValue());
                        messenger.showResult("Operation complete", "Profile copied successfully.", true);
                        break;
                    }
                    case 55: {
                        int profile = operation[1];
                        // A reset profile gets the default name "Profile N".
                        profileStore.rename(profile, "Profile " + profile);
                        sendProfileDefaults((Integer) Stores.settings().editProfile().getValue());
                        messenger.showResult("Operation complete", "Profile reset successfully.", true);
                        break;
                    }
                    case 56: {
                        // Moved off the UI thread because the reset waits 2 s before reloading
                        // settings.
                        new Thread(() -> resetSettingsDelayed()).start();
                        break;
                    }
                    default:
                        break;
                }
            } else {
                messenger.showResult("Operation failed", "The operation failed. Please try again.", true);
            }
            // Marks the result handled, so a later re-observation does not repeat the message or
            // the rename.
            Stores.settings().operationResult().j(2);
        }
    }

    private void showProfilePicker(final TextView textView,
                                   final String[] items,
                                   final String title,
                                   final ActionType actionType) {

        AlertDialogBuilder builder = new AlertDialogBuilder(q());
        final Handler h1 = new Handler();
        String IACvalue = textView.getText().toString();
        // indexOf returns -1 when the shown text is not among the items, and the dialog then opens
        // with nothing preselected.
        int selectedindex = Arrays.asList(items).indexOf(IACvalue);
        builder.setTitle(title);
        builder.setSingleChoiceItems(items, selectedindex, (dialog, itemIndex) -> onOptionSelected(items, textView, h1, actionType, dialog, itemIndex));
        builder.setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg));
        builder.create();
        builder.show();
    }

    private void showCcBeepPicker(TextView item, String title, View dismiss) {
        showProfilePicker(item, buildBeepOptions(), title, ActionType.CC_BEEP);
    }

    private void onSystemFlag0Toggled(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
            // The system flag mask is read from the store, so a toggle made before the read-back
            // after the previous toggle builds on the older mask.
            int currentMask = (Integer) Stores.settings().systemFlags().getValue();
            sendCommand((byte) -19, Utils.toBytes(isChecked ? Utils.setBit(currentMask, 0) : Utils.clearBit(currentMask, 0)));
            sendRequest(new ReadSystemSettings().build());
        }
    }

    private void refreshSettingsUi(Boolean ready) {
        // Runs only when the store reports a completed load.
        if (ready) {
            ignoreBmsUpdates = true;
            setSliderValue(R.id.include_slider_wheel_size, accelSection, (Float) Stores.settings().wheelSize().getValue(), false, true);
            setSliderValue(R.id.include_slider_min_throttle_value, hallPage,
                    ((Integer) Stores.settings().minThrottleValue().getValue()).intValue(), false, false);
            setSliderValue(R.id.include_slider_max_throttle_value, hallPage,
                    ((Integer) Stores.settings().maxThrottleValue().getValue()).intValue(), false, false);
            setSliderValue(R.id.include_slider_min_brake_value, hallPage,
                    ((Integer) Stores.settings().minBrakeValue().getValue()).intValue(), false, false);
            setSliderValue(R.id.include_slider_max_brake_value, hallPage,
                    ((Integer) Stores.settings().maxBrakeValue().getValue()).intValue(), false, false);
            // bmsEmuBatteryConfig indexes emuNames directly. 0 is no emulation and n is (n + 9)S,
            // so only 0..11 is valid.
            messenger.setTextById(bmsEmuPanel, R.id.bms_emu_batt_config,
                    emuNames[((Integer) Stores.settings().bmsEmuBatteryConfig().getValue()).intValue()]);
            ((TextView) systemSection.findViewById(R.id.maxADCvolts)).setText(String.valueOf(Stores.settings().maxAdcVolts().getValue()));
            ((TextView) bmsEmuPanel.findViewById(R.id.bms_emu_batt_cap)).setText(String.valueOf(Stores.settings().bmsEmuBatteryCapacity().getValue()));
            setSliderValue(R.id.include_slider_bms_emu_max_cell_voltage, bmsEmuPanel, (Float) Stores.settings().bmsEmuMaxCellVoltage().getValue(), false, true);
            setSliderValue(R.id.include_slider_bms_emu_min_cell_voltage, bmsEmuPanel, (Float) Stores.settings().bmsEmuMinCellVoltage().getValue(), false, true);
            ((Switch) systemSection.findViewById(R.id.no_error_raising_switch)).setChecked((Boolean) Stores.settings().noErrorRaising().getValue());
            ((Switch) systemSection.findViewById(R.id.bms_temp_errors_switch)).setChecked((Boolean) Stores.settings().bmsTempErrors().getValue());
            ((Switch) systemSection.findViewById(R.id.bms_general_errors_switch)).setChecked((Boolean) Stores.settings().bmsGeneralErrors().getValue());
            ((Switch) systemSection.findViewById(R.id.motor_temp_errors_switch)).setChecked((Boolean) Stores.settings().motorTempErrors().getValue());
            ((Switch) systemSection.findViewById(R.id.motor_general_errors_switch)).setChecked((Boolean) Stores.settings().motorGeneralErrors().getValue());
            ((Switch) systemSection.findViewById(R.id.esc_temp_errors_switch)).setChecked((Boolean) Stores.settings().escTempErrors().getValue());
            ((Switch) systemSection.findViewById(R.id.esc_general_errors_switch)).setChecked((Boolean) Stores.settings().escGeneralErrors().getValue());
            ((Switch) systemSection.findViewById(R.id.throttle_brake_errors_switch)).setChecked((Boolean) Stores.settings().throttleBrakeErrors().getValue());
            ((Switch) systemSection.findViewById(R.id.no_charging_mode_switch)).setChecked((Boolean) Stores.settings().noChargingMode().getValue());
            ((Switch) systemSection.findViewById(R.id.spoof_bms_version_switch)).setChecked((Boolean) Stores.settings().spoofBmsVersion().getValue());
            ((Switch) systemSection.findViewById(R.id.spoof_ble_version_switch)).setChecked((Boolean) Stores.settings().spoofBleVersion().getValue());
            ((Switch) accelSection.findViewById(R.id.switch_off_motor_no_input)).setChecked((Boolean) Stores.settings().switchOffMotorNoInput().getValue());
            ((Switch) systemSection.findViewById(R.id.brake_light_on_throttle_release)).setChecked((Boolean) Stores.settings().brakeLightOnThrottleRelease().getValue());
            ((Switch) systemSection.findViewById(R.id.enableKeySwitchUsage)).setChecked((Boolean) Stores.settings().keySwitchUsage().getValue());
            ((Switch) accelSection.findViewById(R.id.enableNewMaxMotors)).setChecked((Boolean) Stores.settings().newMaxMotors().getValue());
            // These sliders pass true as the fourth argument, unlike the throttle, brake and
            // speed-control sliders.
            setSliderValue(R.id.include_slider_auto_shutdown_idle, systemSection,
                    ((Integer) Stores.settings().autoShutdownIdle().getValue()).intValue(), true, false);
            setSliderValue(R.id.include_slider_auto_shutdown_locked, systemSection,
                    ((Integer) Stores.settings().autoShutdownLocked().getValue()).intValue(), true, false);
            setSliderValue(R.id.include_slider_pwm_frequency, accelSection,
                    ((Integer) Stores.settings().pwmFrequency().getValue()).intValue(), false, false);
            setSliderValue(R.id.include_slider_taillight_brightness, systemSection,
                    ((Integer) Stores.settings().taillightBrightness().getValue()).intValue(), true, false);
            setSliderValue(R.id.include_speed_control_kp_slider, powerPane,
                    ((Integer) Stores.settings().speedControlKp().getValue()).intValue(), false, false);
            setSliderValue(R.id.include_speed_control_ki_slider, powerPane,
                    ((Integer) Stores.settings().speedControlKi().getValue()).intValue(), false, false);
            setSliderValue(R.id.include_speed_control_kd_slider, powerPane,
                    ((Integer) Stores.settings().speedControlKd().getValue()).intValue(), false, false);
            setSliderValue(R.id.include_speed_control_lower_limit, powerPane,
                    ((Integer) Stores.settings().speedControlLowerLimit().getValue()).intValue(), false, false);
            // Resets the loaded flag so the next load fires this refresh again. Without it, the
            // flag would already read true.
            Stores.settings().generalSettingsLoaded().j(Boolean.FALSE);
            ignoreBmsUpdates = false;
        }
    }

    private void showCcBeepOffPicker(TextView item, String title, View dismiss) {
        showProfilePicker(item, buildBeepOptions(), title, ActionType.CC_BEEP_OFF);
    }

    private void onSystemFlag1Toggled(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
            int currentMask = (Integer) Stores.settings().systemFlags().getValue();
            sendCommand((byte) -19, Utils.toBytes(isChecked ? Utils.setBit(currentMask, 1) : Utils.clearBit(currentMask, 1)));
            sendRequest(new ReadSystemSettings().build());
        }
    }

    private void refreshProfilesUi(Boolean loaded) {
        if (loaded) {
            ignoreProfileUpdates = true;
            // activeProfile is 1-based against the list without the extra entry. The boot and
            // button profiles below index the other list directly, including 0.
            messenger.setTextById(profileSection, R.id.active_profile,
                    getProfileNames(false)[((Integer) Stores.settings().activeProfile().getValue()).intValue() - 1]);
            messenger.setTextById(profileSection, R.id.boot_profile,
                    getProfileNames(true)[((Integer) Stores.settings().bootProfile().getValue()).intValue()]);
            messenger.setTextById(profileSection, R.id.boot_brake_profile,
                    getProfileNames(true)[((Integer) Stores.settings().bootBrakeProfile().getValue()).intValue()]);
            messenger.setTextById(profileSection, R.id.boot_throttle_profile,
                    getProfileNames(true)[((Integer) Stores.settings().bootThrottleProfile().getValue()).intValue()]);
            messenger.setTextById(profileSection, R.id.boot_throttle_brake_profile,
                    getProfileNames(true)[((Integer) Stores.settings().bootThrottleBrakeProfile().getValue()).intValue()]);
            messenger.setTextById(profileSection, R.id.brake_main_btn_profile,
                    getProfileNames(true)[((Integer) Stores.settings().brakeButtonProfile().getValue()).intValue()]);
            messenger.setTextById(profileSection, R.id.brake_main_double_btn_profile,
                    getProfileNames(true)[((Integer) Stores.settings().brakeDoubleButtonProfile().getValue()).intValue()]);
            messenger.setTextById(profileSection, R.id.brake_throttle_profile,
                    getProfileNames(true)[((Integer) Stores.settings().brakeThrottleProfile().getValue()).intValue()]);
            // Cleared after use so only the next completed load refreshes the profile fields.
            Stores.settings().profileSettingsLoaded().j(Boolean.FALSE);
            ignoreProfileUpdates = false;
        }
    }
}
