package app.settings;

import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.slider.Slider;
import java.util.Arrays;
import java.util.List;
import packets.PacketBuilder;
import requests.ProfileRequestBuilder;
import device.DeviceInfo;
import util.BitUtils;
import store.SettingsStore;
import profiles.ProfileList;
import sh.cfw.utility.R;

public class MotorSettingsFragment extends Fragment  {
    private DeviceInfo scooterModel;
    /**
     * Both refresh methods set this to true when data arrives.
     */
    private boolean dialogShown = true;
    private ProfileList commandSender;
    private BitUtils messenger;
    private View rootView;
    private View accelPage;
    private View overmodulationPage;
    private View batteryPage;
    private View dashPage;
    private View initModeView;
    private View cruiseControlView;
    private View fieldWeakeningPage;
    private View adcView;
    private View extraView;
    /**
     * Both refresh methods clear this once the store values have been applied to the views.
     */
    private boolean ignoreProfileUpdates = true;
    /**
     * This stays true until the first data arrives. It gates the one-time dismissal of the
     * progress dialog.
     */
    private boolean dataLoaded = true;
    private final String[] beepOptions = {"None", "Single", "Long", "Double", "Extra long"};
    private final String[] brakeLightModes = {"Default", "Static", "Reversed", "Strobe", "German", "Car"};
    private final String[] ccModeNames = {"Off", "Time", "Single tap", "Double tap"};
    private final String[] initModeNames = {"Drive", "Eco", "Sports", "Last"};
    private final List batteryBarNames = Arrays.asList(new String[]{"Off", "Throttle value", "Brake value", "current (%) of max A",
            "% of speed limit", "Active Profile"});

    // Data options for the main dash display, depending on the model
    private String[] buildMainDataOptions() {
        // When isSpecialModel is true only "Off" is offered, because display features are held
        // back for that model.
        if (this.isSpecialModel()) return new String[]{"Off"};
        // "ESC temperature" sits at position 8, so every later entry is one place further along
        // than in the default list.
        if (this.scooterModel.hasEscTemperature()) return new String[]{"Off", "Speed (km/h)", "Speed (mph)", "Speed (m/s)", "Average speed (km/h)", "Average speed (mph)", "Average speed (m/s)", "Trip mileage (km)", "ESC temperature", "Battery temperature", "Battery level", "System voltage", "Uptime", "CC speed (mph)", "CC speed (km/h)", "Current (A)", "Power (10 W)", "Rem. Mi.(km) BETA"};
        // The g2 list matches the default list and only appends the motor and ESC temperatures at
        // the end, so the shared positions line up.
        if (scooterModel.getModel().equals("g2"))
            return new String[]{"Off", "Speed (km/h)", "Speed (mph)", "Speed (m/s)", "Average speed (km/h)", "Average speed (mph)", "Average speed (m/s)", "Trip mileage (km)", "Battery temperature", "Battery level", "System voltage", "Uptime", "CC speed (mph)", "CC speed (km/h)", "Current (A)", "Power (10 W)", "Rem. Mi.(km) BETA", "Motor temp.", "ESC temp."};
        return new String[]{"Off", "Speed (km/h)", "Speed (mph)", "Speed (m/s)", "Average speed (km/h)", "Average speed (mph)", "Average speed (m/s)", "Trip mileage (km)", "Battery temperature", "Battery level", "System voltage", "Uptime", "CC speed (mph)", "CC speed (km/h)", "Current (A)", "Power (10 W)", "Rem. Mi.(km) BETA"};
    }

    // Toggles bit 9 of the profile flags
    private void onBit9Toggled(CompoundButton compoundButton, boolean z) {
        // isPressed is true only for a user touch, so setChecked calls from refreshAllViews do not
        // send the flag word back to the controller.
        if (compoundButton.isPressed()) {
            // This is a read-modify-write of the whole flag word. The stored value must be
            // current, or the other bits are written back stale.
            int bit = ((Integer)SettingsStore.getInstance().getProfileFlags().e()).intValue();
            int i;
            if (z) {
                i = BitUtils.setBit(bit, 9);
            } else {
                i = BitUtils.clearBit(bit, 9);
            }
            // The full profile flag word is sent for the active profile. The profile is then
            // requested again so the store picks up the controller's copy.
            sendCommand((byte) (21 + getProfileOffset()), BitUtils.toBytes(i));
            sendProfileDefaults(((Integer) SettingsStore.getInstance().getActiveProfile().e()).intValue());
        }
    }

    // Toggles bit 2 of the global flags
    private void onBit2Toggled(CompoundButton compoundButton, boolean z) {
        if (compoundButton.isPressed()) {
            int bit = ((Integer)SettingsStore.getInstance().getGlobalFlags().e()).intValue();
            int i;
            if (z) {
                i = BitUtils.setBit(bit, 2);
            } else {
                i = BitUtils.clearBit(bit, 2);
            }
            // Global flags go out under command -19 and are then read back through sendShfwRead,
            // so the store reflects what the controller accepted.
            sendCommand((byte) -19, BitUtils.toBytes(i));
            sendShfwRead(new PacketBuilder().build());
        }
    }

    // Shows the ADC voltage once a positive value is reported
    private void onAdcVoltageChanged(Float voltage) {
        // Zero or negative readings leave the previous text in place. A null value throws when
        // unboxed.
        if (voltage > 0.0f) {
            ((TextView) adcView.findViewById(R.id.ADCvolts)).setText(String.valueOf(voltage));
        }
    }

    // Returns options for the battery bar
    private String[] buildThrottleOptions() {
        if (isSpecialModel()) return new String[]{"Off"};
        if (scooterModel.hasEscTemperature())
            return new String[]{"Off", "Throttle value", "Brake value", "current (%) of max A", "% of speed limit", "Active Profile"};
        return new String[]{"Off", "Throttle value", "Brake value", "current (%) of max A", "% of speed limit", "Active Profile"};
    }

    // Toggles bit 8 of the profile flags
    private void onBit8Toggled(CompoundButton compoundButton, boolean z) {
        if (compoundButton.isPressed()) {
            int bit = ((Integer)SettingsStore.getInstance().getProfileFlags().e()).intValue();
            int i;
            if (z) {
                i = BitUtils.setBit(bit, 8);
            } else {
                i = BitUtils.clearBit(bit, 8);
            }
            sendCommand((byte) (21 + getProfileOffset()), BitUtils.toBytes(i));
            sendProfileDefaults(((Integer) SettingsStore.getInstance().getActiveProfile().e()).intValue());
        }
    }

    // Toggles bit 3 of the global flags
    private void onBit3Toggled(CompoundButton compoundButton, boolean z) {
        if (compoundButton.isPressed()) {
            int bit = ((Integer)SettingsStore.getInstance().getGlobalFlags().e()).intValue();
            int i;
            if (z) {
                i = BitUtils.setBit(bit, 3);
            } else {
                i = BitUtils.clearBit(bit, 3);
            }
            sendCommand((byte) -19, BitUtils.toBytes(i));
            sendShfwRead(new PacketBuilder().build());
        }
    }

    // Updates the profile header text once the profile data has arrived
    private void refreshProfileHeader(Boolean bool) {
        if (bool) {
            dialogShown = true;
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView.findViewById(R.id.profile_dialog);
            ((TextView) constraintLayout.findViewById(R.id.confirmation_dialog_textView)).setText(getProfileNames(false)[((Integer)SettingsStore.getInstance().getActiveProfile().e()).intValue() - 1]);
            // profileUpdated is cleared so the same arrival does not run this refresh again.
            SettingsStore.getInstance().getProfileUpdated().j(false);
            ignoreProfileUpdates = false;
            // dataLoaded starts true and is cleared the first time data arrives. The progress
            // dialog is dismissed and the model notice shown only once per fragment.
            if (dataLoaded) {
                messenger.dismissProgress();
                dataLoaded = false;
                if (isSpecialModel()) {
                    messenger.showMessage("CamiBLE detected!\nSome display related features will not be shown to ensure compatibility.", true);
                }
            }
        }
    }

    // Returns beep options, without the last one for the esx and e models
    private String[] buildBeepOptions() {
        if (scooterModel.getModel().equals("esx") || scooterModel.getModel().equals("e")) {
            // The esx and e models drop the last entry, "Extra long". The remaining entries keep
            // their positions.
            String[] beeps = new String[beepOptions.length - 1];
            System.arraycopy(beepOptions, 0, beeps, 0, beeps.length);
            return beeps;
        }
        // Other models get the field array itself, so callers must not modify the returned array.
        return beepOptions;
    }

    // Toggles bit 10 of the profile flags
    private void onBit10Toggled(CompoundButton compoundButton, boolean z) {
        if (compoundButton.isPressed()) {
            int bit = ((Integer)SettingsStore.getInstance().getProfileFlags().e()).intValue();
            int i;
            if (z) {
                i = BitUtils.setBit(bit, 10);
            } else {
                i = BitUtils.clearBit(bit, 10);
            }
            sendCommand((byte) (21 + getProfileOffset()), BitUtils.toBytes(i));
            sendProfileDefaults(((Integer) SettingsStore.getInstance().getActiveProfile().e()).intValue());
        }
    }

    // Toggles bit 4 of the global flags
    private void onBit4Toggled(CompoundButton compoundButton, boolean z) {
        if (compoundButton.isPressed()) {
            int bit = ((Integer)SettingsStore.getInstance().getGlobalFlags().e()).intValue();
            int i;
            if (z) {
                i = BitUtils.setBit(bit, 4);
            } else {
                i = BitUtils.clearBit(bit, 4);
            }
            sendCommand((byte) -19, BitUtils.toBytes(i));
            sendShfwRead(new PacketBuilder().build());
        }
    }

    // Updates all settings views from the stored values once the data has arrived
    private void refreshAllViews(Boolean bool) {
        if (bool) {
            dialogShown = true;
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView.findViewById(R.id.profile_dialog);
            ((TextView) constraintLayout.findViewById(R.id.confirmation_dialog_textView)).setText(getProfileNames(false)[((Integer)SettingsStore.getInstance().getActiveProfile().e()).intValue() - 1]);
            updateSliderValue(R.id.include_slider_motor_start_speed, accelPage, ((Integer)SettingsStore.getInstance().getMotorStartSpeed().e()).intValue(), true, false);
            Switch switchR = (Switch) accelPage.findViewById(R.id.autohold_switch);
            switchR.setChecked(((Boolean)SettingsStore.getInstance().getAutohold().e()).booleanValue());
            Switch switchR2 = (Switch) accelPage.findViewById(R.id.autoholdBeeps_switch);
            switchR2.setChecked(((Boolean)SettingsStore.getInstance().getAutoholdBeeps().e()).booleanValue());
            Switch switchR3 = (Switch) accelPage.findViewById(R.id.negStartSpeed_switch);
            switchR3.setChecked(((Boolean)SettingsStore.getInstance().getNegativeStartSpeed().e()).booleanValue());
            Switch switchR4 = (Switch) overmodulationPage.findViewById(R.id.switchOvermodulationSports);
            switchR4.setChecked(((Boolean)SettingsStore.getInstance().getOvermodulationSports().e()).booleanValue());
            Switch switchR5 = (Switch) overmodulationPage.findViewById(R.id.switchOvermodulationDrive);
            switchR5.setChecked(((Boolean)SettingsStore.getInstance().getOvermodulationDrive().e()).booleanValue());
            Switch switchR6 = (Switch) overmodulationPage.findViewById(R.id.switchOvermodulationEco);
            switchR6.setChecked(((Boolean)SettingsStore.getInstance().getOvermodulationEco().e()).booleanValue());
            Switch switchR7 = (Switch) overmodulationPage.findViewById(R.id.dpc_smoothening_off);
            switchR7.setChecked(((Boolean)SettingsStore.getInstance().getDpcSmootheningOff().e()).booleanValue());
            // The slider shows 255 minus the stored frequency. A stored 55 appears as 200, and the
            // maximum 255 appears as 0.
            updateSliderValue(R.id.include_slider_brake_light_frequency, batteryPage, 255 - ((Integer)SettingsStore.getInstance().getBrakeLightFrequency().e()).intValue(), false, false);
            // The stored mode indexes brakeLightModes directly and must lie in 0–5, or the lookup
            // throws.
            messenger.setSelectedText(batteryPage, R.id.brake_light_mode, brakeLightModes[((Integer) SettingsStore.getInstance().getBrakeLightMode().e()).intValue()]);
            Switch switchR8 = (Switch) batteryPage.findViewById(R.id.always_on_headlight);
            switchR8.setChecked(((Boolean)SettingsStore.getInstance().getAlwaysOnHeadlight().e()).booleanValue());
            Switch switchR59 = (Switch) batteryPage.findViewById(R.id.always_active_brake);
            switchR59.setChecked(((Boolean)SettingsStore.getInstance().getAlwaysActiveBrake().e()).booleanValue());
            messenger.setSelectedText(dashPage, R.id.main_dash_data, (String) dataSourceNames.get((Integer)SettingsStore.getInstance().getMainDashData().e()));
            messenger.setSelectedText(dashPage, R.id.alt_dash_data, (String) dataSourceNames.get((Integer)SettingsStore.getInstance().getAltDashData().e()));
            messenger.setSelectedText(dashPage, R.id.idle_dash_data, (String) dataSourceNames.get((Integer)SettingsStore.getInstance().getIdleDashData().e()));
            // The stored value indexes batteryBarNames and must lie in 0–5.
            messenger.setSelectedText(dashPage, R.id.battery_bar_data, (String) batteryBarNames.get((Integer)SettingsStore.getInstance().getBatteryBarData().e()));
            // Beep values index the full beepOptions, including "Extra long", even on models whose
            // picker omits it.
            messenger.setSelectedText(dashPage, R.id.profile_beep_type, beepOptions[((Integer) SettingsStore.getInstance().getProfileBeepType().e()).intValue()]);
            Switch switchR9 = (Switch) dashPage.findViewById(R.id.no_pwr_beep);
            switchR9.setChecked(((Boolean)SettingsStore.getInstance().getNoPowerBeep().e()).booleanValue());
            Switch switchR10 = (Switch) dashPage.findViewById(R.id.swap_btn_fun);
            switchR10.setChecked(((Boolean)SettingsStore.getInstance().getSwapButtonFunction().e()).booleanValue());
            // The stored init mode indexes initModeNames and must lie in 0–3.
            messenger.setSelectedText(initModeView, R.id.init_mode_dialog, initModeNames[((Integer) SettingsStore.getInstance().getInitMode().e()).intValue()]);
            Switch switchR11 = (Switch) initModeView.findViewById(R.id.s_mode_only);
            switchR11.setChecked(((Boolean)SettingsStore.getInstance().getSModeOnly().e()).booleanValue());
            messenger.setSelectedText(cruiseControlView, R.id.cc_mode_dialog, ccModeNames[((Integer) SettingsStore.getInstance().getCcMode().e()).intValue()]);
            messenger.setSelectedText(cruiseControlView, R.id.cc_beep_dialog, beepOptions[((Integer) SettingsStore.getInstance().getCcBeep().e()).intValue()]);
            messenger.setSelectedText(cruiseControlView, R.id.cc_beep_off_dialog, beepOptions[((Integer) SettingsStore.getInstance().getCcBeepOff().e()).intValue()]);
            Switch switchR12 = (Switch) cruiseControlView.findViewById(R.id.force_speed_based_cc);
            switchR12.setChecked(((Boolean)SettingsStore.getInstance().getForceSpeedBasedCc().e()).booleanValue());
            Switch switchR13 = (Switch) cruiseControlView.findViewById(R.id.inc_dec_cc);
            switchR13.setChecked(((Boolean)SettingsStore.getInstance().getIncDecCc().e()).booleanValue());
            Switch switchR14 = (Switch) cruiseControlView.findViewById(R.id.use_throttle_position_in_speedbased);
            switchR14.setChecked(((Boolean)SettingsStore.getInstance().getUseThrottlePositionInSpeedBased().e()).booleanValue());
            // Mode 1 is "Time" in ccModeNames. Only that mode shows the delay slider.
            cruiseControlView.findViewById(R.id.include_slider_cc_delay).setVisibility(((Integer)SettingsStore.getInstance().getCcMode().e()).intValue() == 1 ? View.VISIBLE : View.GONE);
            // The increase-time slider and its divider follow the inc/dec switch together.
            cruiseControlView.findViewById(R.id.include_slider_increase_time).setVisibility(((Boolean)SettingsStore.getInstance().getIncDecCc().e()).booleanValue() ? View.VISIBLE : View.GONE);
            cruiseControlView.findViewById(R.id.divider_6).setVisibility(((Boolean)SettingsStore.getInstance().getIncDecCc().e()).booleanValue() ? View.VISIBLE : View.GONE);
            updateSliderValue(R.id.include_slider_fwk_min_speed, fieldWeakeningPage, ((Integer)SettingsStore.getInstance().getFwkMinSpeed().e()).intValue(), false, false);
            updateSliderValue(R.id.include_slider_fwk_init_current, fieldWeakeningPage, ((Integer)SettingsStore.getInstance().getFwkInitCurrent().e()).intValue(), false, false);
            updateSliderValue(R.id.include_slider_fwk_var_current, fieldWeakeningPage, ((Integer)SettingsStore.getInstance().getFwkVarCurrent().e()).intValue(), false, false);
            updateSliderValue(R.id.include_slider_iqCompensation, fieldWeakeningPage, ((Integer)SettingsStore.getInstance().getIqCompensation().e()).intValue(), true, false);
            updateSliderValue(R.id.include_slider_idMax, fieldWeakeningPage, ((Integer)SettingsStore.getInstance().getIdMax().e()).intValue(), false, false);
            updateSliderValue(R.id.include_slider_iqMax, fieldWeakeningPage, ((Integer)SettingsStore.getInstance().getIqMax().e()).intValue(), false, false);
            Switch switchR15 = (Switch) fieldWeakeningPage.findViewById(R.id.fwk_sport_switch);
            switchR15.setChecked(((Boolean)SettingsStore.getInstance().getFwkSport().e()).booleanValue());
            Switch switchR16 = (Switch) fieldWeakeningPage.findViewById(R.id.fwk_drive_switch);
            switchR16.setChecked(((Boolean)SettingsStore.getInstance().getFwkDrive().e()).booleanValue());
            Switch switchR17 = (Switch) fieldWeakeningPage.findViewById(R.id.fwk_eco_switch);
            switchR17.setChecked(((Boolean)SettingsStore.getInstance().getFwkEco().e()).booleanValue());
            Switch switchR18 = (Switch) fieldWeakeningPage.findViewById(R.id.fwk_auto_switch);
            switchR18.setChecked(((Boolean)SettingsStore.getInstance().getFwkAuto().e()).booleanValue());
            updateSliderValue(R.id.include_slider_cc_delay, cruiseControlView, ((Integer)SettingsStore.getInstance().getCcDelay().e()).intValue(), false, false);
            // Increase time is the one float value here; the last argument marks it as such for
            // updateSliderValue.
            updateSliderValue(R.id.include_slider_increase_time, cruiseControlView, ((Float)SettingsStore.getInstance().getIncreaseTime().e()).floatValue(), false, true);
            // A failure while redrawing either curve is ignored, so the update flags below are
            // still cleared and loading still finishes.
            try {
                refreshCurve();
                refreshBrakeCurve();
            } catch (Exception ignored) {
            }
            // Both update flags are cleared so this full refresh is not repeated for the same
            // data.
            SettingsStore.getInstance().getProfileUpdated().j(false);
            SettingsStore.getInstance().getSettingsUpdated().j(false);
            ignoreProfileUpdates = false;
            if (dataLoaded) {
                messenger.dismissProgress();
                dataLoaded = false;
                if (isSpecialModel()) {
                    messenger.showMessage("CamiBLE detected!\nSome display related features will not be shown to ensure compatibility.", true);
                }
            }
        }
    }

    // Computes the four curve points from the coefficient and max power sliders
    private int[] computeCurveValues(View returnView) {
        float slider1 = findSlider(returnView, R.id.include_slider_curve_coeff).getValue();
        float slider2 = findSlider(returnView, R.id.include_slider_curve_max_power).getValue() * 100.0f;
        int[] curveValues = new int[4];

        // The float counter steps exactly through 1, 2, 3 and 4, so the loop fills all four slots
        // of curveValues and no more.
        for (float i = 1.0f; i < 5.0f; i += 1.0f) {
            // Each point blends a quadratic term i²/16 with a linear term i/4, weighted by the
            // coefficient c, then scales by max power × 100. At i = 4 both terms are 1, so the
            // last point always equals the scaled max power. With c = 0.5 and max power 10:
            // 0.15625, 0.375, 0.65625 and 1.0 of 1000 give 156, 375, 656 and 1000. The cast
            // truncates toward zero.
            curveValues[(int) (i - 1.0f)] = (int) (((slider1 * ((i * i) / 16.0f) + ((1.0f - slider1) * (i / 4.0f))) * slider2));
        }
        return curveValues;
    }

    private void showCcModeInfo(View view) {
        showInfoDialog(getString(R.string.infoTitle_cc_ccMode), Html.fromHtml(getString(R.string.info_cc_ccMode)));
    }

    // Toggles bit 5 of the global flags
    private void onBit5Toggled(CompoundButton compoundButton, boolean z) {
        if (compoundButton.isPressed()) {
            int bit = ((Integer)SettingsStore.getInstance().getGlobalFlags().e()).intValue();
            int i;
            if (z) {
                i = BitUtils.setBit(bit, 5);
            } else {
                i = BitUtils.clearBit(bit, 5);
            }
            sendCommand((byte) -19, BitUtils.toBytes(i));
            sendShfwRead(new PacketBuilder().build());
        }
    }


    /**
     * This no-op listener keeps the button's default behaviour, which only closes the dialog.
     */
    private static void ignoreDialogClick(DialogInterface dialogInterface, int i) {
    }

    // Returns options that are applicable for the "alternative" dash
    private String[] buildAltDataOptions() {
        if (isSpecialModel()) return new String[]{"Off"};
        if (scooterModel.hasEscTemperature())
            return new String[]{"Off", "Average speed (km/h)", "Average speed (mph)", "Average speed (m/s)", "Trip mileage (km)", "ESC temperature", "Battery temperature", "Battery level", "System voltage", "Uptime", "Throttle value", "Brake value", "Rem. Mi.(km) BETA"};
        if (scooterModel.getModel().equals("g2"))
            return new String[]{"Off", "Average speed (km/h)", "Average speed (mph)", "Average speed (m/s)", "Trip mileage (km)", "Battery temperature", "Battery level", "System voltage", "Uptime", "Throttle value", "Brake value", "Rem. Mi.(km) BETA", "Motor temp.", "ESC temp."};
        return new String[]{"Off", "Average speed (km/h)", "Average speed (mph)", "Average speed (m/s)", "Trip mileage (km)", "Battery temperature", "Battery level", "System voltage", "Uptime", "Throttle value", "Brake value", "Rem. Mi.(km) BETA"};
    }

    private void showCcBeepInfo(View view) {
        showInfoDialog(getString(R.string.infoTitle_cc_ccModeBeep), Html.fromHtml(getString(R.string.info_cc_ccModeBeep)));
    }

    // Toggles bit 6 of the global flags
    private void onBit6Toggled(CompoundButton compoundButton, boolean z) {
        if (compoundButton.isPressed()) {
            int bit = ((Integer)SettingsStore.getInstance().getGlobalFlags().e()).intValue();
            int i;
            if (z) {
                i = BitUtils.setBit(bit, 6);
            } else {
                i = BitUtils.clearBit(bit, 6);
            }
            sendCommand((byte) -19, BitUtils.toBytes(i));
            sendShfwRead(new PacketBuilder().build());
        }
    }

    // Confirmed reset, reset all settings permanently
    private void onResetConfirmed(DialogInterface dialogInterface, int i) {
        // The progress dialog stays up until the next data arrival runs a refresh.
        messenger.showProgress("Please wait", "Resetting all settings..", false);
        sendSystemInteraction();
    }

    // Returns speed options, a smaller list for the special model
    private String[] buildSpeedOptions() {
        // Here the reduced list still keeps both speed units rather than just "Off".
        if (isSpecialModel())
            return new String[]{"Speed (km/h)", "Speed (mph)"};
        if (scooterModel.hasEscTemperature())
            return new String[]{"Speed (km/h)", "Speed (mph)", "Speed (m/s)", "Average speed (km/h)", "Average speed (mph)", "Average speed (m/s)", "Trip mileage (km)", "ESC temperature", "Battery temperature", "Battery level", "System voltage", "Uptime", "Current (A)", "Power (10 W)", "Rem. Mi.(km) BETA"};
        if (scooterModel.getModel().equals("g2"))
            return new String[]{"Speed (km/h)", "Speed (mph)", "Speed (m/s)", "Average speed (km/h)", "Average speed (mph)", "Average speed (m/s)", "Trip mileage (km)", "Battery temperature", "Battery level", "System voltage", "Uptime", "Current (A)", "Power (10 W)", "Rem. Mi.(km) BETA", "Motor temp.", "ESC temp."};
        return new String[]{"Speed (km/h)", "Speed (mph)", "Speed (m/s)", "Average speed (km/h)", "Average speed (mph)", "Average speed (m/s)", "Trip mileage (km)", "Battery temperature", "Battery level", "System voltage", "Uptime", "Current (A)", "Power (10 W)", "Rem. Mi.(km) BETA"};
    }

    // Toggles field weakening bit 13 of the profile flags, warning when enabled
    private void onBit13Toggled(CompoundButton compoundButton, boolean z) {
        // The warning appears only when the bit is being set. Clearing it sends the command
        // silently.
        int bit = ((Integer)SettingsStore.getInstance().getProfileFlags().e()).intValue();
        int i;
        if (z) {
            i = BitUtils.setBit(bit, 13);
            messenger.showMessage("Be careful. Field weakening can damage your hardware. Read the info button", true);
        } else {
            i = BitUtils.clearBit(bit, 13);
        }
        // 21 plus the offset gives 22, 81 or 140 for profiles 1 to 3. The byte cast wraps 140 to
        // -116.
        sendCommand((byte) (21 + getProfileOffset()), BitUtils.toBytes(i));
        sendProfileDefaults(((Integer) SettingsStore.getInstance().getActiveProfile().e()).intValue());
    }

    // Toggles bit 7 of the global flags
    private void onBit7Toggled(CompoundButton compoundButton, boolean z) {
        if (compoundButton.isPressed()) {
            int bit = ((Integer)SettingsStore.getInstance().getGlobalFlags().e()).intValue();
            int i;
            if (z) {
                i = BitUtils.setBit(bit, 7);
            } else {
                i = BitUtils.clearBit(bit, 7);
            }
            sendCommand((byte) -19, BitUtils.toBytes(i));
            sendShfwRead(new PacketBuilder().build());
        }
    }

    private static void dismissDialog2(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }

    // Using the current active profile, get the right value offset, so that profiles can be abstracted
    private byte getProfileOffset() {

        // Profiles are 1-based and each block of profile values sits 59 apart: 1 → 1, 2 → 60, 3 →
        // 119. Any other value, including 0, falls through to the profile 1 offset.
        switch ((Integer)SettingsStore.getInstance().getActiveProfile().e()) {
            case 1:
            default:
                return 1;
            case 2:
                return 60;
            case 3:
                return 119;
        }
    }

    // Toggles field weakening bit 12 of the profile flags, warning when enabled
    private void onBit12Toggled(CompoundButton compoundButton, boolean z) {
        int bit = ((Integer)SettingsStore.getInstance().getProfileFlags().e()).intValue();
        int i;
        if (z) {
            i = BitUtils.setBit(bit, 12);
            messenger.showMessage("Be careful. Field weakening can damage your hardware. Read the info button", true);
        } else {
            i = BitUtils.clearBit(bit, 12);
        }
        sendCommand((byte) (21 + getProfileOffset()), BitUtils.toBytes(i));
        sendProfileDefaults(((Integer) SettingsStore.getInstance().getActiveProfile().e()).intValue());
    }

    // Toggles bit 1 of the extra global flags
    private void onBit1Toggled(CompoundButton compoundButton, boolean z) {
        if (compoundButton.isPressed()) {
            int bit = ((Integer)SettingsStore.getInstance().getExtraGlobalFlags().e()).intValue();
            int i;
            if (z) {
                i = BitUtils.setBit(bit, 1);
            } else {
                i = BitUtils.clearBit(bit, 1);
            }
            // Extra global flags use command -2 and are refreshed the same way as the global
            // flags.
            sendCommand((byte) -2, BitUtils.toBytes(i));
            sendShfwRead(new PacketBuilder().build());
        }
    }

    private static void ignoreDialogClickAlt(DialogInterface dialogInterface, int i) {
    }

    // Returns a string array of the current list of profiles
    private String[] getProfileNames(boolean nameOff) {
        List<String> profileNames = commandSender.getNames();
        // With nameOff set, "Off" takes index 0 and profile n moves to index n. Without it,
        // profile n is at n - 1.
        if (nameOff) {
            profileNames.add(0, "Off");
        }
        return profileNames.toArray(new String[profileNames.size()]);
    }

    // Toggles field weakening bit 11 of the profile flags, warning when enabled
    private void onBit11Toggled(CompoundButton compoundButton, boolean z) {
        int bit = ((Integer)SettingsStore.getInstance().getProfileFlags().e()).intValue();
        int i;
        if (z) {
            i = BitUtils.setBit(bit, 11);
            messenger.showMessage("Be careful. Field weakening can damage your hardware. Read the info button", true);
        } else {
            i = BitUtils.clearBit(bit, 11);
        }
        sendCommand((byte) (21 + getProfileOffset()), BitUtils.toBytes(i));
        sendProfileDefaults(((Integer) SettingsStore.getInstance().getActiveProfile().e()).intValue());
    }

    // Waits a second, then requests the regular data again
    private void sendDelayedRequest() {
        try {
            // This sleeps on whichever thread runs it. Any exception, including an interrupt, is
            // swallowed and skips the re-read.
            Thread.sleep(1000);
            sendRegularRead(new ProfileRequestBuilder().build());
        } catch (Exception e) {
        }
    }

    // Confirmed profile copy request to the controller
    private void onCopyProfileConfirmed(int i, DialogInterface dialogInterface, int i2) {
        messenger.showProgress("Please wait", "Copying profile..", false);
        // The dialog index i is 0-based, so adding 1 turns it into a profile number. The active
        // profile is the source of the copy.
        requestProfileOperation((Integer) SettingsStore.getInstance().getActiveProfile().e(), i + 1);
    }

    private Slider findSlider(View view, int r_id) {
        // The included layout's root must be a ConstraintLayout that holds a view with id slider.
        return ((ConstraintLayout) view.findViewById(r_id)).findViewById(R.id.slider);
    }

    // Toggles field weakening bit 4 of the extra profile flags, warning when enabled
    private void onBit4AltToggled(CompoundButton compoundButton, boolean z) {
        int bit = ((Integer)SettingsStore.getInstance().getExtraProfileFlags().e()).intValue();
        int i;
        if (z) {
            i = BitUtils.setBit(bit, 4);
            messenger.showMessage("Be careful. Field weakening can damage your hardware. Read the info button", true);
        } else {
            i = BitUtils.clearBit(bit, 4);
        }
        // The expert visibility is updated before the command is sent, so the UI changes even if
        // the write does not arrive.
        updateExpertVisibility();
        // The extra profile flags sit at 33 plus the offset: 34, 93 or 152. The byte cast wraps
        // 152 to -104.
        sendCommand((byte) (33 + getProfileOffset()), BitUtils.toBytes(i));
        sendProfileDefaults(((Integer) SettingsStore.getInstance().getActiveProfile().e()).intValue());
    }

    // Toggles bit 2 of the extra global flags, then requests the regular data again
    private void onBit2AltToggled(CompoundButton compoundButton, boolean z) {
        if (compoundButton.isPressed()) {
            int bit = ((Integer)SettingsStore.getInstance().getExtraGlobalFlags().e()).intValue();
            int i;
            if (z) {
                i = BitUtils.setBit(bit, 2);
            } else {
                i = BitUtils.clearBit(bit, 2);
            }
            sendCommand((byte) -2, BitUtils.toBytes(i));
            sendShfwRead(new PacketBuilder().build());
            // The delayed re-read runs on its own thread, so the one-second sleep in
            // sendDelayedRequest does not block the UI thread.
            new Thread(this::sendDelayedRequest).start();
        }
    }
}
