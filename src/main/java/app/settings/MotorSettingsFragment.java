/*
 * Builds a scooter settings screen of collapsible cards holding sliders, switches and pickers,
 * fills them from SettingsStore LiveData, and turns each user change into a WriteRegister
 * ScooterCommand posted on MessageBus. Per-profile settings are written at getProfileOffset (1, 60
 * or 119 for profiles 1 to 3) plus a fixed offset, then loadProfile reads that profile back;
 * global settings use absolute registers followed by a ReadSystemSettings request. Many writes
 * carry two one-byte values, so a handler that changes one half reads the other half from the
 * store and resends both. Store observers call refreshAllViews, refreshSettingsUi,
 * refreshProfilesUi and refreshProfileHeader, which copy values into the views and then clear
 * their LiveData flag. onCreateView must create messenger, the device, the profile list and every
 * card before updateExpertVisibility runs and the first reads go out.
 */
package app.settings;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.android.material.slider.Slider;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sh.cfw.utility.R;
import sh.cfw.utility.activities.ScooterActivity;

import app.device.DeviceInfo;
import app.firmware.CustomSequenceDialog;
import app.protocol.ReadSystemSettings;
import app.ui.AlertDialogBuilder;
import app.util.BitUtils;
import messaging.MessageBus;
import profiles.ProfileList;
import requests.ReadDeviceInfo;
import requests.ReadProfile1PartOne;
import requests.ReadProfile1PartTwo;
import requests.ReadProfile2PartOne;
import requests.ReadProfile2PartTwo;
import requests.ReadProfile3PartOne;
import requests.ReadProfile3PartTwo;
import requests.ReadProfileTriggers;
import scooter.packet.ReadAdcVoltage;
import scooter.packet.ScooterCommand;
import store.SettingsStore;

/**
 * Settings for configuring throttle profiles, user-interface options and braking settings.
 *
 * Settings screen that fills its controls from the settings stores and sends changes to the
 * device. Each write is normally followed by a read request for the same group, so the stores and
 * controls reflect what the device actually stored.
 *
 * Builds the expandable settings cards (BMS emulation, brake, cruise control). Each slider writes
 * when the user releases it, sending a two-byte value at an offset from getProfileOffset, and then
 * re-applies the selected profile.
 */
public class MotorSettingsFragment extends Fragment {

    // The screen's state.
    private CustomSequenceDialog customSequenceDialog;
    /**
     * Device description taken from SettingsStore in onCreateView; its model string picks wheel
     * sizes, info limits, option lists and hidden rows, so it must be set before any setup method
     * runs.
     */
    private DeviceInfo scooterModel;
    /**
     * Helper from BitUtils used for messages, toasts, dialogs, the progress indicator and
     * setSelectedText on picker rows; it is created first in onCreateView because setup and
     * refresh code calls it.
     */
    private BitUtils messenger;
    /**
     * Inflated fragment layout; every card, header and info title is looked up from it.
     */
    private View rootView;
    /**
     * Card contents returned by inflateCard; a field stays null if its card is missing, and the
     * refresh and visibility methods read rows from these views directly.
     */
    private View throttleView;
    private View brakeView;
    private View fieldWeakeningView;
    private View cruiseControlView;
    private View userInterfaceView;
    private View systemSettingsView;
    private View motorSettingsView;
    private View hallSensorView;
    private View speedControlView;
    // The dash data by the value the scooter keeps for it: a label's position is what is sent.
    private final List dashDataOptions = Arrays.asList(new String[]{"Off", "ESC temperature", "Average speed (km/h)", "Uptime",
            "Trip mileage (km)", "Battery level", "System voltage", "Speed (mph)", "Speed (km/h)", "Speed (m/s)",
            "Average speed (mph)", "Average speed (m/s)", "CC speed (mph)", "CC speed (km/h)", "Battery temperature",
            "Throttle value", "Brake value", "Current (A)", "Power (10 W)", "Rem. Mi.(km) BETA", "Motor temp.",
            "ESC temp."});

    /**
     * Source of the profile names shown in every profile picker; renamed through setName after a
     * rename, copy or reset, and reset after a full settings reset.
     */
    private ProfileList profileList;
    /**
     * The speed-based and DPC sections are the two throttle sub-sections inside throttleView;
     * onLimitTypeChanged chooses which one is visible from the checked radio button.
     */
    private View speedBasedSection;
    private View dpcSection;
    private View motorStartSpeedView;
    private View profileTriggersView;
    private View bmsEmuView;
    /**
     * Brake card section holding the brake graph, point editor and builder button, the brake
     * counterpart of dpcSection.
     */
    private View brakeCurveSection;
    private View lightsView;
    private View modeConfigView;

    /**
     * Observer instances are created in onCreateView and kept in fields so observeSettings can
     * register the same objects again on every resume.
     */
    private Observer settingsLoadedObserver;
    private Observer profileHeaderObserver;
    private Observer profileObserver;
    private Observer profileTriggersObserver;
    private Observer operationResultObserver;
    private Observer adcVoltageObserver;

    /**
     * Starts raised. A lever-mode change raises it while redrawing curves and lowers it
     * afterwards.
     * Both refresh methods clear this once the store values have been applied to the views.
     */
    private boolean ignoreProfileUpdates = true;
    /**
     * Raised while refreshSettingsUi copies store values into the BMS and system views and lowered
     * at its end.
     */
    private boolean ignoreBmsUpdates = true;
    /**
     * Raised in onCreateView and cleared by the first refreshProfileHeader or refreshAllViews that
     * sees data, so the progress indicator is dismissed and the special-model notice shown once
     * per view.
     */
    private boolean dataLoaded = true;
    private boolean dialogShown = true;

    /**
     * These arrays are indexed by the values the pickers show and send, so their order must not
     * change. Index 0 is the default shown before device data arrives.
     */
    // Beep pattern settings
    private final String[] beepOptions = {"None", "Single", "Long", "Double", "Extra long"};
    /**
     * Lever-mode labels; the picked string is stored in currentLeverMode and compared by the
     * slider and curve handlers, so the spelling must match their switch cases.
     */
    private final String[] profileNames = {"Sports", "Drive", "Eco"};
    /**
     * A position in this array is written to register 0xFA, and refreshSettingsUi indexes it with
     * the stored configuration, so that stored value must be 0 to 11.
     */
    private final String[] emuNames = {
            "No emulation",
            "10S",
            "11S",
            "12S",
            "13S",
            "14S",
            "15S",
            "16S",
            "17S",
            "18S",
            "19S",
            "20S"
    };
    /**
     * The position is the cruise-control mode byte; refreshAllViews shows the activation-delay row
     * only when the stored mode is 1, the "Time" entry.
     */
    private final String[] ccModeNames = {"Off", "Time", "Single tap", "Double tap"};
    /**
     * The position is sent as the second byte at profile offset 0x14, and refreshAllViews indexes
     * this array with the stored mode.
     */
    private final String[] brakeLightModes = {"Default", "Static", "Reversed", "Strobe", "German", "Car"};
    // Init mode
    private final String[] initModeNames = {"Drive", "Eco", "Sports", "Last"};

    /**
     * onOptionSelected sends the picked label's position in this list, and refreshAllViews reads
     * back by stored position, so the two must agree.
     */
    private final List batteryBarNames = Arrays.asList(
            "Off",
            "Throttle value",
            "Brake value",
            "current (%) of max A",
            "% of speed limit",
            "Active Profile"
    );

    /**
     * The lever mode must match the strings in the handlers' switch cases; any other value makes
     * the slider handlers send nothing. It starts as "Sports", the same as the label set from
     * profileNames[0].
     * Must be "Sports", "Eco" or "Drive", because refreshCurve and writeCurve do nothing for any
     * other value. The lever-mode picker stores the picked label here.
     * Starts on the first entry of profileNames.
     */
    private String currentLeverMode = "Sports";
    /**
     * Label chosen last in onOptionSelected; the dash and battery-bar cases look it up with
     * indexOf to find the byte to send.
     */
    String pendingValue = "";
    /**
     * This is the index of the selected throttle curve point, 0 to 3.
     * Index 0 to 3 into the four throttle curve points, shown one-based as "Selected: 1/4".
     */
    int curveIndex = 0;
    /**
     * Index 0 to 3 of the selected brake curve point; its register is the profile base plus 12
     * plus this index.
     */
    int selectedBrakePoint = 0;
    // Last profile operation sent: {command, first argument, second argument}
    private int[] pendingOperation = new int[3];

    /**
     * Tells onOptionSelected which register a picked option is written to.
     * Tells a picker which setting the chosen item applies to. The light-mode picker passes
     * BRAKE_LIGHT_MODE.
     */
    private enum ActionType {
        /**
         * LEVER_MODE only redraws locally and EDIT_PROFILE only reads a profile; ACTIVE_PROFILE
         * and BOOT_PROFILE through BRAKE_THROTTLE_PROFILE write absolute registers 0xB2 to 0xB9 in
         * declaration order.
         */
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
        /**
         * CC_TYPE through BATTERY_BAR_DATA write two-byte pairs at profile-relative offsets and
         * then reload the profile; EMU_CONFIG writes absolute register 0xFA.
         */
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

    // Accessors used by the slider listeners.
    static View getCruiseControlView(MotorSettingsFragment fragment) {
        return fragment.cruiseControlView;
    }

    static DeviceInfo getDeviceInfo(MotorSettingsFragment fragment) {
        return fragment.scooterModel;
    }

    static View getFieldWeakeningView(MotorSettingsFragment fragment) {
        return fragment.fieldWeakeningView;
    }

    /**
     * Parameters are resource id, card view, hint text, unit text, step, minimum and maximum. The
     * slider starts at the minimum from, so its value stays inside the range whatever order the
     * bounds are set in.
     */
    private void setupSlider(int id, View view, String hint, String unit, float step, float from, float to) {
        // Each slider row is an included ConstraintLayout whose children share the ids unit, hint,
        // slider and value across rows, so lookups go through the row first.
        ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(id);
        ((TextView) constraintLayout.findViewById(R.id.unit)).setText(unit);
        ((TextView) constraintLayout.findViewById(R.id.hint)).setText(hint);
        Slider slider = (Slider) constraintLayout.findViewById(R.id.slider);
        slider.setValue(from);
        slider.setStepSize(step);
        slider.setValueFrom(from);
        slider.setValueTo(to);
    }

    private void showModesInfo(View view) {
        showInfoDialog(getString(R.string.infoTitle_modes), Html.fromHtml(getString(R.string.info_modes)));
    }

    private void onBuildCurveClicked(View view) {
        showCurveDialog(true);
    }

    /**
     * Shows expert-only rows when the expert switch is on. The activity is told the new expert
     * state too.
     */
    private void updateExpertVisibility() {
        // The switch state is read fresh on each call, so refreshCurve, refreshBrakeCurve and
        // onFwkAutoToggled can reapply visibility after other changes without passing the mode in.
        boolean expertMode = ((Switch) this.rootView.findViewById(R.id.expert_mode)).isChecked();
        ((ScooterActivity) requireActivity()).setExpertMode(expertMode);
        // Every expert row uses the same ternary: expert on shows it, expert off hides it with
        // GONE so it takes no space in the card.
        this.throttleView.findViewById(R.id.include_slider_accBoost).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.throttleView.findViewById(R.id.switchOvermodulationSports).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.throttleView.findViewById(R.id.switchOvermodulationDrive).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.throttleView.findViewById(R.id.switchOvermodulationEco).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.throttleView.findViewById(R.id.titleMotorPwmOvermodulation).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.throttleView.findViewById(R.id.divider14).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.brakeView.findViewById(R.id.include_slider_brakeMinSpeed).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.brakeView.findViewById(R.id.include_slider_brakeOvershootCurrent).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.brakeView.findViewById(R.id.include_slider_brakeBoost).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.userInterfaceView.findViewById(R.id.alternating_dash_data_title).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.userInterfaceView.findViewById(R.id.alt_dash_data).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.userInterfaceView.findViewById(R.id.battery_bar_data_title).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.userInterfaceView.findViewById(R.id.battery_bar_data).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.fieldWeakeningView.findViewById(R.id.include_slider_fwk_var_current).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.fieldWeakeningView.findViewById(R.id.include_slider_iqMax).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.fieldWeakeningView.findViewById(R.id.include_slider_idMax).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.fieldWeakeningView.findViewById(R.id.divider_fwk_3).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        ((Switch) this.fieldWeakeningView.findViewById(R.id.fwk_auto_switch)).setVisibility(View.GONE);
        this.fieldWeakeningView.findViewById(R.id.divider_fwk_4).setVisibility(View.GONE);
        // With auto field weakening checked, the manual start-speed, initial-current and
        // variable-current rows and two dividers are hidden even in expert mode; unchecked, the
        // first two rows and their dividers come back while the variable-current row keeps its
        // expert-based state from above.
        if (((Switch) this.fieldWeakeningView.findViewById(R.id.fwk_auto_switch)).isChecked()) {
            this.fieldWeakeningView.findViewById(R.id.include_slider_fwk_min_speed).setVisibility(View.GONE);
            this.fieldWeakeningView.findViewById(R.id.include_slider_fwk_init_current).setVisibility(View.GONE);
            this.fieldWeakeningView.findViewById(R.id.divider_fwk_1).setVisibility(View.GONE);
            this.fieldWeakeningView.findViewById(R.id.divider_fwk_2).setVisibility(View.GONE);
            this.fieldWeakeningView.findViewById(R.id.include_slider_fwk_var_current).setVisibility(View.GONE);
        } else {
            this.fieldWeakeningView.findViewById(R.id.include_slider_fwk_min_speed).setVisibility(View.VISIBLE);
            this.fieldWeakeningView.findViewById(R.id.include_slider_fwk_init_current).setVisibility(View.VISIBLE);
            this.fieldWeakeningView.findViewById(R.id.divider_fwk_1).setVisibility(View.VISIBLE);
            this.fieldWeakeningView.findViewById(R.id.divider_fwk_2).setVisibility(View.VISIBLE);
        }
        this.cruiseControlView.findViewById(R.id.use_throttle_position_in_speedbased).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.systemSettingsView.findViewById(R.id.enableKeySwitchUsage).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.speedControlView.findViewById(R.id.speed_control_title).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.speedControlView.findViewById(R.id.include_speed_control_kp_slider).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.speedControlView.findViewById(R.id.include_speed_control_ki_slider).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.speedControlView.findViewById(R.id.include_speed_control_kd_slider).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.speedControlView.findViewById(R.id.include_speed_control_lower_limit).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.motorSettingsView.findViewById(R.id.include_slider_pwm_frequency).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.motorSettingsView.findViewById(R.id.switch_off_motor_no_input).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.motorSettingsView.findViewById(R.id.divider11).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.motorSettingsView.findViewById(R.id.divider12).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.motorSettingsView.findViewById(R.id.other_motor_settings).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        // This runs after the expert-based lines, so for g2 and f2 the PWM frequency row and its
        // two dividers stay hidden whatever the expert switch says.
        if (this.scooterModel.getModel().equals("g2") || this.scooterModel.getModel().equals("f2")) {
            this.motorSettingsView.findViewById(R.id.include_slider_pwm_frequency).setVisibility(View.GONE);
            this.motorSettingsView.findViewById(R.id.divider12).setVisibility(View.GONE);
            this.motorSettingsView.findViewById(R.id.divider11).setVisibility(View.GONE);
        }
        this.hallSensorView.findViewById(R.id.hallSensorTitle).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.hallSensorView.findViewById(R.id.include_slider_min_throttle_value).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.hallSensorView.findViewById(R.id.include_slider_max_throttle_value).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.hallSensorView.findViewById(R.id.include_slider_min_brake_value).setVisibility(expertMode ? View.VISIBLE : View.GONE);
        this.hallSensorView.findViewById(R.id.include_slider_max_brake_value).setVisibility(expertMode ? View.VISIBLE : View.GONE);
    }

    private void setupSpeedControl() {
        // The card is inflated inside the argument list, so speedControlView is assigned before
        // setupSlider looks up the Kp row in it.
        setupSlider(R.id.include_speed_control_kp_slider, this.speedControlView = inflateCard((CardView) this.rootView.findViewById(R.id.card_speed_control), "Speed Control Settings", "Change the PID control for your speed limit", R.layout.include_content_global_speed_control), "Constant Kp", "", 1.0f, 1.0f, 50.0f);
        // Default shown until refreshSettingsUi applies the stored Kp; setSliderValue moves the
        // slider only because 20 lies inside the 1 to 50 range just set.
        setSliderValue(R.id.include_speed_control_kp_slider, this.speedControlView, 20.0f, false, false);
        findSlider(this.speedControlView, R.id.include_speed_control_kp_slider).addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                onTouchStart(slider);
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                onTouchStop(slider);
            }

            public void onTouchStart(Slider slider) {
            }

            public void onTouchStop(Slider slider) {
                // The int cast truncates; with step 1 the slider already holds whole numbers.
                int value = (int) slider.getValue();
                // Ki comes from the store rather than from the Ki slider; example Kp dropped at 25
                // with stored Ki 50 sends the pair {25, 50}.
                int ki = (Integer) SettingsStore.getInstance().speedControlKi().getValue();
                MotorSettingsFragment fragment = MotorSettingsFragment.this;
                MotorSettingsFragment.setSliderValue(fragment, R.id.include_speed_control_kp_slider, MotorSettingsFragment.getSpeedControlView(fragment), value, false, false);
                // Kp and Ki go out together as command -13 with Kp first. This listener pairs its
                // new Kp with the Ki held in the store.
                byte[] payload = new byte[]{(byte) value, (byte) ki};
                MotorSettingsFragment.sendCommand(MotorSettingsFragment.this, (byte) -13, payload);
                // The system settings read refreshes the store, so the partner value the next Kp
                // or Ki write pairs with follows what the device reports.
                MotorSettingsFragment.sendShfwRead(MotorSettingsFragment.this, new ReadSystemSettings().build());
            }
        });
        setupSlider(R.id.include_speed_control_ki_slider, this.speedControlView, "Constant Ki", "", 2.0f, 10.0f, 120.0f);
        setSliderValue(R.id.include_speed_control_ki_slider, this.speedControlView, 50.0f, false, false);
        findSlider(this.speedControlView, R.id.include_speed_control_ki_slider).addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                onTouchStart(slider);
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                onTouchStop(slider);
            }

            public void onTouchStart(Slider slider) {
            }

            public void onTouchStop(Slider slider) {
                int value = (int) slider.getValue();
                int kp = (Integer) SettingsStore.getInstance().speedControlKp().getValue();
                MotorSettingsFragment fragment = MotorSettingsFragment.this;
                MotorSettingsFragment.setSliderValue(fragment, R.id.include_speed_control_ki_slider, MotorSettingsFragment.getSpeedControlView(fragment), value, false, false);
                // Same register as the Kp listener, stored Kp first and the new Ki second, so both
                // listeners keep the byte order the device expects.
                byte[] payload = new byte[]{(byte) kp, (byte) value};
                MotorSettingsFragment.sendCommand(MotorSettingsFragment.this, (byte) -13, payload);
                MotorSettingsFragment.sendShfwRead(MotorSettingsFragment.this, new ReadSystemSettings().build());
            }
        });
        setupSlider(R.id.include_speed_control_kd_slider, this.speedControlView, "Constant Kd", "", 1.0f, 1.0f, 50.0f);
        setSliderValue(R.id.include_speed_control_kd_slider, this.speedControlView, 15.0f, false, false);
        findSlider(this.speedControlView, R.id.include_speed_control_kd_slider).addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                onTouchStart(slider);
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                onTouchStop(slider);
            }

            public void onTouchStart(Slider slider) {
            }

            public void onTouchStop(Slider slider) {
                int value = (int) slider.getValue();
                // Kd shares command -14 with the lower limit, Kd in the first byte; the lower
                // limit is taken from the store.
                int lowerLimit = (Integer) SettingsStore.getInstance().speedControlLowerLimit().getValue();
                MotorSettingsFragment fragment = MotorSettingsFragment.this;
                MotorSettingsFragment.setSliderValue(fragment, R.id.include_speed_control_kd_slider, MotorSettingsFragment.getSpeedControlView(fragment), value, false, false);
                byte[] payload = new byte[]{(byte) value, (byte) lowerLimit};
                MotorSettingsFragment.sendCommand(MotorSettingsFragment.this, (byte) -14, payload);
                MotorSettingsFragment.sendShfwRead(MotorSettingsFragment.this, new ReadSystemSettings().build());
            }
        });
        // The hint marks the limit as negative while the slider runs 0 to 65 A; the positive
        // slider value is what goes out in the second byte.
        setupSlider(R.id.include_speed_control_lower_limit, this.speedControlView, "Lower Limit (negative Value!)", "A", 1.0f, 0.0f, 65.0f);
        setSliderValue(R.id.include_speed_control_lower_limit, this.speedControlView, 0.0f, false, false);
        findSlider(this.speedControlView, R.id.include_speed_control_lower_limit).addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                onTouchStart(slider);
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                onTouchStop(slider);
            }

            public void onTouchStart(Slider slider) {
            }

            public void onTouchStop(Slider slider) {
                int value = (int) slider.getValue();
                int kd = (Integer) SettingsStore.getInstance().speedControlKd().getValue();
                MotorSettingsFragment fragment = MotorSettingsFragment.this;
                MotorSettingsFragment.setSliderValue(fragment, R.id.include_speed_control_lower_limit, MotorSettingsFragment.getSpeedControlView(fragment), value, false, false);
                // Stored Kd first and the new lower limit second, the same order as the Kd
                // listener.
                byte[] payload = {(byte) kd, (byte) value};
                MotorSettingsFragment.sendCommand(MotorSettingsFragment.this, (byte) -14, payload);
                MotorSettingsFragment.sendShfwRead(MotorSettingsFragment.this, new ReadSystemSettings().build());
            }
        });
        TextView titleView = (TextView) this.rootView.findViewById(R.id.speed_control_title);
        final String title = getString(R.string.infoTitle_speedControl);
        final Spanned text = Html.fromHtml(getString(R.string.info_speedControl));
        // Title and HTML text are resolved once at setup, so a click only builds and shows the
        // dialog.
        titleView.setOnClickListener(v -> showInfoDialog(title, text, v));
    }

    private void onSwitchOffMotorNoInputToggled(CompoundButton button, boolean isChecked) {
        // isPressed separates a user tap from setChecked calls made by refreshSettingsUi, which
        // would otherwise resend the flags on every refresh.
        if (button.isPressed()) {
            int flags = (Integer) SettingsStore.getInstance().systemFlags().getValue();
            // Bit 4 of the stored system flags word is set or cleared and the whole word is
            // written to register -2, keeping every other bit as stored; example flags 0b0001 with
            // the switch on becomes 0b10001.
            sendCommand((byte) -2, BitUtils.toBytes(isChecked ? BitUtils.setBit(flags, 4) : BitUtils.clearBit(flags, 4)));
            sendShfwRead(new ReadSystemSettings().build());
        }
    }

    private void onCurvePointEdited(View view, boolean hasFocus) {
        // Only losing focus commits the edit; gaining focus does nothing.
        if (hasFocus) {
            return;
        }
        String text = ((EditText) view).getText().toString();
        if (text.isEmpty()) {
            this.messenger.showMessage("Value cannot be empty", true);
            // refreshCurve rewrites the field from the store, discarding the empty edit.
            refreshCurve();
            return;
        }
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException notAnInt) {
            value = -1; // refused below with the range message
        }
        if (value < 0 || value > 100000) {
            this.messenger.showMessage("Curve point value must be between 0 and 100000", true);
            refreshCurve();
            return;
        }
        // The entry is divided by ten before sending, so 0 to 100000 becomes 0 to 10000; example
        // 45000 sends BitUtils.toBytes(4500).
        byte[] data = BitUtils.toBytes(value / 10);
        String curve = this.currentLeverMode;
        // The switch below picks the curve block: Eco 0, Drive 4, Sports 8, Brake 12, with one
        // register per point inside a block.
        byte blockOffset = 0;
        // Offset of the selected curve's block from the curve base address
        switch (curve) {
            case "Sports":
                blockOffset = 8;
                break;
            case "Eco":
                break;
            case "Drive":
                blockOffset = 4;
                break;
            case "Brake":
                blockOffset = 12;
                break;
            default:
                // Any other lever mode leaves without sending anything.
                return;
        }
        // Register is profile base plus block plus point; example profile 2, Drive, point index 2:
        // 60 + 4 + 2 = 66.
        sendCommand((byte) (getProfileOffset() + blockOffset + this.curveIndex), data);
        // Reading the edited profile back lets the store observers redraw the curve with the value
        // the device stored.
        loadProfile((Integer) SettingsStore.getInstance().editingProfile().getValue());
    }

    // Shows the value on a slider row; values outside the slider's range are ignored.
    private void setSliderValue(int id, View view, float value, boolean offWhenZero, boolean showDecimal) {
        ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(id);
        TextView valueView = (TextView) constraintLayout.findViewById(R.id.value);
        TextView unitView = (TextView) constraintLayout.findViewById(R.id.unit);
        Slider slider = (Slider) constraintLayout.findViewById(R.id.slider);
        // The range check comes first because Material Slider refuses values outside valueFrom and
        // valueTo; an out-of-range store value leaves label and slider unchanged.
        if (slider.getValueFrom() <= value && slider.getValueTo() >= value) {
            // offWhenZero shows "Off" and hides the unit for zero, as used by the auto-shutdown,
            // taillight and brake boost rows.
            if (offWhenZero && value == 0.0f) {
                unitView.setVisibility(View.GONE);
                valueView.setText("Off");
                slider.setValue(0.0f);
            } else {
                String decimal = String.valueOf(value);
                // Without showDecimal the float is truncated for display, so 8.7 shows as 8; with
                // it String.valueOf gives text such as 8.7.
                valueView.setText(!showDecimal ? String.valueOf((int) value) : decimal);
                unitView.setVisibility(View.VISIBLE);
                slider.setValue(value);
            }
        }
    }

    private void bindSettingsViews() {
        // Builds the system settings card: three slider rows, the error-suppression and version
        // switches, the ADC field and the info titles.
        systemSettingsView = inflateCard(rootView.findViewById(R.id.card_system_settings), "System settings", "Change system related parameters", R.layout.include_content_global_sys_settings);

        // Idle auto-shutdown runs 0 to 30 in steps of 1 with zero shown as Off; the default 5
        // stays until refreshSettingsUi applies the stored value.
        setupSlider(R.id.include_slider_auto_shutdown_idle, systemSettingsView, "Auto-shutdown delay", "min(s)", 1, 0, 30);
        setSliderValue(R.id.include_slider_auto_shutdown_idle, systemSettingsView, 5, true, false);
        findSlider(systemSettingsView, R.id.include_slider_auto_shutdown_idle).addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                onStart(slider);
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                onStop(slider);
            }

            public void onStart(Slider slider) {

            }

            public void onStop(Slider slider) {
                float value = slider.getValue();
                // Only the label is updated here; the slider already sits at the dropped value.
                updateSliderText(MotorSettingsFragment.this, R.id.include_slider_auto_shutdown_idle, getSystemSettingsView(MotorSettingsFragment.this), value, true, false);

                // The three system sliders differ only in register, 0xF7 here, 0xF8 for the locked
                // delay and 0xF6 for taillight brightness, each sent as a whole number and
                // followed by a system settings read.
                byte[] raw = BitUtils.toBytes((int) value);
                sendCommand(MotorSettingsFragment.this, (byte) 0xf7, raw);

                sendShfwRead(MotorSettingsFragment.this, new ReadSystemSettings().build());
            }
        });

        // The locked delay steps by 10 from 0 to 300 with default 60, zero again shown as Off.
        setupSlider(R.id.include_slider_auto_shutdown_locked, systemSettingsView, "Auto-shutdown delay when locked", "min(s)", 10, 0, 300);
        setSliderValue(R.id.include_slider_auto_shutdown_locked, systemSettingsView, 60, true, false);
        findSlider(systemSettingsView, R.id.include_slider_auto_shutdown_locked).addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                onStart(slider);
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                onStop(slider);
            }

            public void onStart(Slider slider) {

            }

            public void onStop(Slider slider) {
                float value = slider.getValue();
                updateSliderText(MotorSettingsFragment.this, R.id.include_slider_auto_shutdown_locked, getSystemSettingsView(MotorSettingsFragment.this), value, true, false);

                byte[] raw = BitUtils.toBytes((int) value);
                sendCommand(MotorSettingsFragment.this, (byte) 0xf8, raw);

                sendShfwRead(MotorSettingsFragment.this, new ReadSystemSettings().build());
            }
        });

        // Taillight brightness runs 0 to 100 percent in steps of 1 with default 15.
        setupSlider(R.id.include_slider_taillight_brightness, systemSettingsView, "Taillight brightness", "%", 1, 0, 100);
        setSliderValue(R.id.include_slider_taillight_brightness, systemSettingsView, 15, true, false);
        findSlider(systemSettingsView, R.id.include_slider_taillight_brightness).addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                onStart(slider);
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                onStop(slider);
            }

            public void onStart(Slider slider) {

            }

            public void onStop(Slider slider) {
                float value = slider.getValue();
                updateSliderText(MotorSettingsFragment.this, R.id.include_slider_taillight_brightness, getSystemSettingsView(MotorSettingsFragment.this), value, true, false);

                byte[] raw = BitUtils.toBytes((int) value);
                sendCommand(MotorSettingsFragment.this, (byte) 0xf6, raw);

                sendShfwRead(MotorSettingsFragment.this, new ReadSystemSettings().build());
            }
        });

        ((Switch) systemSettingsView.findViewById(R.id.no_error_raising_switch)).setOnCheckedChangeListener(this::onNoErrorRaisingToggled);
        ((Switch) systemSettingsView.findViewById(R.id.bms_temp_errors_switch)).setOnCheckedChangeListener(this::onBmsTempErrorsToggled);

        ((Switch) systemSettingsView.findViewById(R.id.bms_general_errors_switch)).setOnCheckedChangeListener(this::onBmsGeneralErrorsToggled);
        ((Switch) systemSettingsView.findViewById(R.id.motor_temp_errors_switch)).setOnCheckedChangeListener(this::onMotorTempErrorsToggled);
        ((Switch) systemSettingsView.findViewById(R.id.motor_general_errors_switch)).setOnCheckedChangeListener(this::onMotorGeneralErrorsToggled);
        ((Switch) systemSettingsView.findViewById(R.id.esc_temp_errors_switch)).setOnCheckedChangeListener(this::onEscTempErrorsToggled);
        ((Switch) systemSettingsView.findViewById(R.id.esc_general_errors_switch)).setOnCheckedChangeListener(this::onEscGeneralErrorsToggled);
        ((Switch) systemSettingsView.findViewById(R.id.throttle_brake_errors_switch)).setOnCheckedChangeListener(this::onThrottleBrakeErrorsToggled);
        ((Switch) systemSettingsView.findViewById(R.id.no_charging_mode_switch)).setOnCheckedChangeListener(this::onNoChargingModeToggled);

        ((Switch) systemSettingsView.findViewById(R.id.spoof_bms_version_switch)).setOnCheckedChangeListener(this::onSpoofBmsVersionToggled);
        ((Switch) systemSettingsView.findViewById(R.id.spoof_ble_version_switch)).setOnCheckedChangeListener(this::onSpoofBleVersionToggled);

        ((Switch) systemSettingsView.findViewById(R.id.brake_light_on_throttle_release)).setOnCheckedChangeListener(this::onBrakeLightOnThrottleReleaseToggled);
        ((Switch) systemSettingsView.findViewById(R.id.enableKeySwitchUsage)).setOnCheckedChangeListener(this::onKeySwitchUsageToggled);

        ((EditText) systemSettingsView.findViewById(R.id.maxADCvolts)).setOnFocusChangeListener(this::onMaxAdcVoltageChanged);

        // Each info title gets its own dialog title and HTML text, resolved once here.
        TextView shutdown = rootView.findViewById(R.id.shutdownTimeTitle);
        String systemTitle = getString(R.string.infoTitle_systemSettings);
        Spanned systemInfoText = Html.fromHtml(getString(R.string.info_systemSettings));
        shutdown.setOnClickListener(view -> showInfoDialog(systemTitle, systemInfoText, view));

        TextView lightsTitleView = rootView.findViewById(R.id.global_light_settings);
        String lightsTitle = getString(R.string.infoTitle_globalLights);
        Spanned lightsInfoText = Html.fromHtml(getString(R.string.info_globalLights));
        lightsTitleView.setOnClickListener(view -> showInfoDialog(lightsTitle, lightsInfoText, view));
        TextView versionTitleView = rootView.findViewById(R.id.versionSettingsTitle);
        String versionTitle = getString(R.string.infoTitle_versionSpoofing);
        Spanned versionInfoText = Html.fromHtml(getString(R.string.info_versionSpoofing));
        versionTitleView.setOnClickListener(view -> showInfoDialog(versionTitle, versionInfoText, view));
        TextView other = rootView.findViewById(R.id.otherSysSettingsTitle);
        String otherTitle = getString(R.string.infoTitle_otherSettings);
        Spanned otherInfoText = Html.fromHtml(getString(R.string.info_otherSettings));
        other.setOnClickListener(view -> showInfoDialog(otherTitle, otherInfoText, view));
        TextView error = rootView.findViewById(R.id.errorSuppressionTitle);
        String errorTitle = getString(R.string.infoTitle_ErrorSuppressionSettings);
        Spanned errorInfoText = Html.fromHtml(getString(R.string.info_ErrorSuppressionSettings));
        error.setOnClickListener(view -> showInfoDialog(errorTitle, errorInfoText, view));
        TextView adc = rootView.findViewById(R.id.adc_resistor_divider_voltage);
        String adcTitle = getString(R.string.infoTitle_maxADCResistor);
        // The value formatted into the ADC info text depends on the device: the special-model flag
        // wins with 56.52, then g2 and f2 take 69.92 and every other model 46.2.
        float maxADCSetting;
        if (scooterModel.isSpecialModel()) {maxADCSetting = 56.52f;}else{
            if (!scooterModel.getModel().equals("g2") && !scooterModel.getModel().equals("f2")) {
                maxADCSetting = 46.2f;
            } else {
                maxADCSetting = 69.92f;
            }
        }
        // String.format fills the placeholder in the string resource before the HTML is parsed.
        Spanned resistorInfoText = Html.fromHtml(String.format(getString(R.string.info_maxADCResistor), maxADCSetting));
        adc.setOnClickListener(view -> showInfoDialog(adcTitle, resistorInfoText, view));
    }

    private void onNewMaxMotorsToggled(CompoundButton buttonView, boolean isChecked) {
        if (!buttonView.isPressed()) return; // Should only trigger on user action
        int flags = (Integer) SettingsStore.getInstance().systemFlags().getValue();
        // Bit 8 of the system flags goes to 0xFE, which as a byte is the same register as the -2
        // used by the other system-flag switches.
        int newFlags = isChecked ? BitUtils.setBit(flags, 8) : BitUtils.clearBit(flags, 8);

        byte[] raw = BitUtils.toBytes(newFlags);
        sendCommand((byte) 0xfe, raw);

        // The write is always followed by a read of the system settings.

        sendShfwRead(new ReadSystemSettings().build());
    }

    private void onPreviousClick(View view) {
        // curveIndex never goes below 0, so the redraw only runs when there is an earlier page.
        if (curveIndex > 0) {
            curveIndex--;
            refreshCurve();
        }
    }

    /**
     * Like setSliderValue but never moves the slider: slider listeners call it after a drop, when
     * only the label and unit need changing.
     */
    private void updateSliderText(int includeId, View view, float value, boolean zeroIsOff, boolean isFloat) {
        ConstraintLayout throttlePane = view.findViewById(includeId);
        TextView txtValue = throttlePane.findViewById(R.id.value);
        TextView txtUnit = throttlePane.findViewById(R.id.unit);
        Slider slider = throttlePane.findViewById(R.id.slider);

        // Values outside the slider range leave the label unchanged.
        if (slider.getValueFrom() > value || slider.getValueTo() < value) {
            return;
        }
        if (zeroIsOff && value == 0) {
            txtUnit.setVisibility(View.GONE);
            txtValue.setText("Off");
        }
        else {
            String valueText = String.valueOf(value);
            if (!isFloat) {
                valueText = String.valueOf((int)value);
            }
            txtValue.setText(valueText);
            txtUnit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This static accessor lets code outside the instance reach the private hallSensorView field.
     */
    static View getHallSensorView(MotorSettingsFragment fragment) {
        return fragment.hallSensorView;
    }

    private void setupThrottleSection() {
        // Builds the throttle card: lever-mode picker, limit-type radios, the DPC curve editor and
        // the speed-limit, power-limit, smoothness and acceleration-boost sliders.
        throttleView = inflateCard(
                (CardView) rootView.findViewById(R.id.card_throttle),
                "Throttle",
                "Configure power and speed",
                R.layout.include_content_profile_throttle
        );

        // Both sections live inside the throttle card; onLimitTypeChanged switches between them.
        dpcSection = throttleView.findViewById(R.id.include_dpc_section);
        speedBasedSection = throttleView.findViewById(R.id.include_speedbased_section);

        ConstraintLayout modeBlock = throttleView.findViewById(R.id.mode_dialog);
        TextView modeText = modeBlock.findViewById(R.id.confirmation_dialog_textView);
        // The label starts on the first lever mode, matching the initial Sports value of
        // currentLeverMode.
        modeText.setText(profileNames[0]);
        modeBlock.setOnClickListener(v ->
                onLeverModeClicked(modeText, "Select mode", v)
        );

        RadioGroup modeGroup = throttleView.findViewById(R.id.radioGroup_throttle_mode);
        // This also fires when refreshCurve checks a radio from the store; onLimitTypeChanged
        // returns before writing while ignoreProfileUpdates is raised.
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> onLimitTypeChanged(group, checkedId));

        // Curve building
        Button buildCurveButton = dpcSection.findViewById(R.id.build_curve);
        buildCurveButton.setOnClickListener(v -> onBuildCurveClicked(v));
        Switch lockTouchSwitch = dpcSection.findViewById(R.id.lock_curve_touch);
        TextView selectedPointText = dpcSection.findViewById(R.id.selected_p);
        EditText pointValueText = dpcSection.findViewById(R.id.value_p);
        // A curve point edit commits when the field loses focus.
        pointValueText.setOnFocusChangeListener((v, hasFocus) -> onCurvePointEdited(v, hasFocus));
        Button previousButton = dpcSection.findViewById(R.id.previous_p);
        previousButton.setOnClickListener(v -> onPreviousClick(v));
        Button nextButton = dpcSection.findViewById(R.id.next_p);
        nextButton.setOnClickListener(v -> nextPoint(v));
        Switch autoAdvancedSwitch = dpcSection.findViewById(R.id.switch_auto_advanced);
        // The same static helper serves the brake card; it reacts only to a user press of the
        // switch.
        autoAdvancedSwitch.setOnCheckedChangeListener((button, checked) -> onAutoAdvancedToggled(autoAdvancedSwitch,
                buildCurveButton, lockTouchSwitch, selectedPointText, pointValueText, previousButton, nextButton, button,
                checked));
        ((GraphView) dpcSection.findViewById(R.id.curve)).setOnTouchListener((v, event) -> onCurveTouched(v, event));

        // Slider config
        setupSlider(R.id.include_slider_speed_limit, throttleView, "Speed limit", "km/h", 1.0F, 0.0F, 100.0F);
        // Default 32 km/h stays until refreshCurve applies the stored limit for the shown mode.
        setSliderValue(R.id.include_slider_speed_limit, throttleView, 32.0F, true, false);
        findSlider(throttleView, R.id.include_slider_speed_limit).addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            public void onStartTrackingTouch(Slider slider) {}

            public void onStopTrackingTouch(Slider slider) {
                // Speed limits use one register per mode after base + 16: Sports 0, Drive 1, Eco
                // 2; an unknown mode sends nothing.
                String mode = getCurrentLeverMode(MotorSettingsFragment.this);
                int offset;
                switch (mode) {
                    case "Sports":
                        offset = 0;
                        break;
                    case "Eco":
                        offset = 2;
                        break;
                    case "Drive":
                        offset = 1;
                        break;
                    default:
                        return;
                }
                // The float goes through int to byte; the 0 to 100 range fits in a byte.
                byte speedLimit = (byte) (int) slider.getValue();
                MotorSettingsFragment fragment = MotorSettingsFragment.this;
                // The second byte of the register is current smoothness, taken from its slider in
                // hundreds of mA: 300 mA becomes 3.
                byte smoothness = (byte) (int) (findSlider(fragment, getSpeedBasedSection(fragment),
                        R.id.include_slider_speed_based_current_raising).getValue() / 100.0F);
                // Model f is capped at 7, that is 700 mA, with a message explaining why.
                if (getDeviceInfo(MotorSettingsFragment.this).getModel().equals("f") && smoothness > 7) {
                    getMessenger(MotorSettingsFragment.this)
                            .showMessage("Due to the motor without hall sensor current smoothening can't exceed 700mA.", true);
                    smoothness = 7;
                }
                View page = getThrottleView(MotorSettingsFragment.this);
                // A zero limit cannot be combined with speed-based throttle: if that radio is
                // checked the write is refused and the profile reread restores the old slider;
                // otherwise the speed radio is disabled so it cannot be picked.
                if (speedLimit <= 0) {
                    if (((RadioButton) page.findViewById(R.id.radioButton_speed)).isChecked()) {
                        getMessenger(MotorSettingsFragment.this)
                                .showMessage("You must set a speed limit to use speed-based throttle!", true);
                        loadProfile(MotorSettingsFragment.this,
                                (Integer) SettingsStore.getInstance().editingProfile().getValue());
                        return;
                    }
                    getThrottleView(MotorSettingsFragment.this).findViewById(R.id.radioButton_speed).setEnabled(false);
                } else {
                    page.findViewById(R.id.radioButton_speed).setEnabled(true);
                }
                setSliderValue(fragment, R.id.include_slider_speed_limit, getThrottleView(fragment),
                        speedLimit, true, false);
                byte[] data = {speedLimit, smoothness};
                // Example profile 1, Drive: 1 + 16 + 1 = 18, payload {speed limit, smoothness}.
                sendCommand(fragment, (byte) (getProfileOffset(fragment) + 16 + offset), data);
                loadProfile(fragment, (Integer) SettingsStore.getInstance().editingProfile().getValue());
            }
        });
        setupSlider(R.id.include_slider_speed_based_power_limit, speedBasedSection, "Power limit", "A", 1.0F, 0.0F, 100.0F);
        setSliderValue(R.id.include_slider_speed_based_power_limit, speedBasedSection, 32.0F, false, false);
        findSlider(speedBasedSection, R.id.include_slider_speed_based_power_limit)
                .addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            public void onStartTrackingTouch(Slider slider) {}

            public void onStopTrackingTouch(Slider slider) {
                // Power-limit offsets 11, 3 and 7 are the curve blocks 8, 0 and 4 plus 3, so this
                // writes the fourth curve point of the shown mode.
                String mode = getCurrentLeverMode(MotorSettingsFragment.this);
                int offset;
                switch (mode) {
                    case "Sports":
                        offset = 11;
                        break;
                    case "Eco":
                        offset = 3;
                        break;
                    case "Drive":
                        offset = 7;
                        break;
                    default:
                        return;
                }
                float value = slider.getValue();
                MotorSettingsFragment fragment = MotorSettingsFragment.this;
                setSliderValue(fragment, R.id.include_slider_speed_based_power_limit, getSpeedBasedSection(fragment),
                        value, true, false);
                // Amps times 100: 32 A sends BitUtils.toBytes(3200).
                byte[] data = BitUtils.toBytes((int) (value * 100.0F));
                sendCommand(fragment, (byte) (getProfileOffset(fragment) + offset), data);
                loadProfile(fragment, (Integer) SettingsStore.getInstance().editingProfile().getValue());
            }
        });
        setupSlider(R.id.include_slider_speed_based_current_raising, speedBasedSection, "Current smoothness", "mA", 100.0F,
                0.0F, 2500.0F);
        setSliderValue(R.id.include_slider_speed_based_current_raising, speedBasedSection, 300.0F, true, false);
        findSlider(speedBasedSection, R.id.include_slider_speed_based_current_raising)
                .addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            public void onStartTrackingTouch(Slider slider) {}

            public void onStopTrackingTouch(Slider slider) {
                String mode = getCurrentLeverMode(MotorSettingsFragment.this);
                int offset;
                switch (mode) {
                    case "Sports":
                        offset = 0;
                        break;
                    case "Eco":
                        offset = 2;
                        break;
                    case "Drive":
                        offset = 1;
                        break;
                    default:
                        return;
                }
                // Smoothness travels in hundreds of mA; the division truncates, and the slider's
                // step of 100 keeps values whole, so 1200 mA becomes 12.
                byte smoothness = (byte) (int) (slider.getValue() / 100.0F);
                if (getDeviceInfo(MotorSettingsFragment.this).getModel().equals("f") && smoothness > 7) {
                    getMessenger(MotorSettingsFragment.this)
                            .showMessage("Due to the motor without hall sensor current smoothening can't exceed 700mA.", true);
                    smoothness = 7;
                }
                MotorSettingsFragment fragment = MotorSettingsFragment.this;
                // The speed limit comes from its slider, not the store, so both bytes of base + 16
                // + mode are resent together.
                byte speedLimit = (byte) (int) findSlider(fragment, getThrottleView(fragment),
                        R.id.include_slider_speed_limit).getValue();
                // Passing smoothness times 100 shows the value actually sent, for example 700
                // after the model f cap.
                setSliderValue(fragment, R.id.include_slider_speed_based_current_raising,
                        getSpeedBasedSection(fragment), smoothness * 100.0F, true, false);
                byte[] data = {speedLimit, smoothness};
                sendCommand(fragment, (byte) (getProfileOffset(fragment) + 16 + offset), data);
                loadProfile(fragment, (Integer) SettingsStore.getInstance().editingProfile().getValue());
            }
        });
        setupSlider(R.id.include_slider_accBoost, throttleView, "Acceleration Boost", "%", 10.0F, 0.0F, 100.0F);
        setSliderValue(R.id.include_slider_accBoost, throttleView, 0.0F, true, false);
        findSlider(throttleView, R.id.include_slider_accBoost).addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            public void onStartTrackingTouch(Slider slider) {}

            public void onStopTrackingTouch(Slider slider) {
                float value = slider.getValue();
                MotorSettingsFragment fragment = MotorSettingsFragment.this;
                setSliderValue(fragment, R.id.include_slider_accBoost, getThrottleView(fragment), value,
                        true, false);
                // Acceleration boost shares base + 32 with iq compensation, which goes first and
                // is taken from the store; the iq compensation slider sends the same pair with its
                // own value first.
                byte[] data = {(byte) (int) (float) ((Integer) SettingsStore.getInstance().iqCompensation().getValue()).intValue(),
                        (byte) (int) value};
                sendCommand(fragment, (byte) (getProfileOffset(fragment) + 32), data);
                loadProfile(fragment, (Integer) SettingsStore.getInstance().editingProfile().getValue());
            }
        });
        ((Switch) throttleView.findViewById(R.id.switchOvermodulationSports))
                .setOnCheckedChangeListener((button, checked) -> onSportsOvermodulationChanged(button, checked));
        ((Switch) throttleView.findViewById(R.id.switchOvermodulationDrive))
                .setOnCheckedChangeListener((button, checked) -> onDriveOvermodulationChanged(button, checked));
        ((Switch) throttleView.findViewById(R.id.switchOvermodulationEco))
                .setOnCheckedChangeListener((button, checked) -> onEcoOvermodulationChanged(button, checked));
        ((Switch) throttleView.findViewById(R.id.dpc_smoothening_off))
                .setOnCheckedChangeListener((button, checked) -> onDpcSmootheningOffChanged(button, checked));

        // Model-dependent values shown in the info dialogs
        String model = scooterModel.getModel();
        // Maps the model string to an index for the limit switch below; unknown models keep -1.
        int modelIndex = -1;
        switch (model) {
            case "f2plus":
                modelIndex = 0;
                break;
            case "e":
                modelIndex = 1;
                break;
            case "f":
                modelIndex = 2;
                break;
            case "1s":
                modelIndex = 3;
                break;
            case "f2":
                modelIndex = 4;
                break;
            case "g2":
                modelIndex = 5;
                break;
            case "esx":
                modelIndex = 6;
                break;
            case "max":
                modelIndex = 7;
                break;
            case "mi3":
                modelIndex = 8;
                break;
            case "pro":
                modelIndex = 9;
                break;
            case "m365":
                modelIndex = 10;
                break;
            case "lite":
                modelIndex = 11;
                break;
            case "pro2":
                modelIndex = 12;
                break;
            case "f2pro":
                modelIndex = 13;
                break;
            default:
                break;
        }
        // Limits formatted into the throttle-mode and power-limit info texts.
        int lowerValue = 0;
        int upperValue = 20;
        // Cases 1, 3, 6, 8 and 10 set upper 28 and fall into case 2, ending with 20 and 28; model
        // f gets 20 and 20, lite 15 and 20, f2plus, f2, g2, max and f2pro 25 and 32, pro and pro2
        // 25 and 30, unknown models 0 and 0.
        switch (modelIndex) {
            case 0:
            case 4:
            case 5:
            case 7:
            case 13:
                upperValue = 32;
                lowerValue = 25;
                break;
            case 1:
            case 3:
            case 6:
            case 8:
            case 10:
                upperValue = 28;
            case 2:
                lowerValue = 20;
                break;
            case 9:
            case 12:
                upperValue = 30;
                lowerValue = 25;
                break;
            case 11:
                lowerValue = 15;
                break;
            default:
                upperValue = 0;
                break;
        }

        // Info labels
        rootView.findViewById(R.id.selectModeHeader).setOnClickListener(v -> onSelectModeInfoClick(v));
        // The lambdas need effectively final copies of the two limits.
        int finalLower = lowerValue;
        int finalUpper = upperValue;
        rootView.findViewById(R.id.titleThrottleMode).setOnClickListener(v -> onThrottleModeInfoClick(finalLower, finalUpper, v));
        rootView.findViewById(R.id.include_slider_speed_based_power_limit)
                .findViewById(R.id.hint).setOnClickListener(v -> onPowerLimitInfoClick(finalLower, finalUpper, v));
        rootView.findViewById(R.id.include_slider_speed_based_current_raising)
                .findViewById(R.id.hint).setOnClickListener(v -> onCurrentSmoothnessInfoClick(v));
        rootView.findViewById(R.id.include_slider_accBoost).findViewById(R.id.hint)
                .setOnClickListener(v -> onAccBoostInfoClick(v));
        rootView.findViewById(R.id.titleMotorPwmOvermodulation).setOnClickListener(v -> onOvermodulationInfoClick(v));
    }

    private void showWheelSizeInfo(float wheelSize, View v) {
        // The model's default wheel size chosen in setupMotorSettings fills the placeholder of the
        // info text.
        showInfoDialog(getString(R.string.infoTitle_wheelSize),
                Html.fromHtml(String.format(getString(R.string.info_wheelSize), wheelSize)));
    }

    private void nextPoint(View v) {
        // curveIndex stops at 3, the last of four points; a redraw runs only when it moves.
        if (curveIndex < 3) {
            curveIndex++;
            refreshCurve();
        }
    }

    private void refreshBrakeCurve() {
        // brakeCurve must hold at least four values, since index 3 and selectedBrakePoint read
        // from it.
        int[] data = (int[]) SettingsStore.getInstance().brakeCurve().getValue();

        updateExpertVisibility();
        // The brake sliders are refreshed here together with the curve, so refreshAllViews reaches
        // them through this method.
        setSliderValue(R.id.include_slider_autobraking, brakeView, ((Integer) SettingsStore.getInstance().autoBraking().getValue()).intValue(), true, false);
        setSliderValue(R.id.include_slider_brakeMinSpeed, brakeView, ((Integer) SettingsStore.getInstance().brakeMinSpeed().getValue()).intValue(), false, false);
        setSliderValue(R.id.include_slider_brakeOvershootCurrent, brakeView, ((Integer) SettingsStore.getInstance().brakeOvershootCurrent().getValue()).intValue(), false, false);
        setSliderValue(R.id.include_slider_brakeBoost, brakeView, ((Integer) SettingsStore.getInstance().brakeBoost().getValue()).intValue(), true, false);
        // Draw point
        TextView idx = brakeCurveSection.findViewById(R.id.selected_p);
        // selectedBrakePoint is 0-based but shown 1-based, out of four points.
        idx.setText("Selected: " + (selectedBrakePoint + 1) + "/4");

        EditText val = brakeCurveSection.findViewById(R.id.value_p);
        // The field shows the raw stored value; the graph below divides it by 1000.
        val.setText(String.valueOf(data[selectedBrakePoint]));

        // Draw graph
        LineGraphSeries<DataPoint> boostSeries = new LineGraphSeries<>(new DataPoint[]{
                new DataPoint(0.0, 0.0),
                new DataPoint(1.0, data[0] / 1000),
                new DataPoint(2.0, data[1] / 1000),
                new DataPoint(3.0, data[2] / 1000),
                new DataPoint(4.0, data[3] / 1000)
        });

        // Points at x 1 to 4 match the touch slots used by handleCurveTouch, with a fixed origin
        // point at 0; integer division drops fractions, so 45678 plots at 45.
        boostSeries.setDrawDataPoints(true);
        boostSeries.setDataPointsRadius(20f);

        GraphView graph = brakeCurveSection.findViewById(R.id.curve);
        // Fixed axes 0 to 4 and 0 to 100 keep the graph from rescaling, so a touch position maps
        // directly onto a point and a value.
        graph.getViewport().setScalable(false);
        graph.getViewport().setScrollable(false);
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(0.0);
        graph.getViewport().setMaxX(4.0);

        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setMinY(0.0);
        graph.getViewport().setMaxY(100.0);

        // Old series are removed so repeated refreshes do not stack lines.
        graph.removeAllSeries();

        graph.addSeries(boostSeries);

        graph.getGridLabelRenderer().setGridColor(Color.BLACK);
    }

    private void setupUserInterfaceSection() {
        // Builds the user-interface card: main, alternating, battery-bar and idle dash pickers,
        // the profile beep picker and two switches.
        userInterfaceView = inflateCard(
                (CardView) rootView.findViewById(R.id.card_user_interface),
                "User interface",
                "Change display and button behavior",
                R.layout.include_content_profile_user_interface
        );

        ConstraintLayout mainDashBlock = userInterfaceView.findViewById(R.id.main_dash_data);
        TextView mainDashText = mainDashBlock.findViewById(R.id.confirmation_dialog_textView);
        // Each picker label starts on the first entry of its model-dependent list until
        // refreshAllViews sets the stored one.
        mainDashText.setText(mainDashOptions()[0]);
        mainDashBlock.setOnClickListener(v -> onMainDashClick(mainDashText, "Select main dash data", v));

        ConstraintLayout altDashBlock = userInterfaceView.findViewById(R.id.alt_dash_data);
        TextView altDashText = altDashBlock.findViewById(R.id.confirmation_dialog_textView);
        altDashText.setText(altDashOptions()[0]);
        altDashBlock.setOnClickListener(v -> onAltDashClick(altDashText, "Select alternating dash data", v));

        ConstraintLayout batteryBarBlock = userInterfaceView.findViewById(R.id.battery_bar_data);
        TextView batteryBarText = batteryBarBlock.findViewById(R.id.confirmation_dialog_textView);
        batteryBarText.setText(batteryBarOptions()[0]);
        batteryBarBlock.setOnClickListener(v -> onBatteryBarClick(batteryBarText, "Select battery bar data", v));

        ConstraintLayout idleDashBlock = userInterfaceView.findViewById(R.id.idle_dash_data);
        TextView idleDashText = idleDashBlock.findViewById(R.id.confirmation_dialog_textView);
        idleDashText.setText(idleDashOptions()[0]);
        idleDashBlock.setOnClickListener(v -> onIdleDashClick(idleDashText, "Select idle dash data", v));

        ConstraintLayout beepBlock = userInterfaceView.findViewById(R.id.profile_beep_type);
        TextView beepText = beepBlock.findViewById(R.id.confirmation_dialog_textView);
        beepText.setText(beepOptions[0]);
        // The profile beep picker uses buildBeepOptions and routes through INIT_BEEP, whose
        // payload pairs the picked index with the stored init mode.
        beepBlock.setOnClickListener(v -> showInitBeepPicker(beepText, "Select profile beep type", v));

        ((Switch) userInterfaceView.findViewById(R.id.no_pwr_beep)).setOnCheckedChangeListener((btn, checked) -> onNoPowerBeepToggled(btn, checked));

        ((Switch) userInterfaceView.findViewById(R.id.swap_btn_fun)).setOnCheckedChangeListener((btn, checked) -> onSwapButtonFunctionToggled(btn, checked));

        TextView info = (TextView) rootView.findViewById(R.id.mainDashDataTitle);
        String uiTitle = getString(R.string.infoTitle_ui);
        Spanned uiCaption = Html.fromHtml(getString(R.string.info_ui));
        info.setOnClickListener(v -> showInfoDialog(uiTitle, uiCaption, v));
    }

    private void showPwmFrequencyInfo(View v) {
        showInfoDialog(getString(R.string.infoTitle_pwmFrequency), Html.fromHtml(getString(R.string.info_pwmFrequency)));
    }

    // Shows the manual curve editor while auto-advanced is on, otherwise the curve builder button
    private static void onAutoAdvancedToggled(Switch autoAdvancedSwitch, Button buildCurveButton, Switch lockTouchSwitch,
            TextView selectedPointText, EditText pointValueText, Button previousButton, Button nextButton,
            CompoundButton button, boolean checked) {
        // isPressed ignores programmatic changes, so store refreshes never switch between the
        // point editor and the builder button.
        if (autoAdvancedSwitch.isPressed()) {
            if (checked) {
                buildCurveButton.setVisibility(View.GONE);
                lockTouchSwitch.setVisibility(View.VISIBLE);
                selectedPointText.setVisibility(View.VISIBLE);
                pointValueText.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            } else {
                buildCurveButton.setVisibility(View.VISIBLE);
                lockTouchSwitch.setVisibility(View.GONE);
                selectedPointText.setVisibility(View.GONE);
                pointValueText.setVisibility(View.GONE);
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            }
        }
    }

    private void refreshCurvePreview(View view) {
        // The preview uses the dialog sliders, not the store, and divides by 100 for the 0 to 100
        // axis: points 781, 1875, 3281 and 5000 plot at 7, 18, 32 and 50.
        int[] points = computeCurveValues(view);
        LineGraphSeries<DataPoint> series = new LineGraphSeries<>(new DataPoint[]{
                new DataPoint(0.0, 0.0),
                new DataPoint(1.0, points[0] / 100),
                new DataPoint(2.0, points[1] / 100),
                new DataPoint(3.0, points[2] / 100),
                new DataPoint(4.0, points[3] / 100)
        });
        series.setDrawDataPoints(true);
        series.setDataPointsRadius(20f);

        GraphView graph = view.findViewById(R.id.curve_preview);
        graph.getViewport().setScalable(false);
        graph.getViewport().setScrollable(false);
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(0.0);
        graph.getViewport().setMaxX(4.0);
        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setMinY(0.0);
        graph.getViewport().setMaxY(100.0);
        graph.removeAllSeries();
        graph.addSeries(series);
        graph.getGridLabelRenderer().setGridColor(Color.BLACK);
    }

    static View getMotorSettingsView(MotorSettingsFragment fragment) {
        return fragment.motorSettingsView;
    }

    /**
     * Returns true for an empty array, so refreshCurve treats an empty Sports curve like an
     * all-zero one.
     */
    public static boolean areAllZero(int[] array) {
        for (int value : array) {
            if (value != 0)
                return false;
        }

        return true;
    }

    private void showOtherMotorSettingsInfo(View v) {
        showInfoDialog(getString(R.string.infoTitle_otherMotorSettings), Html.fromHtml(getString(R.string.info_otherMotorSettings)));
    }

    private boolean onCurveTouched(View v, MotionEvent event) {
        // Touch editing needs the lock switch off and auto-advanced on; otherwise the parent may
        // intercept again and returning false lets the graph handle the touch.
        boolean locked = ((Switch) dpcSection.findViewById(R.id.lock_curve_touch)).isChecked();
        boolean autoAdvanced = ((Switch) dpcSection.findViewById(R.id.switch_auto_advanced)).isChecked();
        int offset = 0;
        if (!locked && autoAdvanced) {
            // Stops the scrolling parent from taking the gesture while the user presses on the
            // graph.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The graph width holds five equal slots; slots 1 to 4 are the editable points
                float x = event.getX() / v.getWidth();
                // y is flipped and clamped so the bottom is 0 and the top 1; a release 30 percent
                // of the height from the top gives 0.7.
                float y = Math.max(0.0F, Math.min(1.0F, 1.0F - event.getY() / v.getHeight()));
                // The width holds five slots and slot 0 holds only the fixed origin, so it is
                // ignored; x = 0.5 gives slot 2 and point index 1.
                int point = (int) (x * 5.0F);
                if (point >= 1 && point <= 4) {
                    curveIndex = point - 1;
                    // y 0.7 sends BitUtils.toBytes(7000), the same 0 to 10000 scale as typed
                    // values after division by ten.
                    byte[] data = BitUtils.toBytes((int) (y * 10000.0F));
                    // Eco keeps the default offset 0, the same as Eco's block in
                    // onCurvePointEdited.
                    switch (currentLeverMode) {
                        case "Sports":
                            offset = 8;
                            break;
                        case "Brake":
                            offset = 12;
                            break;
                        case "Drive":
                            offset = 4;
                            break;
                        default:
                            break;
                    }
                    sendCommand((byte) (getProfileOffset() + offset + curveIndex), data);
                    loadProfile((Integer) SettingsStore.getInstance().editingProfile().getValue());
                }
            }
            // All events are consumed while editing is enabled; only ACTION_UP writes.
            return true;
        }
        v.getParent().requestDisallowInterceptTouchEvent(false);
        return false;
    }

    private void refreshCurve() {
        // The Sports-curve warning is checked whichever lever mode is shown.
        if (areAllZero((int[]) SettingsStore.getInstance().sportsThrottleCurve().getValue())) {
            messenger.showDialog("Warning",
                    Html.fromHtml("The currently edited profile lacks a throttle curve for the Sports (S) mode.<br /><br /><b>This could be the reason your scooter isn't accelerating.</b><br /><br />If this is intended behaviour, you can ignore this message. If not, head over to the \"Throttle and brake\" section and configure a curve."),
                    true);
        }
        boolean speedBased;
        LiveData curveData;
        int speedLimit;
        float currentRaising;
        // Each mode reads its own limit, mode flag, smoothness and curve; any other lever mode
        // returns before touching the views.
        switch (currentLeverMode) {
            case "Sports":
                speedLimit = (Integer) SettingsStore.getInstance().sportsSpeedLimit().getValue();
                speedBased = (Boolean) SettingsStore.getInstance().sportsSpeedBased().getValue();
                currentRaising = (Float) SettingsStore.getInstance().sportsCurrentRaising().getValue();
                curveData = SettingsStore.getInstance().sportsThrottleCurve();
                break;
            case "Eco":
                speedLimit = (Integer) SettingsStore.getInstance().ecoSpeedLimit().getValue();
                speedBased = (Boolean) SettingsStore.getInstance().ecoSpeedBased().getValue();
                currentRaising = (Float) SettingsStore.getInstance().ecoCurrentRaising().getValue();
                curveData = SettingsStore.getInstance().ecoThrottleCurve();
                break;
            case "Drive":
                speedLimit = (Integer) SettingsStore.getInstance().driveSpeedLimit().getValue();
                speedBased = (Boolean) SettingsStore.getInstance().driveSpeedBased().getValue();
                currentRaising = (Float) SettingsStore.getInstance().driveCurrentRaising().getValue();
                curveData = SettingsStore.getInstance().driveThrottleCurve();
                break;
            default:
                return;
        }
        // The curve must hold at least four entries, since index 3 and curveIndex (0 to 3)
        // read from it.
        int[] curve = (int[]) curveData.getValue();
        CompoundButton speedButton = (RadioButton) throttleView.findViewById(sh.cfw.utility.R.id.radioButton_speed);
        CompoundButton powerButton = (RadioButton) throttleView.findViewById(sh.cfw.utility.R.id.radioButton_power);
        // Checking a radio fires onLimitTypeChanged, which switches the visible section.
        if (speedBased) {
            speedButton.setChecked(true);
        } else {
            powerButton.setChecked(true);
        }
        updateExpertVisibility();
        setSliderValue(sh.cfw.utility.R.id.include_slider_speed_limit, throttleView, speedLimit, true, false);
        // The fourth curve point divided by 1000 is shown as the power limit, the same register
        // the power-limit slider writes.
        setSliderValue(sh.cfw.utility.R.id.include_slider_speed_based_power_limit, speedBasedSection, curve[3] / 1000, false, false);
        setSliderValue(sh.cfw.utility.R.id.include_slider_speed_based_current_raising, speedBasedSection, currentRaising, true, false);
        setSliderValue(sh.cfw.utility.R.id.include_slider_accBoost, throttleView,
                ((Integer) SettingsStore.getInstance().accelerationBoost().getValue()).intValue(), true, false);
        ((TextView) dpcSection.findViewById(sh.cfw.utility.R.id.selected_p)).setText("Selected: " + (curveIndex + 1) + "/4");
        ((EditText) dpcSection.findViewById(sh.cfw.utility.R.id.value_p)).setText(String.valueOf(curve[curveIndex]));
        LineGraphSeries series = new LineGraphSeries(new DataPoint[]{new DataPoint(0.0, 0.0),
                new DataPoint(1.0, curve[0] / 1000), new DataPoint(2.0, curve[1] / 1000),
                new DataPoint(3.0, curve[2] / 1000), new DataPoint(4.0, curve[3] / 1000)});
        series.setDrawDataPoints(true);
        series.setDataPointsRadius(20.0F);
        GraphView graph = (GraphView) requireActivity().findViewById(sh.cfw.utility.R.id.curve);
        graph.getViewport().setScalable(false);
        graph.getViewport().setScrollable(false);
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(0.0);
        graph.getViewport().setMaxX(4.0);
        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setMinY(0.0);
        graph.getViewport().setMaxY(100.0);
        graph.removeAllSeries();
        graph.addSeries(series);
        // -16777216 is 0xFF000000, the value of Color.BLACK used by the other graphs.
        graph.getGridLabelRenderer().setGridColor(-16777216);
        View speedRadio = (RadioButton) throttleView.findViewById(sh.cfw.utility.R.id.radioButton_speed);
        // Speed based mode needs a speed limit to work with
        if (speedLimit < 1) {
            speedRadio.setEnabled(false);
        } else {
            speedRadio.setEnabled(true);
        }
    }

    static View getSpeedBasedSection(MotorSettingsFragment fragment) {
        return fragment.speedBasedSection;
    }

    private boolean isSpecialModel() {
        // Reads the model id from the store, unlike scooterModel.isSpecialModel used in
        // bindSettingsViews; the three listed ids get reduced option lists and a notice.
        int model = (Integer) SettingsStore.getInstance().modelId().getValue();
        return model == 74 || model == 75 || model == 555;
    }

    private void onAutoholdChanged(CompoundButton button, boolean isChecked) {
        // Autohold is bit 14 of the profile flags at base + 21; the whole flags word is resent
        // with that bit changed.
        int currentFlags = (Integer) SettingsStore.getInstance().profileFlags().getValue();
        int newValue = isChecked ? BitUtils.setBit(currentFlags, 14) : BitUtils.clearBit(currentFlags, 14);
        sendCommand((byte) (getProfileOffset() + 21), BitUtils.toBytes(newValue));
        loadProfile((Integer) SettingsStore.getInstance().editingProfile().getValue());
    }

    private void onDriveOvermodulationChanged(CompoundButton button, boolean isChecked) {
        // Drive overmodulation is bit 1 of the feature flags at base + 33; Sports uses bit 0 and
        // Eco bit 2 in the neighbouring handlers.
        int currentFlags = (Integer) SettingsStore.getInstance().featureFlags().getValue();
        int newValue = isChecked ? BitUtils.setBit(currentFlags, 1) : BitUtils.clearBit(currentFlags, 1);
        sendCommand((byte) (getProfileOffset() + 33), BitUtils.toBytes(newValue));
        loadProfile((Integer) SettingsStore.getInstance().editingProfile().getValue());
    }

    private void sendCommand(byte register, byte[] data) {
        // Every write goes through MessageBus as a WriteRegister to the SHFW target; the register
        // byte is the only addressing, so callers add getProfileOffset themselves for per-profile
        // settings.
        MessageBus.getInstance().post(new ScooterCommand((byte) 62, (byte) 32, register, data,
                ScooterCommand.Operation.WriteRegister, ScooterCommand.Target.SHFW));
    }

    static View getSystemSettingsView(MotorSettingsFragment fragment) {
        return fragment.systemSettingsView;
    }

    private void writeCurve(View view, boolean enabled, DialogInterface dialog, int which) {
        int[] curve = computeCurveValues(view);
        // Eight bytes hold the four points in order, two bytes each taken from the start of
        // BitUtils.toBytes.
        final byte[] data = new byte[8];
        // Each of the four curve points takes two bytes
        System.arraycopy(BitUtils.toBytes(curve[0]), 0, data, 0, 2);
        System.arraycopy(BitUtils.toBytes(curve[1]), 0, data, 2, 2);
        System.arraycopy(BitUtils.toBytes(curve[2]), 0, data, 4, 2);
        System.arraycopy(BitUtils.toBytes(curve[3]), 0, data, 6, 2);
        byte startAddress;
        switch (currentLeverMode) {
            case "Sports":
                startAddress = 0x08;
                break;
            case "Eco":
                startAddress = 0x00;
                break;
            case "Drive":
                startAddress = 0x04;
                break;
            default:
                return;
        }
        // With enabled false, as from the brake builder, the curve goes to block 0x0C instead of
        // the lever mode's block, though an unknown mode still returns in the switch above.
        if (!enabled) {
            startAddress = 0x0C;
        }

        // The whole curve goes in one write; example profile 3, Sports: 119 + 8 = 127.
        sendCommand((byte) (getProfileOffset() + startAddress), data);

        loadProfile((Integer) SettingsStore.getInstance().editingProfile().getValue());
    }

    private void onAutoholdBeepsChanged(CompoundButton button, boolean isChecked) {
        int currentFlags = (Integer) SettingsStore.getInstance().profileFlags().getValue();
        // Autohold beeps are bit 15 of the profile flags, the same word as autohold at base + 21.
        int newValue = isChecked ? BitUtils.setBit(currentFlags, 15) : BitUtils.clearBit(currentFlags, 15);
        sendCommand((byte) (getProfileOffset() + 21), BitUtils.toBytes(newValue));
        loadProfile((Integer) SettingsStore.getInstance().editingProfile().getValue());
    }

    private void onEcoOvermodulationChanged(CompoundButton button, boolean isChecked) {
        // Eco overmodulation is bit 2 of the feature flags at base + 33.
        int currentFlags = (Integer) SettingsStore.getInstance().featureFlags().getValue();
        int newValue = isChecked ? BitUtils.setBit(currentFlags, 2) : BitUtils.clearBit(currentFlags, 2);
        sendCommand((byte) (getProfileOffset() + 33), BitUtils.toBytes(newValue));
        loadProfile((Integer) SettingsStore.getInstance().editingProfile().getValue());
    }

    // Gives listener classes access to the accel page
    static View getMotorStartSpeedView(MotorSettingsFragment fragment) {
        return fragment.motorStartSpeedView;
    }

    private static void ignoreDialogClick(DialogInterface dialog, int which) {}

    private void onSportsOvermodulationChanged(CompoundButton button, boolean isChecked) {
        // Sports overmodulation is bit 0 of the feature flags at base + 33.
        int currentFlags = (Integer) SettingsStore.getInstance().featureFlags().getValue();
        int newValue = isChecked ? BitUtils.setBit(currentFlags, 0) : BitUtils.clearBit(currentFlags, 0);
        sendCommand((byte) (getProfileOffset() + 33), BitUtils.toBytes(newValue));
        loadProfile((Integer) SettingsStore.getInstance().editingProfile().getValue());
    }

    private void onDpcSmootheningOffChanged(CompoundButton button, boolean isChecked) {
        // Turning DPC smoothening off sets bit 3 of the feature flags at base + 33.
        int currentFlags = (Integer) SettingsStore.getInstance().featureFlags().getValue();
        int newValue = isChecked ? BitUtils.setBit(currentFlags, 3) : BitUtils.clearBit(currentFlags, 3);
        sendCommand((byte) (getProfileOffset() + 33), BitUtils.toBytes(newValue));
        loadProfile((Integer) SettingsStore.getInstance().editingProfile().getValue());
    }

    static View getThrottleView(MotorSettingsFragment fragment) {
        return fragment.throttleView;
    }

    private static void toggleLayout(ConstraintLayout details, Button collapseButton, View view) {
        int icon;
        // Each click flips the card body between shown and hidden and swaps the arrow icon to
        // match.
        if (details.getVisibility() == View.GONE) {
            details.setVisibility(View.VISIBLE);
            icon = sh.cfw.utility.R.drawable.ic_keyboard_arrow_up_black_24dp;
        } else {
            details.setVisibility(View.GONE);
            icon = sh.cfw.utility.R.drawable.ic_keyboard_arrow_down_black_24dp;
        }
        collapseButton.setBackgroundResource(icon);
    }

    private void onEditProfileClick(TextView label, String title, View view) {
        // The list has no Off entry, so the picked index plus one is the profile number that
        // onOptionSelected loads.
        showProfilePicker(label, getProfileNames(false), title, ActionType.EDIT_PROFILE);
    }

    private void onNegativeStartSpeedChanged(CompoundButton button, boolean isChecked) {
        // Negative start speed is bit 5 of the feature flags at base + 33.
        int currentFlags = (Integer) SettingsStore.getInstance().featureFlags().getValue();
        int newValue = isChecked ? BitUtils.setBit(currentFlags, 5) : BitUtils.clearBit(currentFlags, 5);
        sendCommand((byte) (getProfileOffset() + 33), BitUtils.toBytes(newValue));
        loadProfile((Integer) SettingsStore.getInstance().editingProfile().getValue());
    }

    public static void refreshSettingsUi(MotorSettingsFragment fragment, Boolean value) {
        // Static forwarders like this one are what the observer lambdas in onCreateView call.
        fragment.refreshSettingsUi(value);
    }

    private static void dismissDialog(DialogInterface dialog) {
        dialog.dismiss();
    }

    private void onSelectModeInfoClick(View view) {
        showInfoDialog(getString(sh.cfw.utility.R.string.infoTitle_selectMode),
                Html.fromHtml(getString(sh.cfw.utility.R.string.info_selectMode)));
    }

    static BitUtils getMessenger(MotorSettingsFragment fragment) {
        return fragment.messenger;
    }

    private void onManageProfileChoice(Handler actionHandler, String[] options, DialogInterface dialog, int which) {
        // The dismissal is posted 400 ms later while the chosen action starts at once.
        actionHandler.postDelayed(() -> dismissDialog(dialog), 400L);
        // Options are matched by label, so these strings must equal the options array in
        // showManageProfileDialog.
        switch (options[which]) {
            case "Rename":
                showRenameProfileDialog();
                break;
            case "Copy into":
                showCopyProfileDialog();
                break;
            case "Reset":
                resetProfile();
                break;
            default:
                return;
        }
    }

    private void onThrottleModeInfoClick(int firstLimit, int secondLimit, View view) {
        // The model name and the two limits from setupThrottleSection fill the placeholders, and
        // the responsibility note is appended.
        showInfoDialog(getString(sh.cfw.utility.R.string.infoTitle_powerSpeed_throttleMode),
                Html.fromHtml(String.format(getString(sh.cfw.utility.R.string.info_powerSpeed_throttleMode),
                scooterModel.getName(), Integer.valueOf(firstLimit), Integer.valueOf(secondLimit)) + "<br /><br />"
                + getString(sh.cfw.utility.R.string.sh_responsibility)));
    }

    public static void refreshProfileHeader(MotorSettingsFragment fragment, Boolean value) {
        fragment.refreshProfileHeader(value);
    }

    static String getCurrentLeverMode(MotorSettingsFragment fragment) {
        return fragment.currentLeverMode;
    }

    private void onOptionSelected(String[] options, TextView label, Handler handler, ActionType actionType,
                                  DialogInterface dialog, int which) {
        // The label changes at once, before any write or reread; a later store refresh replaces it
        // with the device's value.
        label.setText(pendingValue = options[which]);
        handler.postDelayed(() -> dismissDialog(dialog), 400L);
        switch (actionType) {
            case LEVER_MODE:
                // Lever mode is local: it changes which mode's curve and limits are shown, and
                // raising ignoreProfileUpdates keeps the radio changes made by refreshCurve from
                // being written.
                currentLeverMode = pendingValue;
                ignoreProfileUpdates = true;
                refreshCurve();
                refreshBrakeCurve();
                ignoreProfileUpdates = false;
                return;
            case ACTIVE_PROFILE:
                // The active and edit profile pickers list getProfileNames(false) and send the index
                // plus one, so the first entry writes 1. The boot, brake and throttle pickers
                // below list getProfileNames(true) and send the index unchanged.
                sendCommand((byte) 0xB2, BitUtils.toBytes(which + 1));
                // Reading the triggers back lets refreshProfilesUi show what the device stored.
                sendShfwRead(new ReadProfileTriggers().build());
                return;
            case EDIT_PROFILE:
                // Writes nothing; it reads profile which + 1, whose data then fills the screen.
                loadProfile(which + 1);
                return;
            case BOOT_PROFILE:
                // These registers are absolute, not shifted by the profile offset. Each write is
                // followed by a ReadProfileTriggers instead of a profile reload.
                sendCommand((byte) 0xB3, BitUtils.toBytes(which));
                sendShfwRead(new ReadProfileTriggers().build());
                return;
            case BRAKE_PROFILE:
                sendCommand((byte) 0xB4, BitUtils.toBytes(which));
                sendShfwRead(new ReadProfileTriggers().build());
                return;
            case THROTTLE_PROFILE:
                sendCommand((byte) 0xB5, BitUtils.toBytes(which));
                sendShfwRead(new ReadProfileTriggers().build());
                return;
            case THROTTLE_BRAKE_PROFILE:
                sendCommand((byte) 0xB6, BitUtils.toBytes(which));
                sendShfwRead(new ReadProfileTriggers().build());
                return;
            case BRAKE_BTN_PROFILE:
                sendCommand((byte) 0xB7, BitUtils.toBytes(which));
                sendShfwRead(new ReadProfileTriggers().build());
                return;
            case BRAKE_DOUBLE_BTN_PROFILE:
                sendCommand((byte) 0xB8, BitUtils.toBytes(which));
                sendShfwRead(new ReadProfileTriggers().build());
                return;
            case BRAKE_THROTTLE_PROFILE:
                sendCommand((byte) 0xB9, BitUtils.toBytes(which));
                sendShfwRead(new ReadProfileTriggers().build());
                return;
            case CC_TYPE: {
                // CC mode and CC beep share base + 0x18 as {mode, beep}; each case resends the
                // other half from the store, so picking Double tap (3) with stored beep 1 sends
                // {3, 1}.
                byte[] ccBytes = {(byte) which,
                        (byte) ((Integer) SettingsStore.getInstance().ccBeep().getValue()).intValue()};
                sendCommand((byte) (getProfileOffset() + 0x18), ccBytes);
                break;
            }
            case CC_BEEP: {
                byte[] ccBeepBytes = {(byte) ((Integer) SettingsStore.getInstance().ccMode().getValue()).intValue(),
                        (byte) which};
                sendCommand((byte) (getProfileOffset() + 0x18), ccBeepBytes);
                break;
            }
            case CC_BEEP_OFF: {
                // Beep-off shares base + 0x19 with the activation delay, delay first, the same
                // layout the delay slider sends.
                byte[] ccBeepOffBytes = {(byte) ((Integer) SettingsStore.getInstance().ccDelay().getValue()).intValue(),
                        (byte) which};
                sendCommand((byte) (getProfileOffset() + 0x19), ccBeepOffBytes);
                break;
            }
            case INIT_MODE: {
                // Init mode and profile beep share base + 0x1A as {mode, beep}.
                byte[] initModeBytes = {(byte) which,
                        (byte) ((Integer) SettingsStore.getInstance().profileBeepType().getValue()).intValue()};
                sendCommand((byte) (getProfileOffset() + 0x1A), initModeBytes);
                break;
            }
            case INIT_BEEP: {
                byte[] initBeepBytes = {(byte) ((Integer) SettingsStore.getInstance().initMode().getValue()).intValue(),
                        (byte) which};
                sendCommand((byte) (getProfileOffset() + 0x1A), initBeepBytes);
                break;
            }
            case BRAKE_LIGHT_MODE: {
                // Frequency first and mode second at base + 0x14, the same layout as the
                // flash-speed slider.
                byte[] brakeLightBytes = {(byte) ((Integer) SettingsStore.getInstance().brakeLightFrequency().getValue()).intValue(),
                        (byte) which};
                sendCommand((byte) (getProfileOffset() + 0x14), brakeLightBytes);
                break;
            }
            case MAIN_DASH_DATA: {
                // Main and idle dash data share offset 0x16 as [idle, main]. The index is the
                // picked label's position in dashDataOptions.
                byte[] mainDashBytes = {(byte) ((Integer) SettingsStore.getInstance().idleDashData().getValue()).intValue(),
                        (byte) dashDataOptions.indexOf(pendingValue)};
                sendCommand((byte) (getProfileOffset() + 0x16), mainDashBytes);
                break;
            }
            case IDLE_DASH_DATA: {
                // Idle goes first; indexOf maps the picked label to its code, for example Battery
                // level to 5.
                byte[] idleDashBytes = {(byte) dashDataOptions.indexOf(pendingValue),
                        (byte) ((Integer) SettingsStore.getInstance().mainDashData().getValue()).intValue()};
                sendCommand((byte) (getProfileOffset() + 0x16), idleDashBytes);
                break;
            }
            case ALT_DASH_DATA: {
                // Alternating dash and battery bar share base + 0x17 as {alternating, battery
                // bar}.
                byte[] altDashBytes = {(byte) dashDataOptions.indexOf(pendingValue),
                        (byte) ((Integer) SettingsStore.getInstance().batteryBarData().getValue()).intValue()};
                sendCommand((byte) (getProfileOffset() + 0x17), altDashBytes);
                break;
            }
            case BATTERY_BAR_DATA: {
                byte[] batteryBarBytes = {(byte) ((Integer) SettingsStore.getInstance().altDashData().getValue()).intValue(),
                        (byte) batteryBarNames.indexOf(pendingValue)};
                sendCommand((byte) (getProfileOffset() + 0x17), batteryBarBytes);
                break;
            }
            case EMU_CONFIG:
                // Absolute register 0xFA takes the position in emuNames, 0 for no emulation. It is
                // followed by a ReadSystemSettings request, not a profile reload.
                sendCommand((byte) 0xFA, BitUtils.toBytes(which));
                sendShfwRead(new ReadSystemSettings().build());
                return;
            default:
                return;
        }
        // Profile-relative cases break out of the switch to this shared reread; the
        // absolute-register cases returned earlier.
        loadProfile((Integer) SettingsStore.getInstance().editingProfile().getValue());
    }

    private void onPowerLimitInfoClick(int firstLimit, int secondLimit, View view) {
        showInfoDialog(getString(sh.cfw.utility.R.string.infoTitle_powerLimit),
                Html.fromHtml(String.format(getString(sh.cfw.utility.R.string.info_powerLimit), scooterModel.getName(),
                Integer.valueOf(firstLimit), Integer.valueOf(secondLimit)) + "<br /><br />"
                + getString(sh.cfw.utility.R.string.sh_responsibility)));
    }

    static void sendBmsEmuVoltages(MotorSettingsFragment fragment) {
        fragment.sendBmsEmuVoltages();
    }

    private void showManageProfileDialog(View view) {
        // Offers Rename, Copy into and Reset for the edited profile; onManageProfileChoice
        // dispatches by label.
        AlertDialogBuilder builder = new AlertDialogBuilder(requireContext());
        Handler actionHandler = new Handler();
        builder.setTitle("Manage profile");
        String[] options = {"Rename", "Copy into", "Reset"};
        builder.setItems(options, (dialog, which) -> onManageProfileChoice(actionHandler, options, dialog, which));
        builder.setNegativeButton("Cancel", (dialog, which) -> ignoreDialogClick(dialog, which));
        builder.setBackground(getResources().getDrawable(sh.cfw.utility.R.drawable.alert_dialog_bg));
        builder.create();
        builder.show();
    }

    private void onCurrentSmoothnessInfoClick(View view) {
        showInfoDialog(getString(sh.cfw.utility.R.string.infoTitle_currentSmoothness),
                Html.fromHtml(getString(sh.cfw.utility.R.string.info_currentSmoothness)));
    }

    static void loadProfile(MotorSettingsFragment fragment, int profile) {
        fragment.loadProfile(profile);
    }

    private void showEmulationList(TextView label, String title, View view) {
        showProfilePicker(label, emuNames, title, ActionType.EMU_CONFIG);
    }

    private void onResetShfwClicked(View view) {
        showResetDialog();
    }

    private void onAccBoostInfoClick(View view) {
        showInfoDialog(getString(sh.cfw.utility.R.string.infoTitle_accBoost),
                Html.fromHtml(String.format(getString(sh.cfw.utility.R.string.info_accBoost) + "<br /><br />"
                + getString(sh.cfw.utility.R.string.sh_responsibility))));
    }

    static byte getProfileOffset(MotorSettingsFragment fragment) {
        return fragment.getProfileOffset();
    }

    /**
     * Checks the capacity when the field loses focus. Empty input restores the stored value; text
     * that is not an int is refused as out of range.
     */
    private void onEmuCapacityFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            EditText text = (EditText) view;
            String input = text.getText().toString();
            if (input.equals("")) {
                messenger.showMessage("Value cannot be empty", true);
                text.setText(String.valueOf(SettingsStore.getInstance().bmsEmuBatteryCapacity().getValue()));
                return;
            }
            int capacity;
            try {
                capacity = Integer.valueOf(input);
            } catch (NumberFormatException notAnInt) {
                capacity = -1; // refused below with the range message
            }
            // Accepts 0 to 32000 mAh inclusive; 12000 is written to register 0xFC, while 40000 is
            // refused and the stored capacity restored.
            if (capacity >= 0 && capacity <= 32000) {
                // Rewriting the field normalises the text, so 0500 becomes 500.
                text.setText(String.valueOf(capacity));
                messenger.showMessage("Saving emulated battery capacity..", true);
                sendCommand((byte) 0xFC, BitUtils.toBytes(capacity));
                sendShfwRead(new ReadSystemSettings().build());
            } else {
                messenger.showMessage("Emulated battery capacity must be between 0 and 32000mAh", true);
                text.setText(String.valueOf(SettingsStore.getInstance().bmsEmuBatteryCapacity().getValue()));
            }
        }
    }

    private void showInfoDialog(String title, Spanned text, View view) {
        // The clicked view is ignored; this overload only fits the click lambdas.
        showInfoDialog(title, text);
    }

    private void onOvermodulationInfoClick(View view) {
        showInfoDialog(getString(sh.cfw.utility.R.string.infoTitle_overmodulation),
                Html.fromHtml(String.format(getString(sh.cfw.utility.R.string.info_overmodulation))));
    }

    static Slider findSlider(MotorSettingsFragment fragment, View root, int sliderId) {
        return fragment.findSlider(root, sliderId);
    }

    private void onActiveProfileClick(TextView label, String title, View view) {
        showProfilePicker(label, getProfileNames(false), title, ActionType.ACTIVE_PROFILE);
    }

    private void onMainDashClick(TextView label, String title, View view) {
        showProfilePicker(label, mainDashOptions(), title, ActionType.MAIN_DASH_DATA);
    }

    static void sendShfwRead(MotorSettingsFragment fragment, byte[] data) {
        fragment.sendShfwRead(data);
    }

    private void onBuildBrakeCurveClicked(View view) {
        showCurveDialog(false);
    }

    private void onBootProfileClick(TextView label, String title, View view) {
        showProfilePicker(label, getProfileNames(true), title, ActionType.BOOT_PROFILE);
    }

    private void onAltDashClick(TextView label, String title, View view) {
        showProfilePicker(label, altDashOptions(), title, ActionType.ALT_DASH_DATA);
    }

    static void updateSliderText(MotorSettingsFragment fragment, int sliderId, View root, float value,
                                     boolean enabled, boolean flag) {
        fragment.updateSliderText(sliderId, root, value, enabled, flag);
    }

    /**
     * Validates a brake curve point when focus is lost. Empty or out-of-range input redraws the
     * brake curve instead of sending; non-numeric text counts as out of range.
     */
    private void onBrakePointFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            String input = ((EditText) view).getText().toString();
            if (input.isEmpty()) {
                messenger.showMessage("Value cannot be empty", true);
                refreshBrakeCurve();
                return;
            }
            int pointValue;
            try {
                pointValue = Integer.parseInt(input);
            } catch (NumberFormatException notAnInt) {
                pointValue = -1; // refused below with the range message
            }
            if (pointValue >= 0 && pointValue <= 100000) {
                // Same scaling as throttle points: 100000 sends 10000, and the register is base +
                // 12 + point.
                byte[] data = BitUtils.toBytes(pointValue / 10);
                // Brake curve registers start at offset 12, one register per point
                sendCommand((byte) (getProfileOffset() + 12 + selectedBrakePoint), data);
                loadProfile((Integer) SettingsStore.getInstance().editingProfile().getValue());
            } else {
                messenger.showMessage("Curve point value must be between 0 and 100000", true);
                refreshBrakeCurve();
            }
        }
    }

    private void onBrakeProfileClick(TextView label, String title, View view) {
        showProfilePicker(label, getProfileNames(true), title, ActionType.BRAKE_PROFILE);
    }

    private void onBatteryBarClick(TextView label, String title, View view) {
        showProfilePicker(label, batteryBarOptions(), title, ActionType.BATTERY_BAR_DATA);
    }

    static void refreshCurvePreview(MotorSettingsFragment fragment, View view) {
        fragment.refreshCurvePreview(view);
    }

    private void onPreviousBrakePointClick(View view) {
        // The index stops at 0; a redraw runs only when it moves.
        int point = selectedBrakePoint;
        if (point > 0) {
            point--;
            selectedBrakePoint = point;
            refreshBrakeCurve();
        }
    }

    private void onThrottleProfileClick(TextView label, String title, View view) {
        showProfilePicker(label, getProfileNames(true), title, ActionType.THROTTLE_PROFILE);
    }

    private void onIdleDashClick(TextView label, String title, View view) {
        showProfilePicker(label, idleDashOptions(), title, ActionType.IDLE_DASH_DATA);
    }

    static void sendCommand(MotorSettingsFragment fragment, byte register, byte[] data) {
        fragment.sendCommand(register, data);
    }

    private void onNextBrakePointClick(View view) {
        int point = selectedBrakePoint;
        if (point < 3) {
            point++;
            selectedBrakePoint = point;
            refreshBrakeCurve();
        }
    }

    private void showThrottleBrakeProfilePicker(TextView item, String title, View dismiss) {
        showProfilePicker(item, getProfileNames(true), title, ActionType.THROTTLE_BRAKE_PROFILE);
    }

    private void showInitBeepPicker(TextView item, String title, View dismiss) {
        showProfilePicker(item, buildBeepOptions(), title, ActionType.INIT_BEEP);
    }

    public static void refreshProfilesUi(MotorSettingsFragment settings, Boolean loaded) {
        settings.refreshProfilesUi(loaded);
    }

    private void observeSettings() {
        // Each LiveData is bound to the view lifecycle owner, so observers stop when the view is
        // destroyed; onResume calls this again after onPause removed them.
        SettingsStore.getInstance().generalSettingsLoaded().observe(getViewLifecycleOwner(), settingsLoadedObserver);
        SettingsStore.getInstance().profileTriggersLoaded().observe(getViewLifecycleOwner(), profileTriggersObserver);
        SettingsStore.getInstance().profileUpdated().observe(getViewLifecycleOwner(), profileHeaderObserver);
        SettingsStore.getInstance().settingsUpdated().observe(getViewLifecycleOwner(), profileObserver);
        SettingsStore.getInstance().operationResult().observe(getViewLifecycleOwner(), operationResultObserver);
        SettingsStore.getInstance().adcVoltage().observe(getViewLifecycleOwner(), adcVoltageObserver);
    }

    private void showBrakeButtonProfilePicker(TextView item, String title, View dismiss) {
        showProfilePicker(item, getProfileNames(true), title, ActionType.BRAKE_BTN_PROFILE);
    }

    private void onNoPowerBeepToggled(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
            int currentMask = (Integer) SettingsStore.getInstance().profileFlags().getValue();
            int newMask = isChecked ? BitUtils.setBit(currentMask, 1) : BitUtils.clearBit(currentMask, 1);
            sendCommand((byte) (getProfileOffset() + 21), BitUtils.toBytes(newMask));
            loadProfile((Integer) SettingsStore.getInstance().editingProfile().getValue());
        }
    }

    /**
     * sendToDevice is true from the throttle card and false from the brake card; it reaches
     * writeCurve as enabled, which picks the brake block when false.
     */
    private void showCurveDialog(boolean sendToDevice) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_curve, null);
        setupSlider(R.id.include_slider_curve_max_power, dialogView, "Max power", "A", 1.0F, 0.0F, 100.0F);
        // The coefficient runs 0 to 1 with its unit label used as the right-hand caption; 0 gives
        // the linear shape i/4 and 1 the quadratic i squared over 16 in computeCurveValues.
        setupSlider(R.id.include_slider_curve_coeff, dialogView, "Flat", "Quadratic", 0.1F, 0.0F, 1.0F);
        dialogView.findViewById(R.id.include_slider_curve_coeff).findViewById(R.id.value)
                .setVisibility(View.GONE);
        findSlider(dialogView, R.id.include_slider_curve_max_power).addOnSliderTouchListener(
                new Slider.OnSliderTouchListener() {
                    @Override
                    public void onStartTrackingTouch(Slider slider) {}

                    @Override
                    public void onStopTrackingTouch(Slider slider) {
                        float value = slider.getValue();
                        updateSliderText(MotorSettingsFragment.this, R.id.include_slider_curve_max_power, dialogView,
                                value, false, false);
                        refreshCurvePreview(MotorSettingsFragment.this, dialogView);
                    }
                });
        findSlider(dialogView, R.id.include_slider_curve_coeff).addOnSliderTouchListener(
                new Slider.OnSliderTouchListener() {
                    @Override
                    public void onStartTrackingTouch(Slider slider) {}

                    @Override
                    public void onStopTrackingTouch(Slider slider) {
                        refreshCurvePreview(MotorSettingsFragment.this, dialogView);
                    }
                });
        AlertDialogBuilder builder = new AlertDialogBuilder(requireContext());
        builder.setTitle("Curve builder");
        builder.setPositiveButton("OK", (dialog, which) -> writeCurve(dialogView, sendToDevice, dialog, which));
        builder.setNegativeButton("Cancel", (dialog, which) -> ignoreDialogClick(dialog, which));
        builder.setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg));
        builder.setView(dialogView);
        builder.create();
        builder.show();
        // The preview is drawn once on open from the slider start values, then again after each
        // slider drop.
        refreshCurvePreview(dialogView);
    }

    // The x position picks one of four curve points, the y position sets its value.
    private boolean handleCurveTouch(View view, MotionEvent event) {
        // Same touch rules as onCurveTouched, but the write goes to the brake block at offset 12
        // and moves selectedBrakePoint.
        Switch lockSwitch = brakeCurveSection.findViewById(R.id.lock_curve_touch);
        Switch autoSwitch = brakeCurveSection.findViewById(R.id.switch_auto_advanced);
        if (lockSwitch.isChecked() || !autoSwitch.isChecked()) {
            view.getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        }
        view.getParent().requestDisallowInterceptTouchEvent(true);
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        final float normalizedX = event.getX() / view.getWidth();
        final float normalizedY = Math.max(0f, Math.min(1f, 1f - event.getY() / view.getHeight()));

        int segment = (int) (normalizedX * 5f);
        if (segment >= 1 && segment <= 4) {
            selectedBrakePoint = segment - 1;
            byte[] data = BitUtils.toBytes((int) (normalizedY * 10000f));
            // Example profile 1, fourth point: 1 + 12 + 3 = 16.
            sendCommand((byte) (getProfileOffset() + 12 + selectedBrakePoint), data);
            loadProfile((Integer) SettingsStore.getInstance().editingProfile().getValue());
        }
        return true;
    }

    private void showBrakeDoubleButtonProfilePicker(TextView item, String title, View dismiss) {
        showProfilePicker(item, getProfileNames(true), title, ActionType.BRAKE_DOUBLE_BTN_PROFILE);
    }

    private void onSwapButtonFunctionToggled(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
            int currentMask = (Integer) SettingsStore.getInstance().profileFlags().getValue();
            int newMask = isChecked ? BitUtils.setBit(currentMask, 0) : BitUtils.clearBit(currentMask, 0);
            sendCommand((byte) (getProfileOffset() + 21), BitUtils.toBytes(newMask));
            loadProfile((Integer) SettingsStore.getInstance().editingProfile().getValue());
        }
    }

    private void setInfoClickListeners(ConstraintLayout panel, TextView item, Button dismiss, CardView card) {
        // Both the card title and the arrow button toggle the card body.
        item.setOnClickListener(v -> toggleLayout(panel, dismiss, v));
        dismiss.setOnClickListener(v -> toggleLayout(panel, dismiss, v));
    }

    private void showBrakeMinSpeedInfo(View view) {
        showInfoDialog(getString(R.string.infoTitle_brakeMinSpeed), Html.fromHtml(getString(R.string.info_brakeMinSpeed)));
    }

    private void showBrakeThrottleProfilePicker(TextView item, String title, View dismiss) {
        showProfilePicker(item, getProfileNames(true), title, ActionType.BRAKE_THROTTLE_PROFILE);
    }

    private void sendBmsEmuVoltages() {
        // Sends minimum and maximum cell voltage together, since both share register 0xFD.
        Slider mxCellVoltage = findSlider(bmsEmuView, R.id.include_slider_bms_emu_max_cell_voltage);
        Slider mnCellVoltage = findSlider(bmsEmuView, R.id.include_slider_bms_emu_min_cell_voltage);
        float maxV = mxCellVoltage.getValue();
        float minV = mnCellVoltage.getValue();
        updateSliderText(R.id.include_slider_bms_emu_max_cell_voltage, bmsEmuView, maxV, false, true);
        updateSliderText(R.id.include_slider_bms_emu_min_cell_voltage, bmsEmuView, minV, false, true);

        // Each voltage is sent in hundredths above its slider's lower bound, min minus 2.70 V and
        // max minus 3.60 V, so 3.00 V min sends 30; the int cast truncates any float error.
        sendCommand((byte) 0xFD,
                new byte[]{(byte) (int) (minV * 100f - 270f), (byte) (int) (maxV * 100f - 360f)});

        sendShfwRead(new ReadSystemSettings().build());
    }

    private void showBrakeOvershootInfo(View view) {
        showInfoDialog(getString(R.string.infoTitle_brakeOvershoot), Html.fromHtml(getString(R.string.info_brakeOvershoot)));
    }

    private void onExpertModeToggled(CompoundButton buttonView, boolean isChecked) {
        // Only a user press updates the rows; the activity is told inside updateExpertVisibility.
        if (buttonView.isPressed()) {
            updateExpertVisibility();
        }
    }

    private void loadProfile(int profileMode) {
        // Each profile is read in two parts; a number outside 1 to 3 sends nothing.
        switch (profileMode) {
            case 1:
                sendShfwRead(new ReadProfile1PartOne().build());
                sendShfwRead(new ReadProfile1PartTwo().build());
                break;
            case 2:
                sendShfwRead(new ReadProfile2PartOne().build());
                sendShfwRead(new ReadProfile2PartTwo().build());
                break;
            case 3:
                sendShfwRead(new ReadProfile3PartOne().build());
                sendShfwRead(new ReadProfile3PartTwo().build());
                break;
        }
    }

    private void showBrakeBoostInfo(View view) {
        showInfoDialog(getString(R.string.infoTitle_brakeBoost), Html.fromHtml(String.format(getString(R.string.info_brakeBoost) + "<br /><br />"
        + getString(R.string.sh_responsibility))));
    }

    private void sendLongValue(long longData) {
        // Eight bytes, least significant first, so 0x0201 sends 01 02 00 00 00 00 00 00, followed
        // by a profile triggers read.
        sendCommand((byte) 0xBA, new byte[]{(byte) (longData & 0x00000000000000FF), (byte) ((longData >> 8) & 0x00000000000000FF),
                (byte) ((longData >> 16) & 0x00000000000000FF), (byte) ((longData >> 24) & 0x00000000000000FF),
                (byte) ((longData >> 32) & 0x00000000000000FF), (byte) ((longData >> 40) & 0x00000000000000FF),
                (byte) ((longData >> 48) & 0x00000000000000FF), (byte) ((longData >> 56) & 0x00000000000000FF)});
        sendShfwRead(new ReadProfileTriggers().build());
    }

    private void finishSettingsReset() {
        // Runs on the UI thread after the delayed reset: names are reset locally and system
        // settings, triggers and profile 1 are reread, the same reads onCreateView sends.
        profileList.reset();
        sendShfwRead(new ReadSystemSettings().build());
        sendShfwRead(new ReadProfileTriggers().build());
        sendShfwRead(new ReadProfile1PartOne().build());
        sendShfwRead(new ReadProfile1PartTwo().build());
        messenger.showDialog("Operation complete", "Settings reset successfully.", true);
    }

    private void copyProfile(int sourceProfile, int targetProfile) {
        // pendingOperation records the request so onOperationResult knows which copy finished;
        // code 54 goes in the third byte after the two header bytes sendCommand also uses.
        pendingOperation = new int[]{54, sourceProfile, targetProfile};
        MessageBus.getInstance().post(new ScooterCommand(new byte[]{62, 32, 54, 0, (byte) sourceProfile, (byte) targetProfile},
                ScooterCommand.Operation.SystemInteraction, ScooterCommand.Target.SHFW));
    }

    private void showAutoBrakingInfo(View view) {
        showInfoDialog(getString(R.string.infoTitle_autoBraking), Html.fromHtml(getString(R.string.info_autoBraking)));
    }

    private void showCustomSequenceDialog(View view) {
        // The stored lever sequence and the names with Off are passed in; the dialog's listener,
        // added in setupProfileTriggers, sends the result.
        customSequenceDialog.showCustomSequenceDialog((Long) SettingsStore.getInstance().leverSequence().getValue(), getProfileNames(true));
    }

    private void resetSettingsDelayed() {
        try {
            // Runs on a worker thread started by onOperationResult, so the two-second sleep does
            // not block the UI; the follow-up is posted back to the UI thread.
            Thread.sleep(2000L);
            runOnUiThreadSafely(() -> finishSettingsReset());
        } catch (Exception ignored) {}
    }

    private void unobserveSettings() {
        // Removes every observer attached by observeSettings, so paused or destroyed views receive
        // no updates.
        SettingsStore.getInstance().generalSettingsLoaded().removeObservers(getViewLifecycleOwner());
        SettingsStore.getInstance().profileTriggersLoaded().removeObservers(getViewLifecycleOwner());
        SettingsStore.getInstance().profileUpdated().removeObservers(getViewLifecycleOwner());
        SettingsStore.getInstance().settingsUpdated().removeObservers(getViewLifecycleOwner());
        SettingsStore.getInstance().operationResult().removeObservers(getViewLifecycleOwner());
        SettingsStore.getInstance().adcVoltage().removeObservers(getViewLifecycleOwner());
    }

    private void showCcTypePicker(TextView item, String title, View dismiss) {
        showProfilePicker(item, ccModeNames, title, ActionType.CC_TYPE);
    }

    // 0 reports success, 1 failure; the value is set back to 2 once handled.
    private void onOperationResult(Integer result) {
        // Values 2 and above mean no result is pending.
        if (result.intValue() < 2) {
            if (result.intValue() == 0) {
                // pendingOperation was last set by copyProfile (54), sendSystemInteractionValue
                // (55) or sendSystemInteraction (56).
                int[] operation = pendingOperation;
                switch (operation[0]) {
                    case 54: {
                        int sourceProfile = operation[1];
                        int targetProfile = operation[2];
                        String sourceName = getProfileNames(false)[sourceProfile - 1];
                        // " - Copy" adds seven characters; names whose total would pass 25 are cut
                        // to 18, so a 20-character name gives 18 + 7 = 25.
                        String trimmedName = sourceName.length() + 7 > 25 ? sourceName.substring(0, 18) : sourceName;
                        profileList.setName(targetProfile, trimmedName + " - Copy");
                        loadProfile((Integer) SettingsStore.getInstance().editingProfile().getValue());
                        messenger.showDialog("Operation complete", "Profile copied successfully.", true);
                        break;
                    }
                    case 55: {
                        int profile = operation[1];
                        // A reset profile gets the default name "Profile N".
                        profileList.setName(profile, "Profile " + profile);
                        loadProfile((Integer) SettingsStore.getInstance().editingProfile().getValue());
                        messenger.showDialog("Operation complete", "Profile reset successfully.", true);
                        break;
                    }
                    case 56: {
                        // The full reset finishes on a new thread after a delay.
                        new Thread(() -> resetSettingsDelayed()).start();
                        break;
                    }
                    default:
                        break;
                }
            } else {
                messenger.showDialog("Operation failed", "The operation failed. Please try again.", true);
            }
            // Setting 2 marks the result handled; when observation starts again LiveData delivers
            // 2 and nothing repeats.
            SettingsStore.getInstance().operationResult().setValue(2);
        }
    }

    private void showProfilePicker(final TextView textView,
                                   final String[] items,
                                   final String title,
                                   final ActionType actionType) {

        AlertDialogBuilder builder = new AlertDialogBuilder(requireContext());
        // The Handler binds to the calling UI thread; onOptionSelected posts the delayed dismissal
        // on it.
        final Handler h1 = new Handler();
        String IACvalue = textView.getText().toString();
        // The current label is looked up to preselect it; indexOf gives -1 when the label is not
        // in this list.
        int selectedindex = Arrays.asList(items).indexOf(IACvalue);
        builder.setTitle(title);
        // Each tap goes to onOptionSelected with the action type that decides the register.
        builder.setSingleChoiceItems(items, selectedindex, (dialog, itemIndex) -> onOptionSelected(items, textView, h1, actionType, dialog, itemIndex));
        builder.setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg));
        builder.create();
        builder.show();
    }

    private void showCcBeepPicker(TextView item, String title, View dismiss) {
        showProfilePicker(item, buildBeepOptions(), title, ActionType.CC_BEEP);
    }

    private void onNoErrorRaisingToggled(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
            int currentMask = (Integer) SettingsStore.getInstance().globalFlags().getValue();
            // Error-suppression switches write the global flags word to register -19; this one
            // changes bit 0.
            sendCommand((byte) -19, BitUtils.toBytes(isChecked ? BitUtils.setBit(currentMask, 0) : BitUtils.clearBit(currentMask, 0)));
            sendShfwRead(new ReadSystemSettings().build());
        }
    }

    private void refreshSettingsUi(Boolean ready) {
        // Only a true value applies the store; the flag is set back to false at the end.
        if (ready) {
            ignoreBmsUpdates = true;
            setSliderValue(R.id.include_slider_wheel_size, motorSettingsView, (Float) SettingsStore.getInstance().wheelSize().getValue(), false, true);
            setSliderValue(R.id.include_slider_min_throttle_value, hallSensorView,
                    ((Integer) SettingsStore.getInstance().minThrottleValue().getValue()).intValue(), false, false);
            setSliderValue(R.id.include_slider_max_throttle_value, hallSensorView,
                    ((Integer) SettingsStore.getInstance().maxThrottleValue().getValue()).intValue(), false, false);
            setSliderValue(R.id.include_slider_min_brake_value, hallSensorView,
                    ((Integer) SettingsStore.getInstance().minBrakeValue().getValue()).intValue(), false, false);
            setSliderValue(R.id.include_slider_max_brake_value, hallSensorView,
                    ((Integer) SettingsStore.getInstance().maxBrakeValue().getValue()).intValue(), false, false);
            // The stored BMS configuration indexes emuNames directly.
            messenger.setSelectedText(bmsEmuView, R.id.bms_emu_batt_config,
                    emuNames[((Integer) SettingsStore.getInstance().bmsEmuBatteryConfig().getValue()).intValue()]);
            ((TextView) systemSettingsView.findViewById(R.id.maxADCvolts)).setText(String.valueOf(SettingsStore.getInstance().maxAdcVolts().getValue()));
            ((TextView) bmsEmuView.findViewById(R.id.bms_emu_batt_cap)).setText(String.valueOf(SettingsStore.getInstance().bmsEmuBatteryCapacity().getValue()));
            setSliderValue(R.id.include_slider_bms_emu_max_cell_voltage, bmsEmuView, (Float) SettingsStore.getInstance().bmsEmuMaxCellVoltage().getValue(), false, true);
            setSliderValue(R.id.include_slider_bms_emu_min_cell_voltage, bmsEmuView, (Float) SettingsStore.getInstance().bmsEmuMinCellVoltage().getValue(), false, true);
            ((Switch) systemSettingsView.findViewById(R.id.no_error_raising_switch)).setChecked((Boolean) SettingsStore.getInstance().noErrorRaising().getValue());
            ((Switch) systemSettingsView.findViewById(R.id.bms_temp_errors_switch)).setChecked((Boolean) SettingsStore.getInstance().bmsTempErrors().getValue());
            ((Switch) systemSettingsView.findViewById(R.id.bms_general_errors_switch)).setChecked((Boolean) SettingsStore.getInstance().bmsGeneralErrors().getValue());
            ((Switch) systemSettingsView.findViewById(R.id.motor_temp_errors_switch)).setChecked((Boolean) SettingsStore.getInstance().motorTempErrors().getValue());
            ((Switch) systemSettingsView.findViewById(R.id.motor_general_errors_switch)).setChecked((Boolean) SettingsStore.getInstance().motorGeneralErrors().getValue());
            ((Switch) systemSettingsView.findViewById(R.id.esc_temp_errors_switch)).setChecked((Boolean) SettingsStore.getInstance().escTempErrors().getValue());
            ((Switch) systemSettingsView.findViewById(R.id.esc_general_errors_switch)).setChecked((Boolean) SettingsStore.getInstance().escGeneralErrors().getValue());
            ((Switch) systemSettingsView.findViewById(R.id.throttle_brake_errors_switch)).setChecked((Boolean) SettingsStore.getInstance().throttleBrakeErrors().getValue());
            ((Switch) systemSettingsView.findViewById(R.id.no_charging_mode_switch)).setChecked((Boolean) SettingsStore.getInstance().noChargingMode().getValue());
            ((Switch) systemSettingsView.findViewById(R.id.spoof_bms_version_switch)).setChecked((Boolean) SettingsStore.getInstance().spoofBmsVersion().getValue());
            ((Switch) systemSettingsView.findViewById(R.id.spoof_ble_version_switch)).setChecked((Boolean) SettingsStore.getInstance().spoofBleVersion().getValue());
            ((Switch) motorSettingsView.findViewById(R.id.switch_off_motor_no_input)).setChecked((Boolean) SettingsStore.getInstance().switchOffMotorNoInput().getValue());
            ((Switch) systemSettingsView.findViewById(R.id.brake_light_on_throttle_release)).setChecked((Boolean) SettingsStore.getInstance().brakeLightOnThrottleRelease().getValue());
            ((Switch) systemSettingsView.findViewById(R.id.enableKeySwitchUsage)).setChecked((Boolean) SettingsStore.getInstance().keySwitchUsage().getValue());
            ((Switch) motorSettingsView.findViewById(R.id.enableNewMaxMotors)).setChecked((Boolean) SettingsStore.getInstance().newMaxMotors().getValue());
            setSliderValue(R.id.include_slider_auto_shutdown_idle, systemSettingsView,
                    ((Integer) SettingsStore.getInstance().autoShutdownIdle().getValue()).intValue(), true, false);
            setSliderValue(R.id.include_slider_auto_shutdown_locked, systemSettingsView,
                    ((Integer) SettingsStore.getInstance().autoShutdownLocked().getValue()).intValue(), true, false);
            setSliderValue(R.id.include_slider_pwm_frequency, motorSettingsView,
                    ((Integer) SettingsStore.getInstance().pwmFrequency().getValue()).intValue(), false, false);
            setSliderValue(R.id.include_slider_taillight_brightness, systemSettingsView,
                    ((Integer) SettingsStore.getInstance().taillightBrightness().getValue()).intValue(), true, false);
            setSliderValue(R.id.include_speed_control_kp_slider, speedControlView,
                    ((Integer) SettingsStore.getInstance().speedControlKp().getValue()).intValue(), false, false);
            setSliderValue(R.id.include_speed_control_ki_slider, speedControlView,
                    ((Integer) SettingsStore.getInstance().speedControlKi().getValue()).intValue(), false, false);
            setSliderValue(R.id.include_speed_control_kd_slider, speedControlView,
                    ((Integer) SettingsStore.getInstance().speedControlKd().getValue()).intValue(), false, false);
            setSliderValue(R.id.include_speed_control_lower_limit, speedControlView,
                    ((Integer) SettingsStore.getInstance().speedControlLowerLimit().getValue()).intValue(), false, false);
            // Clearing the flag consumes the signal, so re-observing in onResume receives false
            // and nothing is reapplied.
            SettingsStore.getInstance().generalSettingsLoaded().setValue(Boolean.FALSE);
            ignoreBmsUpdates = false;
        }
    }

    private void showCcBeepOffPicker(TextView item, String title, View dismiss) {
        showProfilePicker(item, buildBeepOptions(), title, ActionType.CC_BEEP_OFF);
    }

    private void onBmsTempErrorsToggled(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
            int currentMask = (Integer) SettingsStore.getInstance().globalFlags().getValue();
            sendCommand((byte) -19, BitUtils.toBytes(isChecked ? BitUtils.setBit(currentMask, 1) : BitUtils.clearBit(currentMask, 1)));
            sendShfwRead(new ReadSystemSettings().build());
        }
    }

    private void refreshProfilesUi(Boolean loaded) {
        if (loaded) {
            // The boot and button triggers index the list with Off, so stored 0 shows Off and N
            // shows profile N.
            ignoreProfileUpdates = true;
            // The active-profile trigger is 1-based against the list without the extra entry. The boot and
            // button profiles below index the other list directly, including 0.
            messenger.setSelectedText(profileTriggersView, R.id.active_profile,
                    getProfileNames(false)[((Integer) SettingsStore.getInstance().activeProfileTrigger().getValue()).intValue() - 1]);
            messenger.setSelectedText(profileTriggersView, R.id.boot_profile,
                    getProfileNames(true)[((Integer) SettingsStore.getInstance().bootProfile().getValue()).intValue()]);
            messenger.setSelectedText(profileTriggersView, R.id.boot_brake_profile,
                    getProfileNames(true)[((Integer) SettingsStore.getInstance().bootBrakeProfile().getValue()).intValue()]);
            messenger.setSelectedText(profileTriggersView, R.id.boot_throttle_profile,
                    getProfileNames(true)[((Integer) SettingsStore.getInstance().bootThrottleProfile().getValue()).intValue()]);
            messenger.setSelectedText(profileTriggersView, R.id.boot_throttle_brake_profile,
                    getProfileNames(true)[((Integer) SettingsStore.getInstance().bootThrottleBrakeProfile().getValue()).intValue()]);
            messenger.setSelectedText(profileTriggersView, R.id.brake_main_btn_profile,
                    getProfileNames(true)[((Integer) SettingsStore.getInstance().brakeButtonProfile().getValue()).intValue()]);
            messenger.setSelectedText(profileTriggersView, R.id.brake_main_double_btn_profile,
                    getProfileNames(true)[((Integer) SettingsStore.getInstance().brakeDoubleButtonProfile().getValue()).intValue()]);
            messenger.setSelectedText(profileTriggersView, R.id.brake_throttle_profile,
                    getProfileNames(true)[((Integer) SettingsStore.getInstance().brakeThrottleProfile().getValue()).intValue()]);
            // Clearing the flag consumes the signal as in refreshSettingsUi, and lowering
            // ignoreProfileUpdates lets radio changes write again.
            SettingsStore.getInstance().profileTriggersLoaded().setValue(Boolean.FALSE);
            ignoreProfileUpdates = false;
        }
    }

    // Data options for the main dash display, depending on the model
    private String[] altDashOptions() {
        // These lists are subsets of dashDataOptions; labels must match it exactly, because
        // onOptionSelected converts the picked label with indexOf.
        if (this.isSpecialModel()) return new String[]{"Off"};
        if (this.scooterModel.hasEscTemperature()) return new String[]{"Off", "Speed (km/h)", "Speed (mph)", "Speed (m/s)", "Average speed (km/h)", "Average speed (mph)", "Average speed (m/s)", "Trip mileage (km)", "ESC temperature", "Battery temperature", "Battery level", "System voltage", "Uptime", "CC speed (mph)", "CC speed (km/h)", "Current (A)", "Power (10 W)", "Rem. Mi.(km) BETA"};
        // g2 adds Motor temp. and ESC temp., positions 20 and 21 in dashDataOptions; models with
        // ESC temperature get ESC temperature, position 1, instead.
        if (scooterModel.getModel().equals("g2"))
            return new String[]{"Off", "Speed (km/h)", "Speed (mph)", "Speed (m/s)", "Average speed (km/h)", "Average speed (mph)", "Average speed (m/s)", "Trip mileage (km)", "Battery temperature", "Battery level", "System voltage", "Uptime", "CC speed (mph)", "CC speed (km/h)", "Current (A)", "Power (10 W)", "Rem. Mi.(km) BETA", "Motor temp.", "ESC temp."};
        return new String[]{"Off", "Speed (km/h)", "Speed (mph)", "Speed (m/s)", "Average speed (km/h)", "Average speed (mph)", "Average speed (m/s)", "Trip mileage (km)", "Battery temperature", "Battery level", "System voltage", "Uptime", "CC speed (mph)", "CC speed (km/h)", "Current (A)", "Power (10 W)", "Rem. Mi.(km) BETA"};
    }

    // Toggles bit 9 of the profile flags
    private void onIncDecCcToggled(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.isPressed()) {
            // Increase/decrease cruise control is bit 9 of the profile flags at base + 21.
            int bit = ((Integer)SettingsStore.getInstance().profileFlags().getValue()).intValue();
            int newFlags;
            if (isChecked) {
                newFlags = BitUtils.setBit(bit, 9);
            } else {
                newFlags = BitUtils.clearBit(bit, 9);
            }
            sendCommand((byte) (21 + getProfileOffset()), BitUtils.toBytes(newFlags));
            loadProfile(((Integer) SettingsStore.getInstance().editingProfile().getValue()).intValue());
        }
    }

    // Toggles bit 2 of the global flags
    private void onBmsGeneralErrorsToggled(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.isPressed()) {
            int bit = ((Integer)SettingsStore.getInstance().globalFlags().getValue()).intValue();
            int newFlags;
            if (isChecked) {
                newFlags = BitUtils.setBit(bit, 2);
            } else {
                newFlags = BitUtils.clearBit(bit, 2);
            }
            sendCommand((byte) -19, BitUtils.toBytes(newFlags));
            sendShfwRead(new ReadSystemSettings().build());
        }
    }

    // Shows the ADC voltage once a positive value is reported
    private void onAdcVoltageChanged(Float voltage) {
        // Zero or negative readings leave the shown voltage unchanged.
        if (voltage > 0.0f) {
            ((TextView) systemSettingsView.findViewById(R.id.ADCvolts)).setText(String.valueOf(voltage));
        }
    }

    // Returns options for the battery bar
    private String[] batteryBarOptions() {
        // The special model gets only Off; the other two branches return the same six labels.
        if (isSpecialModel()) return new String[]{"Off"};
        if (scooterModel.hasEscTemperature())
            return new String[]{"Off", "Throttle value", "Brake value", "current (%) of max A", "% of speed limit", "Active Profile"};
        return new String[]{"Off", "Throttle value", "Brake value", "current (%) of max A", "% of speed limit", "Active Profile"};
    }

    // Toggles bit 8 of the profile flags
    private void onForceSpeedBasedCcToggled(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.isPressed()) {
            // Forced speed-based cruise control is bit 8 of the profile flags at base + 21.
            int bit = ((Integer)SettingsStore.getInstance().profileFlags().getValue()).intValue();
            int newFlags;
            if (isChecked) {
                newFlags = BitUtils.setBit(bit, 8);
            } else {
                newFlags = BitUtils.clearBit(bit, 8);
            }
            sendCommand((byte) (21 + getProfileOffset()), BitUtils.toBytes(newFlags));
            loadProfile(((Integer) SettingsStore.getInstance().editingProfile().getValue()).intValue());
        }
    }

    // Toggles bit 3 of the global flags
    private void onMotorTempErrorsToggled(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.isPressed()) {
            // Motor temperature errors are bit 3 of the global flags at register -19.
            int bit = ((Integer)SettingsStore.getInstance().globalFlags().getValue()).intValue();
            int newFlags;
            if (isChecked) {
                newFlags = BitUtils.setBit(bit, 3);
            } else {
                newFlags = BitUtils.clearBit(bit, 3);
            }
            sendCommand((byte) -19, BitUtils.toBytes(newFlags));
            sendShfwRead(new ReadSystemSettings().build());
        }
    }

    // Updates the profile header text once the profile data has arrived
    private void refreshProfileHeader(Boolean loaded) {
        if (loaded) {
            // Profile numbers are 1-based and the names array 0-based, hence the minus one.
            dialogShown = true;
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView.findViewById(R.id.profile_dialog);
            ((TextView) constraintLayout.findViewById(R.id.confirmation_dialog_textView)).setText(getProfileNames(false)[((Integer)SettingsStore.getInstance().editingProfile().getValue()).intValue() - 1]);
            // Clearing profileUpdated consumes the signal, and lowering ignoreProfileUpdates lets
            // later radio changes write.
            SettingsStore.getInstance().profileUpdated().setValue(false);
            ignoreProfileUpdates = false;
            // Whichever of this method and refreshAllViews sees data first dismisses the progress
            // from onCreateView and shows the special-model notice.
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
        // esx and e get the first four entries, without Extra long; other models get the
        // beepOptions array itself.
        if (scooterModel.getModel().equals("esx") || scooterModel.getModel().equals("e")) {
            String[] beeps = new String[beepOptions.length - 1];
            System.arraycopy(beepOptions, 0, beeps, 0, beeps.length);
            return beeps;
        }
        return beepOptions;
    }

    // Toggles bit 10 of the profile flags
    private void onUseThrottlePositionToggled(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.isPressed()) {
            // Using the throttle position in speed-based mode is bit 10 of the profile flags at
            // base + 21.
            int bit = ((Integer)SettingsStore.getInstance().profileFlags().getValue()).intValue();
            int newFlags;
            if (isChecked) {
                newFlags = BitUtils.setBit(bit, 10);
            } else {
                newFlags = BitUtils.clearBit(bit, 10);
            }
            sendCommand((byte) (21 + getProfileOffset()), BitUtils.toBytes(newFlags));
            loadProfile(((Integer) SettingsStore.getInstance().editingProfile().getValue()).intValue());
        }
    }

    // Toggles bit 4 of the global flags
    private void onMotorGeneralErrorsToggled(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.isPressed()) {
            // Motor general errors are bit 4 of the global flags at register -19.
            int bit = ((Integer)SettingsStore.getInstance().globalFlags().getValue()).intValue();
            int newFlags;
            if (isChecked) {
                newFlags = BitUtils.setBit(bit, 4);
            } else {
                newFlags = BitUtils.clearBit(bit, 4);
            }
            sendCommand((byte) -19, BitUtils.toBytes(newFlags));
            sendShfwRead(new ReadSystemSettings().build());
        }
    }

    // Updates all settings views from the stored values once the data has arrived
    private void refreshAllViews(Boolean loaded) {
        // Copies every per-profile store value into its row, then redraws both curves and clears
        // the signals.
        if (loaded) {
            dialogShown = true;
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView.findViewById(R.id.profile_dialog);
            ((TextView) constraintLayout.findViewById(R.id.confirmation_dialog_textView)).setText(getProfileNames(false)[((Integer)SettingsStore.getInstance().editingProfile().getValue()).intValue() - 1]);
            setSliderValue(R.id.include_slider_motor_start_speed, motorStartSpeedView, ((Integer)SettingsStore.getInstance().motorStartSpeed().getValue()).intValue(), true, false);
            Switch switchR = (Switch) motorStartSpeedView.findViewById(R.id.autohold_switch);
            switchR.setChecked(((Boolean)SettingsStore.getInstance().autohold().getValue()).booleanValue());
            Switch autoholdBeepsSwitch = (Switch) motorStartSpeedView.findViewById(R.id.autoholdBeeps_switch);
            autoholdBeepsSwitch.setChecked(((Boolean)SettingsStore.getInstance().autoholdBeeps().getValue()).booleanValue());
            Switch negStartSpeedSwitch = (Switch) motorStartSpeedView.findViewById(R.id.negStartSpeed_switch);
            negStartSpeedSwitch.setChecked(((Boolean)SettingsStore.getInstance().negativeStartSpeed().getValue()).booleanValue());
            Switch overmodulationSportsSwitch = (Switch) throttleView.findViewById(R.id.switchOvermodulationSports);
            overmodulationSportsSwitch.setChecked(((Boolean)SettingsStore.getInstance().overmodulationSports().getValue()).booleanValue());
            Switch overmodulationDriveSwitch = (Switch) throttleView.findViewById(R.id.switchOvermodulationDrive);
            overmodulationDriveSwitch.setChecked(((Boolean)SettingsStore.getInstance().overmodulationDrive().getValue()).booleanValue());
            Switch overmodulationEcoSwitch = (Switch) throttleView.findViewById(R.id.switchOvermodulationEco);
            overmodulationEcoSwitch.setChecked(((Boolean)SettingsStore.getInstance().overmodulationEco().getValue()).booleanValue());
            Switch dpcSmootheningOffSwitch = (Switch) throttleView.findViewById(R.id.dpc_smoothening_off);
            dpcSmootheningOffSwitch.setChecked(((Boolean)SettingsStore.getInstance().dpcSmootheningOff().getValue()).booleanValue());
            // The store holds the raw byte and the slider shows 255 minus it, the inverse of the
            // flash-speed listener; raw 20 shows as 235.
            setSliderValue(R.id.include_slider_brake_light_frequency, lightsView, 255 - ((Integer)SettingsStore.getInstance().brakeLightFrequency().getValue()).intValue(), false, false);
            messenger.setSelectedText(lightsView, R.id.brake_light_mode, brakeLightModes[((Integer) SettingsStore.getInstance().brakeLightMode().getValue()).intValue()]);
            Switch alwaysOnHeadlightSwitch = (Switch) lightsView.findViewById(R.id.always_on_headlight);
            alwaysOnHeadlightSwitch.setChecked(((Boolean)SettingsStore.getInstance().alwaysOnHeadlight().getValue()).booleanValue());
            Switch alwaysActiveBrakeSwitch = (Switch) lightsView.findViewById(R.id.always_active_brake);
            alwaysActiveBrakeSwitch.setChecked(((Boolean)SettingsStore.getInstance().alwaysActiveBrake().getValue()).booleanValue());
            // Stored dash bytes index dashDataOptions; the picker later finds that label in its
            // model list.
            messenger.setSelectedText(userInterfaceView, R.id.main_dash_data, (String) dashDataOptions.get((Integer)SettingsStore.getInstance().mainDashData().getValue()));
            messenger.setSelectedText(userInterfaceView, R.id.alt_dash_data, (String) dashDataOptions.get((Integer)SettingsStore.getInstance().altDashData().getValue()));
            messenger.setSelectedText(userInterfaceView, R.id.idle_dash_data, (String) dashDataOptions.get((Integer)SettingsStore.getInstance().idleDashData().getValue()));
            messenger.setSelectedText(userInterfaceView, R.id.battery_bar_data, (String) batteryBarNames.get((Integer)SettingsStore.getInstance().batteryBarData().getValue()));
            messenger.setSelectedText(userInterfaceView, R.id.profile_beep_type, beepOptions[((Integer) SettingsStore.getInstance().profileBeepType().getValue()).intValue()]);
            Switch noPwrBeepSwitch = (Switch) userInterfaceView.findViewById(R.id.no_pwr_beep);
            noPwrBeepSwitch.setChecked(((Boolean)SettingsStore.getInstance().noPowerBeep().getValue()).booleanValue());
            Switch swapBtnFunSwitch = (Switch) userInterfaceView.findViewById(R.id.swap_btn_fun);
            swapBtnFunSwitch.setChecked(((Boolean)SettingsStore.getInstance().swapButtonFunction().getValue()).booleanValue());
            messenger.setSelectedText(modeConfigView, R.id.init_mode_dialog, initModeNames[((Integer) SettingsStore.getInstance().initMode().getValue()).intValue()]);
            Switch sModeOnlySwitch = (Switch) modeConfigView.findViewById(R.id.s_mode_only);
            sModeOnlySwitch.setChecked(((Boolean)SettingsStore.getInstance().sModeOnly().getValue()).booleanValue());
            messenger.setSelectedText(cruiseControlView, R.id.cc_mode_dialog, ccModeNames[((Integer) SettingsStore.getInstance().ccMode().getValue()).intValue()]);
            messenger.setSelectedText(cruiseControlView, R.id.cc_beep_dialog, beepOptions[((Integer) SettingsStore.getInstance().ccBeep().getValue()).intValue()]);
            messenger.setSelectedText(cruiseControlView, R.id.cc_beep_off_dialog, beepOptions[((Integer) SettingsStore.getInstance().ccBeepOff().getValue()).intValue()]);
            Switch forceSpeedBasedCcSwitch = (Switch) cruiseControlView.findViewById(R.id.force_speed_based_cc);
            forceSpeedBasedCcSwitch.setChecked(((Boolean)SettingsStore.getInstance().forceSpeedBasedCc().getValue()).booleanValue());
            Switch incDecCcSwitch = (Switch) cruiseControlView.findViewById(R.id.inc_dec_cc);
            incDecCcSwitch.setChecked(((Boolean)SettingsStore.getInstance().incDecCc().getValue()).booleanValue());
            Switch useThrottlePositionInSpeedbasedSwitch = (Switch) cruiseControlView.findViewById(R.id.use_throttle_position_in_speedbased);
            useThrottlePositionInSpeedbasedSwitch.setChecked(((Boolean)SettingsStore.getInstance().useThrottlePositionInSpeedBased().getValue()).booleanValue());
            // The activation delay row shows only for CC mode 1 (Time), and the increase-time row
            // and its divider only with inc/dec CC on.
            cruiseControlView.findViewById(R.id.include_slider_cc_delay).setVisibility(((Integer)SettingsStore.getInstance().ccMode().getValue()).intValue() == 1 ? View.VISIBLE : View.GONE);
            cruiseControlView.findViewById(R.id.include_slider_increase_time).setVisibility(((Boolean)SettingsStore.getInstance().incDecCc().getValue()).booleanValue() ? View.VISIBLE : View.GONE);
            cruiseControlView.findViewById(R.id.divider_6).setVisibility(((Boolean)SettingsStore.getInstance().incDecCc().getValue()).booleanValue() ? View.VISIBLE : View.GONE);
            setSliderValue(R.id.include_slider_fwk_min_speed, fieldWeakeningView, ((Integer)SettingsStore.getInstance().fwkMinSpeed().getValue()).intValue(), false, false);
            setSliderValue(R.id.include_slider_fwk_init_current, fieldWeakeningView, ((Integer)SettingsStore.getInstance().fwkInitCurrent().getValue()).intValue(), false, false);
            setSliderValue(R.id.include_slider_fwk_var_current, fieldWeakeningView, ((Integer)SettingsStore.getInstance().fwkVarCurrent().getValue()).intValue(), false, false);
            setSliderValue(R.id.include_slider_iqCompensation, fieldWeakeningView, ((Integer)SettingsStore.getInstance().iqCompensation().getValue()).intValue(), true, false);
            setSliderValue(R.id.include_slider_idMax, fieldWeakeningView, ((Integer)SettingsStore.getInstance().idMax().getValue()).intValue(), false, false);
            setSliderValue(R.id.include_slider_iqMax, fieldWeakeningView, ((Integer)SettingsStore.getInstance().iqMax().getValue()).intValue(), false, false);
            Switch fwkSportSwitch = (Switch) fieldWeakeningView.findViewById(R.id.fwk_sport_switch);
            fwkSportSwitch.setChecked(((Boolean)SettingsStore.getInstance().fwkSport().getValue()).booleanValue());
            Switch fwkDriveSwitch = (Switch) fieldWeakeningView.findViewById(R.id.fwk_drive_switch);
            fwkDriveSwitch.setChecked(((Boolean)SettingsStore.getInstance().fwkDrive().getValue()).booleanValue());
            Switch fwkEcoSwitch = (Switch) fieldWeakeningView.findViewById(R.id.fwk_eco_switch);
            fwkEcoSwitch.setChecked(((Boolean)SettingsStore.getInstance().fwkEco().getValue()).booleanValue());
            Switch fwkAutoSwitch = (Switch) fieldWeakeningView.findViewById(R.id.fwk_auto_switch);
            fwkAutoSwitch.setChecked(((Boolean)SettingsStore.getInstance().fwkAuto().getValue()).booleanValue());
            setSliderValue(R.id.include_slider_cc_delay, cruiseControlView, ((Integer)SettingsStore.getInstance().ccDelay().getValue()).intValue(), false, false);
            // Increase time is the one float value here; the last argument marks it as such for
            // setSliderValue.
            setSliderValue(R.id.include_slider_increase_time, cruiseControlView, ((Float)SettingsStore.getInstance().increaseTime().getValue()).floatValue(), false, true);
            // The curve redraws are wrapped so an exception there does not stop the flags below
            // from being cleared.
            try {
                refreshCurve();
                refreshBrakeCurve();
            } catch (Exception ignored) {
            }
            // Both signals are consumed here so a re-observe does not redraw again.
            SettingsStore.getInstance().profileUpdated().setValue(false);
            SettingsStore.getInstance().settingsUpdated().setValue(false);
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
    private int[] computeCurveValues(View dialogView) {
        // Each point is (c times i squared over 16 plus (1 minus c) times i over 4) times max
        // times 100, for i = 1 to 4, so point 4 is about max times 100; c 0.5 and 50 A give 781,
        // 1875, 3281, 5000.
        float slider1 = findSlider(dialogView, R.id.include_slider_curve_coeff).getValue();
        float slider2 = findSlider(dialogView, R.id.include_slider_curve_max_power).getValue() * 100.0f;
        int[] curveValues = new int[4];

        // The float counter takes 1, 2, 3 and 4, and i minus 1 indexes the result.
        for (float i = 1.0f; i < 5.0f; i += 1.0f) {
            curveValues[(int) (i - 1.0f)] = (int) (((slider1 * ((i * i) / 16.0f) + ((1.0f - slider1) * (i / 4.0f))) * slider2));
        }
        return curveValues;
    }

    private void showCcModeInfo(View view) {
        showInfoDialog(getString(R.string.infoTitle_cc_ccMode), Html.fromHtml(getString(R.string.info_cc_ccMode)));
    }

    // Toggles bit 5 of the global flags
    private void onEscTempErrorsToggled(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.isPressed()) {
            // ESC temperature errors are bit 5 of the global flags at register -19.
            int bit = ((Integer)SettingsStore.getInstance().globalFlags().getValue()).intValue();
            int newFlags;
            if (isChecked) {
                newFlags = BitUtils.setBit(bit, 5);
            } else {
                newFlags = BitUtils.clearBit(bit, 5);
            }
            sendCommand((byte) -19, BitUtils.toBytes(newFlags));
            sendShfwRead(new ReadSystemSettings().build());
        }
    }

    // Returns options that are applicable for the "alternative" dash
    private String[] idleDashOptions() {
        // Idle lists start with Off and add throttle and brake values; g2 again appends Motor
        // temp. and ESC temp.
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
    private void onEscGeneralErrorsToggled(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.isPressed()) {
            // ESC general errors are bit 6 of the global flags at register -19.
            int bit = ((Integer)SettingsStore.getInstance().globalFlags().getValue()).intValue();
            int newFlags;
            if (isChecked) {
                newFlags = BitUtils.setBit(bit, 6);
            } else {
                newFlags = BitUtils.clearBit(bit, 6);
            }
            sendCommand((byte) -19, BitUtils.toBytes(newFlags));
            sendShfwRead(new ReadSystemSettings().build());
        }
    }

    // Confirmed reset, reset all settings permanently
    private void onResetConfirmed(DialogInterface dialogInterface, int which) {
        // The wait message goes up before the reset request; onOperationResult handles the reply.
        messenger.showProgress("Please wait", "Resetting all settings..", false);
        sendSystemInteraction();
    }

    // Returns speed options, a smaller list for the special model
    private String[] mainDashOptions() {
        // The main list has no Off entry; special models get only the two speed units.
        if (isSpecialModel())
            return new String[]{"Speed (km/h)", "Speed (mph)"};
        if (scooterModel.hasEscTemperature())
            return new String[]{"Speed (km/h)", "Speed (mph)", "Speed (m/s)", "Average speed (km/h)", "Average speed (mph)", "Average speed (m/s)", "Trip mileage (km)", "ESC temperature", "Battery temperature", "Battery level", "System voltage", "Uptime", "Current (A)", "Power (10 W)", "Rem. Mi.(km) BETA"};
        if (scooterModel.getModel().equals("g2"))
            return new String[]{"Speed (km/h)", "Speed (mph)", "Speed (m/s)", "Average speed (km/h)", "Average speed (mph)", "Average speed (m/s)", "Trip mileage (km)", "Battery temperature", "Battery level", "System voltage", "Uptime", "Current (A)", "Power (10 W)", "Rem. Mi.(km) BETA", "Motor temp.", "ESC temp."};
        return new String[]{"Speed (km/h)", "Speed (mph)", "Speed (m/s)", "Average speed (km/h)", "Average speed (mph)", "Average speed (m/s)", "Trip mileage (km)", "Battery temperature", "Battery level", "System voltage", "Uptime", "Current (A)", "Power (10 W)", "Rem. Mi.(km) BETA"};
    }

    // Toggles field weakening bit 13 of the profile flags, warning when enabled
    private void onFwkEcoToggled(CompoundButton compoundButton, boolean isChecked) {
        // Eco field weakening is bit 13 of the profile flags at base + 21, with a warning when
        // set.
        int bit = ((Integer)SettingsStore.getInstance().profileFlags().getValue()).intValue();
        int newFlags;
        if (isChecked) {
            newFlags = BitUtils.setBit(bit, 13);
            messenger.showMessage("Be careful. Field weakening can damage your hardware. Read the info button", true);
        } else {
            newFlags = BitUtils.clearBit(bit, 13);
        }
        sendCommand((byte) (21 + getProfileOffset()), BitUtils.toBytes(newFlags));
        loadProfile(((Integer) SettingsStore.getInstance().editingProfile().getValue()).intValue());
    }

    // Toggles bit 7 of the global flags
    private void onThrottleBrakeErrorsToggled(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.isPressed()) {
            // Throttle and brake errors are bit 7 of the global flags at register -19.
            int bit = ((Integer)SettingsStore.getInstance().globalFlags().getValue()).intValue();
            int newFlags;
            if (isChecked) {
                newFlags = BitUtils.setBit(bit, 7);
            } else {
                newFlags = BitUtils.clearBit(bit, 7);
            }
            sendCommand((byte) -19, BitUtils.toBytes(newFlags));
            sendShfwRead(new ReadSystemSettings().build());
        }
    }

    // Using the current active profile, get the right value offset, so that profiles can be abstracted
    private byte getProfileOffset() {

        // Profiles are 59 registers apart: 1, 60 and 119; any value other than 2 or 3 uses the
        // profile 1 base.
        switch ((Integer)SettingsStore.getInstance().editingProfile().getValue()) {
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
    private void onFwkDriveToggled(CompoundButton compoundButton, boolean isChecked) {
        // Drive field weakening is bit 12 of the profile flags at base + 21, with a warning when
        // set.
        int bit = ((Integer)SettingsStore.getInstance().profileFlags().getValue()).intValue();
        int newFlags;
        if (isChecked) {
            newFlags = BitUtils.setBit(bit, 12);
            messenger.showMessage("Be careful. Field weakening can damage your hardware. Read the info button", true);
        } else {
            newFlags = BitUtils.clearBit(bit, 12);
        }
        sendCommand((byte) (21 + getProfileOffset()), BitUtils.toBytes(newFlags));
        loadProfile(((Integer) SettingsStore.getInstance().editingProfile().getValue()).intValue());
    }

    // Toggles bit 1 of the extra global flags
    private void onNoChargingModeToggled(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.isPressed()) {
            // No-charging mode is bit 1 of the system flags at register -2.
            int bit = ((Integer)SettingsStore.getInstance().systemFlags().getValue()).intValue();
            int newFlags;
            if (isChecked) {
                newFlags = BitUtils.setBit(bit, 1);
            } else {
                newFlags = BitUtils.clearBit(bit, 1);
            }
            sendCommand((byte) -2, BitUtils.toBytes(newFlags));
            sendShfwRead(new ReadSystemSettings().build());
        }
    }

    // Returns a string array of the current list of profiles
    private String[] getProfileNames(boolean nameOff) {
        // Off is inserted at index 0 for trigger pickers, moving profile N to index N, so a
        // trigger value 0 means Off.
        List<String> profileNames = profileList.getNames();
        if (nameOff) {
            profileNames.add(0, "Off");
        }
        return profileNames.toArray(new String[profileNames.size()]);
    }

    // Toggles field weakening bit 11 of the profile flags, warning when enabled
    private void onFwkSportToggled(CompoundButton compoundButton, boolean isChecked) {
        int bit = ((Integer)SettingsStore.getInstance().profileFlags().getValue()).intValue();
        int newFlags;
        if (isChecked) {
            newFlags = BitUtils.setBit(bit, 11);
            messenger.showMessage("Be careful. Field weakening can damage your hardware. Read the info button", true);
        } else {
            newFlags = BitUtils.clearBit(bit, 11);
        }
        sendCommand((byte) (21 + getProfileOffset()), BitUtils.toBytes(newFlags));
        loadProfile(((Integer) SettingsStore.getInstance().editingProfile().getValue()).intValue());
    }

    // Waits a second, then requests the regular data again
    private void sendDelayedRequest() {
        try {
            // Runs on its own thread; after one second it asks the regular target for device info
            // again.
            Thread.sleep(1000);
            sendRegularRead(new ReadDeviceInfo().build());
        } catch (Exception e) {
        }
    }

    // Confirmed profile copy request to the controller
    private void onCopyProfileConfirmed(int position, DialogInterface dialogInterface, int which) {
        messenger.showProgress("Please wait", "Copying profile..", false);
        // The dialogInterface's position is 0-based, so adding 1 turns it into a profile number. The edited
        // profile is the source of the copy.
        copyProfile((Integer) SettingsStore.getInstance().editingProfile().getValue(), position + 1);
    }

    private Slider findSlider(View view, int sliderId) {
        // Looks inside the row first because every row's slider has the same id.
        return ((ConstraintLayout) view.findViewById(sliderId)).findViewById(R.id.slider);
    }

    // Toggles field weakening bit 4 of the extra profile flags, warning when enabled
    private void onFwkAutoToggled(CompoundButton compoundButton, boolean isChecked) {
        // Auto field weakening is bit 4 of the feature flags at base + 33; visibility is refreshed
        // at once because this switch hides the manual sliders.
        int bit = ((Integer)SettingsStore.getInstance().featureFlags().getValue()).intValue();
        int newFlags;
        if (isChecked) {
            newFlags = BitUtils.setBit(bit, 4);
            messenger.showMessage("Be careful. Field weakening can damage your hardware. Read the info button", true);
        } else {
            newFlags = BitUtils.clearBit(bit, 4);
        }
        updateExpertVisibility();
        sendCommand((byte) (33 + getProfileOffset()), BitUtils.toBytes(newFlags));
        loadProfile(((Integer) SettingsStore.getInstance().editingProfile().getValue()).intValue());
    }

    // Toggles bit 2 of the extra global flags, then requests the regular data again
    private void onSpoofBmsVersionToggled(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.isPressed()) {
            // Spoofing the BMS version is bit 2 of the system flags at register -2, followed by a
            // device info read a second later.
            int bit = ((Integer)SettingsStore.getInstance().systemFlags().getValue()).intValue();
            int newFlags;
            if (isChecked) {
                newFlags = BitUtils.setBit(bit, 2);
            } else {
                newFlags = BitUtils.clearBit(bit, 2);
            }
            sendCommand((byte) -2, BitUtils.toBytes(newFlags));
            sendShfwRead(new ReadSystemSettings().build());
            // The delayed read runs on its own thread so the one-second sleep stays off the UI
            // thread.
            new Thread(this::sendDelayedRequest).start();
        }
    }

    private void confirmProfileCopy(Handler handler, DialogInterface pickerDialog, int position) {
        // The picker pickerDialog is closed 400 ms later on every path, including the error return just
        // below.
        handler.postDelayed(() -> dismissDialog(pickerDialog), 400L);
        // position is 0-based and profiles 1-based, so equal values mean the edited profile
        // itself.
        if (position + 1 == (Integer) SettingsStore.getInstance().editingProfile().getValue()) {
            messenger.showDialog("Error", "Cannot copy profile into itself", true);
            return;
        }
        AlertDialogBuilder copyDialog = new AlertDialogBuilder(requireContext());
        copyDialog.setTitle("Copy selected profile into");
        // The edited profile is one-based, so one is subtracted to index the zero-based names array.
        copyDialog.setMessage(Html.fromHtml("Are you sure you want to copy the profile named <b>"
                + getProfileNames(false)[(Integer) SettingsStore.getInstance().editingProfile().getValue() - 1] + "</b> into the profile named <b>"
                + getProfileNames(false)[position]
                + " </b>?<br /><br /><b>This cannot be undone. All existing data in the destination profile will be lost, forever. Do not perform this operation while driving.</b>"));
        copyDialog.setNegativeButton("No", (dialog, which) -> ignoreDialogClick(dialog, which));
        copyDialog.setPositiveButton("Yes", (dialog, which) -> onCopyProfileConfirmed(position, dialog, which));
        copyDialog.setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg));
        copyDialog.create();
        copyDialog.show();
    }

    private void showInfoDialog(String title, Spanned message) {
        // Shared dialog for every info title: title, HTML message and an Ok button that does
        // nothing more.
        AlertDialogBuilder infoDialog = new AlertDialogBuilder(requireContext());
        infoDialog.setTitle(title);
        infoDialog.setMessage(message);
        infoDialog.setPositiveButton("Ok", (dialog, which) -> ignoreDialogClick(dialog, which));
        infoDialog.setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg));
        infoDialog.create();
        infoDialog.show();
    }

    private void showFwkInfo(View view){
        showInfoDialog(getString(R.string.infoTitle_FWK), Html.fromHtml(getString(R.string.info_FWK)));
    }

    private void reloadDataAfterDelay(){
        try {
            // Same as sendDelayedRequest: one second on a worker thread, then a regular device
            // info read.
            Thread.sleep(1000);
            sendRegularRead(new ReadDeviceInfo().build());
        }
        catch (Exception e){}
    }

    private void setupBmsEmuCard(){
        // Builds the BMS emulation card: configuration picker, two cell-voltage sliders and the
        // capacity field.
        CardView bmsCard = rootView.findViewById(R.id.card_bms_emu);
        bmsEmuView = inflateCard(bmsCard, "BMS emulation", "Emulate BMS data if no compatible BMS is set up", R.layout.include_content_global_bms_emu);
        ConstraintLayout batteryConfig = bmsEmuView.findViewById(R.id.bms_emu_batt_config);
        TextView bmsEmu = batteryConfig.findViewById(R.id.confirmation_dialog_textView);
        bmsEmu.setText(emuNames[0]);
        batteryConfig.setOnClickListener(view -> showEmulationList(bmsEmu, "Select emu battery config", view));

        // One listener serves both sliders, because each write sends min and max together.
        Slider.OnSliderTouchListener sliderListener = new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                onStartTouch(slider);
            }
            @Override
            public void onStopTrackingTouch(Slider slider) {
                onStopTouch(slider);
            }
            public void onStartTouch(Slider slider) {

            }
            public void onStopTouch(Slider slider) {
                sendBmsEmuVoltages(MotorSettingsFragment.this);
            }
        };

        // Max runs 3.60 to 4.30 V and min 2.70 to 3.40 V in 0.01 V steps; the lower bounds are
        // what sendBmsEmuVoltages subtracts.
        setupSlider(R.id.include_slider_bms_emu_max_cell_voltage, bmsEmuView, "Max cell voltage", "V", 0.01f, 3.6f, 4.3f);
        setSliderValue(R.id.include_slider_bms_emu_max_cell_voltage, bmsEmuView, 4.2f, false, true);
        findSlider(bmsEmuView, R.id.include_slider_bms_emu_max_cell_voltage).addOnSliderTouchListener(sliderListener);
        setupSlider(R.id.include_slider_bms_emu_min_cell_voltage, bmsEmuView, "Min cell voltage", "V", 0.01f, 2.7f, 3.4f);
        setSliderValue(R.id.include_slider_bms_emu_min_cell_voltage, bmsEmuView, 3.3f, false, true);
        findSlider(bmsEmuView, R.id.include_slider_bms_emu_min_cell_voltage).addOnSliderTouchListener(sliderListener);
        EditText battCap = bmsEmuView.findViewById(R.id.bms_emu_batt_cap);
        // The capacity commits when the field loses focus.
        battCap.setOnFocusChangeListener((view, b) -> onEmuCapacityFocusChange(view, b));

        // Info dialog
        TextView bmsInfo = rootView.findViewById(R.id.bmsEmuTitle);
        String bmsTitle = getString(R.string.infoTitle_bmsEmu);
        Spanned bmsMessage = Html.fromHtml(getString(R.string.info_bmsEmu));
        bmsInfo.setOnClickListener(view -> showInfoDialog(bmsTitle, bmsMessage, view));
    }

    private void showFwkMinSpeedInfo(View view){
        showInfoDialog(getString(R.string.infoTitle_fwkMinSpeed), Html.fromHtml(getString(R.string.info_fwkMinSpeed)));
    }

    private void onSpoofBleVersionToggled(CompoundButton compoundButton, boolean isChecked) {
        if(compoundButton.isPressed()){
            // Spoofing the BLE version is bit 3 of the system flags at register -2, followed by a
            // delayed device info read.
            int valueNow = (Integer) SettingsStore.getInstance().systemFlags().getValue();
            int newFlags = isChecked ? BitUtils.setBit(valueNow, 3) : BitUtils.clearBit(valueNow, 3);
            sendCommand((byte) -2, BitUtils.toBytes(newFlags));
            sendShfwRead(new ReadSystemSettings().build());
            new Thread(this::reloadDataAfterDelay).start();
        }
    }

    private void saveProfileName(EditText nameInput, DialogInterface dialogInterface, int which) {
        try {
            String newName = nameInput.getText().toString();
            // Renames the currently selected profile, then refreshes the names and reads the
            // profile triggers again.
            profileList.setName((Integer) SettingsStore.getInstance().editingProfile().getValue(), newName);
            refreshProfileNames();
            sendShfwRead(new ReadProfileTriggers().build());
        }
        catch (Exception e){}
    }

    private void setupBrakeCard(){
        // Builds the brake card: curve editor, graph touch handling and four sliders with info
        // titles.
        CardView brakeCard = rootView.findViewById(R.id.card_brake);
        brakeView = inflateCard(brakeCard, "Brake", "Configure power and speed", R.layout.include_content_profile_brake);
        brakeCurveSection = brakeView.findViewById(R.id.include_dpc_brake_section);
        Button buildCurve = brakeCurveSection.findViewById(R.id.build_curve);
        buildCurve.setOnClickListener(view -> onBuildBrakeCurveClicked(view));
        Switch lockCurve = brakeCurveSection.findViewById(R.id.lock_curve_touch);
        TextView selectedPoint = brakeCurveSection.findViewById(R.id.selected_p);
        EditText pointValue = brakeCurveSection.findViewById(R.id.value_p);
        pointValue.setOnFocusChangeListener((view, b) -> onBrakePointFocusChange(view, b));
        Button previousPoint = brakeCurveSection.findViewById(R.id.previous_p);
        previousPoint.setOnClickListener(view -> onPreviousBrakePointClick(view));
        Button nextPoint = brakeCurveSection.findViewById(R.id.next_p);
        nextPoint.setOnClickListener(view -> onNextBrakePointClick(view));
        Switch autoAdvanced = brakeCurveSection.findViewById(R.id.switch_auto_advanced);
        autoAdvanced.setOnCheckedChangeListener((compoundButton, b) -> onAutoAdvancedToggled(autoAdvanced, buildCurve, lockCurve,
                selectedPoint, pointValue, previousPoint, nextPoint, compoundButton, b));
        GraphView curve = brakeCurveSection.findViewById(R.id.curve);
        // Brake graph touches go to handleCurveTouch, which writes the brake block.
        curve.setOnTouchListener((view, event) -> handleCurveTouch(view, event));

        setupSlider(R.id.include_slider_autobraking, brakeView, "Autobraking", "A", 1.0f, 0.0f, 65.0f);
        setSliderValue(R.id.include_slider_autobraking, brakeView, 10.0f, true, false);
        findSlider(brakeView, R.id.include_slider_autobraking).addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                onStartTouch(slider);
            }
            @Override
            public void onStopTrackingTouch(Slider slider) {
                onStopTouch(slider);
            }
            public void onStartTouch(Slider slider) {

            }
            public void onStopTouch(Slider slider) {
                // Autobraking shares base + 28 with the cruise-control speed change time, which
                // goes first from the store; both are truncated to bytes.
                float value = slider.getValue();
                updateSliderText(MotorSettingsFragment.this, R.id.include_slider_autobraking, getBrakeView(MotorSettingsFragment.this), value, true, false);
                byte[] values = new byte[] { (byte) (int) ((Float) SettingsStore.getInstance().speedChangeTime().getValue()).floatValue(), (byte) (int) value};
                sendCommand(MotorSettingsFragment.this, (byte) (getProfileOffset(MotorSettingsFragment.this) + 28), values);
                loadProfile(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().editingProfile().getValue());
            }
        });

        setupSlider(R.id.include_slider_brakeMinSpeed, brakeView, "Brake min. speed", "km/h", 1.0f, 0.0f, 10.0f);
        setSliderValue(R.id.include_slider_brakeMinSpeed, brakeView, 5.0f, false, false);
        findSlider(brakeView, R.id.include_slider_brakeMinSpeed).addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                onStartTouch(slider);
            }
            @Override
            public void onStopTrackingTouch(Slider slider) {
                onStopTouch(slider);
            }
            public void onStartTouch(Slider slider) {

            }
            public void onStopTouch(Slider slider) {
                float value = slider.getValue();
                updateSliderText(MotorSettingsFragment.this, R.id.include_slider_brakeMinSpeed, getBrakeView(MotorSettingsFragment.this), value, false, false);
                // Brake minimum speed shares base + 27 with the overshoot current, minimum speed
                // first.
                byte[] values = new byte[] { (byte) (int) value, (byte) (int) (float) ((Integer) SettingsStore.getInstance().brakeOvershootCurrent().getValue()).intValue()};
                sendCommand(MotorSettingsFragment.this, (byte) (getProfileOffset(MotorSettingsFragment.this) + 27), values);
                loadProfile(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().editingProfile().getValue());
            }
        });

        setupSlider(R.id.include_slider_brakeOvershootCurrent, brakeView, "Brake Overshoot Current", "A", 1.0f, 30.0f, 100.0f);
        setSliderValue(R.id.include_slider_brakeOvershootCurrent, brakeView, 55.0f, false, false);
        findSlider(brakeView, R.id.include_slider_brakeOvershootCurrent).addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                onStartTouch(slider);
            }
            @Override
            public void onStopTrackingTouch(Slider slider) {
                onStopTouch(slider);
            }
            public void onStartTouch(Slider slider) {

            }
            public void onStopTouch(Slider slider) {
                float value = slider.getValue();
                updateSliderText(MotorSettingsFragment.this, R.id.include_slider_brakeOvershootCurrent, getBrakeView(MotorSettingsFragment.this), value, false, false);
                // Stored minimum speed first and the new overshoot current second at base + 27.
                byte[] values = new byte[] { (byte) (int) (float) ((Integer) SettingsStore.getInstance().brakeMinSpeed().getValue()).intValue(), (byte) (int) value};
                sendCommand(MotorSettingsFragment.this, (byte) (getProfileOffset(MotorSettingsFragment.this) + 27), values);
                loadProfile(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().editingProfile().getValue());
            }
        });

        setupSlider(R.id.include_slider_brakeBoost, brakeView, "Brake Boost", "%", 10.0f, 0.0f, 100.0f);
        setSliderValue(R.id.include_slider_brakeBoost, brakeView, 0.0f, true, false);
        findSlider(brakeView, R.id.include_slider_brakeBoost).addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                onStartTouch(slider);
            }
            @Override
            public void onStopTrackingTouch(Slider slider) {
                onStopTouch(slider);
            }
            public void onStartTouch(Slider slider) {

            }
            public void onStopTouch(Slider slider) {
                float value = slider.getValue();
                updateSliderText(MotorSettingsFragment.this, R.id.include_slider_brakeBoost, getBrakeView(MotorSettingsFragment.this), value, true, false);
                // Brake boost shares base + 19 with motor start speed, which goes first from the
                // store.
                byte[] values = new byte[] { (byte) (int) (float) ((Integer) SettingsStore.getInstance().motorStartSpeed().getValue()).intValue(), (byte) (int) value};
                sendCommand(MotorSettingsFragment.this, (byte) (getProfileOffset(MotorSettingsFragment.this) + 19), values);
                loadProfile(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().editingProfile().getValue());
            }
        });

        // Infos
        brakeView.findViewById(R.id.include_slider_brakeMinSpeed).findViewById(R.id.hint)
                .setOnClickListener(view -> showBrakeMinSpeedInfo(view));
        brakeView.findViewById(R.id.include_slider_brakeOvershootCurrent).findViewById(R.id.hint)
                .setOnClickListener(view -> showBrakeOvershootInfo(view));
        brakeView.findViewById(R.id.include_slider_brakeBoost).findViewById(R.id.hint)
                .setOnClickListener(view -> showBrakeBoostInfo(view));
        brakeView.findViewById(R.id.include_slider_autobraking).findViewById(R.id.hint)
                .setOnClickListener(view -> showAutoBrakingInfo(view));
    }

    private void showFwkInitCurrentInfo(View view){
        showInfoDialog(getString(R.string.infoTitle_fwkInitCurrent), Html.fromHtml(String.format(getString(R.string.info_fwkInitCurrent)+ "<br /><br />" +getString(R.string.sh_responsibility))));
    }

    private void onBrakeLightOnThrottleReleaseToggled(CompoundButton compoundButton, boolean isChecked) {
        // Brake light on throttle release is bit 6 of the system flags at register -2.
        if(compoundButton.isPressed()){
            int valueNow = (Integer) SettingsStore.getInstance().systemFlags().getValue();
            sendCommand((byte) -2, BitUtils.toBytes(isChecked ? BitUtils.setBit(valueNow, 6) : BitUtils.clearBit(valueNow, 6)));
            sendShfwRead(new ReadSystemSettings().build());
        }
    }

    private void setupCruiseCard(){
        // Builds the cruise-control card: mode picker, delay and speed change sliders, beep
        // pickers and three switches.
        CardView cruiseControlCard = rootView.findViewById(R.id.card_cruise_control);
        cruiseControlView = inflateCard(cruiseControlCard, "Cruise control", "Configure CC parameters", R.layout.include_content_profile_cruise_control);
        ConstraintLayout ccTypePicker = cruiseControlView.findViewById(R.id.cc_mode_dialog);
        TextView ccType = ccTypePicker.findViewById(R.id.confirmation_dialog_textView);
        ccType.setText(ccModeNames[0]);
        ccTypePicker.setOnClickListener(view -> showCcTypePicker(ccType, "Select cruise control mode", view));

        setupSlider(R.id.include_slider_cc_delay, cruiseControlView, "Activation delay", "seconds", 1, 1, 15);
        setSliderValue(R.id.include_slider_cc_delay, cruiseControlView, 5, false, false);
        findSlider(cruiseControlView, R.id.include_slider_cc_delay).addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                onStartTouch(slider);
            }
            @Override
            public void onStopTrackingTouch(Slider slider) {
                onStopTouch(slider);
            }
            public void onStartTouch(Slider slider) {

            }
            public void onStopTouch(Slider slider) {
                float value = slider.getValue();
                updateSliderText(MotorSettingsFragment.this, R.id.include_slider_cc_delay, getCruiseControlView(MotorSettingsFragment.this), value, false, false);
                // Delay first and stored beep-off second at base + 25, the same register
                // CC_BEEP_OFF writes.
                byte[] values = new byte[] { (byte) value, (byte) (int) SettingsStore.getInstance().ccBeepOff().getValue()};
                sendCommand(MotorSettingsFragment.this,(byte) (getProfileOffset(MotorSettingsFragment.this) + 25), values);
                loadProfile(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().editingProfile().getValue());
            }
        });

        setupSlider(R.id.include_slider_increase_time, cruiseControlView, "Speed change time", "sec", 0.1f, 0.1f, 1.5f);
        setSliderValue(R.id.include_slider_increase_time, cruiseControlView, 0.7f, false, true);
        findSlider(cruiseControlView, R.id.include_slider_increase_time).addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                onStartTouch(slider);
            }
            @Override
            public void onStopTrackingTouch(Slider slider) {
                onStopTouch(slider);
            }
            public void onStartTouch(Slider slider) {

            }
            public void onStopTouch(Slider slider) {
                // Seconds become tenths, so 0.7 s sends 7; this scaled value is also passed to
                // updateSliderText.
                float value = slider.getValue()*10f;
                updateSliderText(MotorSettingsFragment.this, R.id.include_slider_increase_time, getCruiseControlView(MotorSettingsFragment.this), value, false, true);
                // Shares base + 28 with autobraking, which is sent second from the store.
                byte[] values = new byte[] { (byte) value, (byte) (int) SettingsStore.getInstance().autoBraking().getValue()};
                sendCommand(MotorSettingsFragment.this,(byte) (getProfileOffset(MotorSettingsFragment.this) + 28), values);
                loadProfile(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().editingProfile().getValue());
            }
        });

        ConstraintLayout beepPicker = cruiseControlView.findViewById(R.id.cc_beep_dialog);
        TextView beepType = beepPicker.findViewById(R.id.confirmation_dialog_textView);
        beepType.setText(beepOptions[0]);
        beepPicker.setOnClickListener(view -> showCcBeepPicker(beepType, "Select cruise control beep when engaging", view));

        ConstraintLayout beepOffPicker = cruiseControlView.findViewById(R.id.cc_beep_off_dialog);
        TextView beepOffType = beepOffPicker.findViewById(R.id.confirmation_dialog_textView);
        beepOffType.setText(beepOptions[0]);
        beepOffPicker.setOnClickListener(view -> showCcBeepOffPicker(beepOffType, "Select cruise control beep when disengaging", view));

        Switch incDecCcSwitch = cruiseControlView.findViewById(R.id.inc_dec_cc);
        incDecCcSwitch.setOnCheckedChangeListener((button, checked) -> onIncDecCcToggled(button, checked));
        Switch forceSpeedBasedCcSwitch = cruiseControlView.findViewById(R.id.force_speed_based_cc);
        forceSpeedBasedCcSwitch.setOnCheckedChangeListener((button, checked) -> onForceSpeedBasedCcToggled(button, checked));

        Switch throttlePositionSwitch = cruiseControlView.findViewById(R.id.use_throttle_position_in_speedbased);
        throttlePositionSwitch.setOnCheckedChangeListener((button, checked) -> onUseThrottlePositionToggled(button, checked));

        // Infos
        View ccTitle = rootView.findViewById(R.id.cc_header);
        ccTitle.setOnClickListener(view -> showCcModeInfo(view));
        View beepTitle = rootView.findViewById(R.id.cc_beep_header);
        beepTitle.setOnClickListener(view -> showCcBeepInfo(view));

    }

    private void showFwkVarCurrentInfo(View view){
        showInfoDialog(getString(R.string.infoTitle_fwkVarCurrent), Html.fromHtml(String.format(getString(R.string.info_fwkVarCurrent)+ "<br /><br />" +getString(R.string.sh_responsibility))));
    }

    private void onKeySwitchUsageToggled(CompoundButton compoundButton, boolean isChecked) {
        if(compoundButton.isPressed()){
            // Key switch usage is bit 7 of the system flags at register -2.
            int valueNow = (Integer) SettingsStore.getInstance().systemFlags().getValue();
            sendCommand((byte) -2, BitUtils.toBytes(isChecked ? BitUtils.setBit(valueNow, 7) : BitUtils.clearBit(valueNow, 7)));
            sendShfwRead(new ReadSystemSettings().build());
        }
    }

    private View inflateCard(CardView cardView, String title, String description, int fragmentID){
        // Sets the title, wires the expand toggles and replaces the card's ViewStub with the given
        // layout; a ViewStub inflates once, so each card is built once per view. Returns null when
        // the card is missing.
        if (cardView != null) {
            ((TextView)cardView.findViewById(R.id.cardView_title)).setText(title);
            setInfoClickListeners(cardView.findViewById(R.id.expandableView), cardView.findViewById(R.id.cardView_title), cardView.findViewById(R.id.arrowBtn), cardView);
            ViewStub stub = cardView.findViewById(R.id.layout_stub);
            stub.setLayoutResource(fragmentID);
            return stub.inflate();
        }
        return null;
    }

    private void showIqMaxInfo(View view){
        showInfoDialog(getString(R.string.infoTitle_iqMax), Html.fromHtml(String.format(getString(R.string.info_iqMax)+ "<br /><br />" +getString(R.string.sh_responsibility))));
    }

    private void onMaxAdcVoltageChanged(View view, boolean hasFocus){
        // Trigger on lost focus
        if(!hasFocus){
            // The ADC maximum commits when the field loses focus.
            EditText adcInput = (EditText)view;
            // Non-numeric text is refused below as out of range.
            String adc = adcInput.getText().toString();
            if(adc.equals("")){
                messenger.showToast("Value cannot be empty", true);
                adcInput.setText(String.valueOf(SettingsStore.getInstance().maxAdcVolts().getValue()));
                return;
            }
            float value;
            try {
                value = BitUtils.scale(Float.parseFloat(adc), 2);
            } catch (NumberFormatException notANumber) {
                value = -1f; // refused below with the range message
            }
            // Accepts 30 to 100 V inclusive; the accepted value times 100, truncated, goes to
            // register -5, then system settings and the ADC voltage are read back.
            if(!(value < 30.0f) && !(value > 100.0f)){
                byte[] valueBytes = BitUtils.toBytes((int) (100.0f * value));
                adcInput.setText(String.valueOf(value));
                messenger.showToast("Writing max ADC value..", true);
                sendCommand((byte) -5, valueBytes);
                sendShfwRead(new ReadSystemSettings().build());
                sendRegularRead(new ReadAdcVoltage().build());
            }
            else{
                messenger.showToast("Max ADC voltage must be between 30V and 100V", true);
                adcInput.setText(String.valueOf(SettingsStore.getInstance().maxAdcVolts().getValue()));
            }
        }
    }

    private void resetProfile(DialogInterface dialogInterface, int which) {
        // Shows a wait dialog, then requests code 55 for the edited profile.
        messenger.showDialog("Please wait", "Resetting profile..", false);
        sendSystemInteractionValue((Integer) SettingsStore.getInstance().editingProfile().getValue());
    }

    public static void onAdcVoltageChanged(MotorSettingsFragment motorSettingsFragment, Float volts) {
        motorSettingsFragment.onAdcVoltageChanged(volts);
    }

    //=================================================================================================
    // FIELD WEAKENING
    //=================================================================================================

    private void setupFieldWeakening() {
        // Builds the field-weakening card: four switches and six sliders, most writing pairs at
        // base + 29 to base + 32.
        fieldWeakeningView = inflateCard(rootView.findViewById(R.id.card_field_weakening),
                "Field Weakening", "Configure Field Weakening", R.layout.include_content_profile_field_weakening);
        Switch eco_switch = fieldWeakeningView.findViewById(R.id.fwk_eco_switch);
        eco_switch.setOnCheckedChangeListener(this::onFwkEcoToggled);
        Switch fwk_drive_switch = fieldWeakeningView.findViewById(R.id.fwk_drive_switch);
        fwk_drive_switch.setOnCheckedChangeListener(this::onFwkDriveToggled);
        Switch fwk_sport_switch = fieldWeakeningView.findViewById(R.id.fwk_sport_switch);
        fwk_sport_switch.setOnCheckedChangeListener(this::onFwkSportToggled);
        Switch fwk_auto_switch = fieldWeakeningView.findViewById(R.id.fwk_auto_switch);
        fwk_auto_switch.setOnCheckedChangeListener(this::onFwkAutoToggled);
        //slider 1
        setupSlider(R.id.include_slider_fwk_min_speed, fieldWeakeningView,"Start speed", "km/h",  1.0f, 0.0f, 65.0f);
        setSliderValue(R.id.include_slider_fwk_min_speed, fieldWeakeningView, 5.0f, false, false);
        Slider fwkMinSpeedSlider = findSlider(fieldWeakeningView, R.id.include_slider_fwk_min_speed);
        fwkMinSpeedSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking
                float value = slider.getValue();
                updateSliderText(MotorSettingsFragment.this, R.id.include_slider_fwk_min_speed, getFieldWeakeningView(MotorSettingsFragment.this), value, false, false);
                // Start speed first and stored initial current second at base + 29; the
                // initial-current slider sends the same pair with its value second.
                byte[] payload = {(byte) value, (byte) ((Integer) SettingsStore.getInstance().fwkInitCurrent().getValue()).intValue()};
                // The command byte is the value from getProfileOffset plus a fixed offset. Changing
                // either side changes which setting the packet addresses.
                sendCommand(MotorSettingsFragment.this, (byte) (getProfileOffset(MotorSettingsFragment.this) + 29), payload);
                loadProfile(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().editingProfile().getValue());
            }
        });
        //slider 2
        setupSlider(R.id.include_slider_fwk_init_current, fieldWeakeningView,"Initial field current", "A", 1.0f, 0.0f, 15.0f);
        setSliderValue(R.id.include_slider_fwk_init_current, fieldWeakeningView, 5.0f, false, false);
        Slider fwkInitCurrentSlider = findSlider(fieldWeakeningView, R.id.include_slider_fwk_init_current);
        fwkInitCurrentSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking
                float value = slider.getValue();
                updateSliderText(MotorSettingsFragment.this, R.id.include_slider_fwk_init_current, getFieldWeakeningView(MotorSettingsFragment.this), value, false, false);
                byte[] payload = {(byte) ((Integer) SettingsStore.getInstance().fwkMinSpeed().getValue()).intValue(), (byte) value};
                sendCommand(MotorSettingsFragment.this, (byte) (getProfileOffset(MotorSettingsFragment.this) + 29), payload);
                loadProfile(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().editingProfile().getValue());
            }
        });
        //slider 3
        setupSlider(R.id.include_slider_fwk_var_current, fieldWeakeningView,"Variable field current", "mA/km/h", 100.0f, 0.0f, 2500.0f);
        setSliderValue(R.id.include_slider_fwk_var_current, fieldWeakeningView, 500.0f, false, false);
        Slider fwkVarCurrentSlider = findSlider(fieldWeakeningView, R.id.include_slider_fwk_var_current);
        fwkVarCurrentSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking
                float value = slider.getValue();
                updateSliderText(MotorSettingsFragment.this, R.id.include_slider_fwk_var_current, getFieldWeakeningView(MotorSettingsFragment.this), value, false, false);
                // Variable current is sent divided by ten, 500 mA/km/h as 50, beside a paired
                // store value at base + 30.
                byte[] payload = {(byte) (value/10), (byte) ((Integer) SettingsStore.getInstance().fwkVarCurrentPairedValue().getValue()).intValue()};
                sendCommand(MotorSettingsFragment.this, (byte) (getProfileOffset(MotorSettingsFragment.this) + 30), payload);
                loadProfile(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().editingProfile().getValue());
            }
        });

        //slider 4
        setupSlider(R.id.include_slider_idMax, fieldWeakeningView,"Maximum field current (Id)", "A", 1.0f, 20.0f, 100.0f);
        setSliderValue(R.id.include_slider_idMax, fieldWeakeningView, 30.0f, false, false);
        Slider maxIdSlider = findSlider(fieldWeakeningView, R.id.include_slider_idMax);
        maxIdSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking
                float value = slider.getValue();
                updateSliderText(MotorSettingsFragment.this, R.id.include_slider_idMax, getFieldWeakeningView(MotorSettingsFragment.this), value, false, false);
                // Id maximum first and stored Iq maximum second at base + 31; the Iq slider
                // mirrors this pair.
                byte[] payload = {(byte) (value), (byte) ((Integer) SettingsStore.getInstance().iqMax().getValue()).intValue()};
                sendCommand(MotorSettingsFragment.this, (byte) (getProfileOffset(MotorSettingsFragment.this) + 31), payload);
                loadProfile(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().editingProfile().getValue());
            }
        });

        //slider 5
        setupSlider(R.id.include_slider_iqMax, fieldWeakeningView,"Maximum torque current (Iq)", "A", 1.0f, 30.0f, 100.0f);
        setSliderValue(R.id.include_slider_iqMax, fieldWeakeningView, 65.0f, false, false);
        Slider maxIqSlider = findSlider(fieldWeakeningView, R.id.include_slider_iqMax);
        maxIqSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking
                float value = slider.getValue();
                updateSliderText(MotorSettingsFragment.this, R.id.include_slider_iqMax, getFieldWeakeningView(MotorSettingsFragment.this), value, false, false);
                byte[] payload = {(byte) ((Integer) SettingsStore.getInstance().idMax().getValue()).intValue(), (byte) (value)};
                sendCommand(MotorSettingsFragment.this, (byte) (getProfileOffset(MotorSettingsFragment.this) + 31), payload);
                loadProfile(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().editingProfile().getValue());
            }
        });

        //slider 6
        setupSlider(R.id.include_slider_iqCompensation, fieldWeakeningView,"Add % Id to Iq - more torque", "%", 1.0f, 0.0f, 100.0f);
        setSliderValue(R.id.include_slider_iqCompensation, fieldWeakeningView, 0.0f, true, false);
        Slider iqCompensationSlider = findSlider(fieldWeakeningView, R.id.include_slider_iqCompensation);
        iqCompensationSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking
                float value = slider.getValue();
                updateSliderText(MotorSettingsFragment.this, R.id.include_slider_iqCompensation, getFieldWeakeningView(MotorSettingsFragment.this), (value), true, false);
                // Iq compensation first and stored acceleration boost second at base + 32, the
                // mirror of the acceleration boost slider.
                byte[] payload = {(byte) (value), (byte) ((Integer) SettingsStore.getInstance().accelerationBoost().getValue()).intValue()};
                sendCommand(MotorSettingsFragment.this, (byte) (getProfileOffset(MotorSettingsFragment.this) + 32), payload);
                loadProfile(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().editingProfile().getValue());
            }
        });

        // Field weakening info buttons
        rootView.findViewById(R.id.fwk_header).setOnClickListener(this::showFwkInfo);
        rootView.findViewById(R.id.include_slider_fwk_min_speed).findViewById(R.id.hint).setOnClickListener(this::showFwkMinSpeedInfo);
        rootView.findViewById(R.id.include_slider_fwk_init_current).findViewById(R.id.hint).setOnClickListener(this::showFwkInitCurrentInfo);
        rootView.findViewById(R.id.include_slider_fwk_var_current).findViewById(R.id.hint).setOnClickListener(this::showFwkVarCurrentInfo);
        rootView.findViewById(R.id.include_slider_iqMax).findViewById(R.id.hint).setOnClickListener(this::showIqMaxInfo);
        rootView.findViewById(R.id.include_slider_idMax).findViewById(R.id.hint).setOnClickListener(this::showIdMaxInfo);
    }

    private void showIdMaxInfo(View v) {
        showInfoDialog(getString(R.string.infoTitle_idMax),
                Html.fromHtml(String.format(getString(R.string.info_idMax) + "<br /><br />"
                        + getString(R.string.sh_responsibility))));
    }

    //=================================================================================================
    // RESET SETTINGS
    //=================================================================================================

    private void showResetDialog() {
        // Confirmation for the full SHFW reset.
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(requireContext());
        dialogBuilder.setTitle("Reset SHFW settings");
        dialogBuilder.setMessage(Html.fromHtml("Are you sure you want to reset <b/>all SHFW settings</b> ?<br />" +
                "<br /><b>This cannot be undone. All global & profiles data will be lost, forever. Do not perform this operation while driving.</b>"));
        dialogBuilder.setNegativeButton("No", MotorSettingsFragment::ignoreDialogClick);
        // Yes starts the reset through onResetConfirmed.
        dialogBuilder.setPositiveButton("Yes", this::onResetConfirmed);
        dialogBuilder.setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg));
        dialogBuilder.create();
        dialogBuilder.show();
    }

    //=================================================================================================
    // HALL SENSOR DATA
    //=================================================================================================

    private void setupHallSensor() {
        // hall sensor data
        hallSensorView = inflateCard(rootView.findViewById(R.id.card_hallsensordata),
                "Hall Sensor Settings", "Change the limits of the hall sensors", R.layout.include_content_global_hallsensordata);

        //slider 1
        setupSlider(R.id.include_slider_min_throttle_value, hallSensorView, "min throttle value", "",  1.0f, 30.0f, 210.0f);
        // Raw hall values run 30 to 210 for all four sliders.
        setSliderValue(R.id.include_slider_min_throttle_value, hallSensorView, 55.0f, false, false);
        Slider minThrottleValue = findSlider(hallSensorView, R.id.include_slider_min_throttle_value);
        minThrottleValue.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking

                int value = (int) slider.getValue();
                int max = (Integer) SettingsStore.getInstance().maxThrottleValue().getValue();

                // The minimum must stay below the stored maximum; a refused value leaves the
                // slider where it was dropped and writes nothing.
                if(value >= max) {
                    getMessenger(MotorSettingsFragment.this).showMessage("Min value needs to be smaller than max value", true);
                } else {
                    updateSliderText(MotorSettingsFragment.this, R.id.include_slider_min_throttle_value, getHallSensorView(MotorSettingsFragment.this), value, false, false);
                    // Throttle limits go to register -11 as {min, max}; the brake sliders use -12
                    // with the same layout.
                    byte[] hall = {(byte) value, (byte) max};
                    sendCommand(MotorSettingsFragment.this, (byte) (-11), hall);
                }

                // The read goes out on both branches.
                sendShfwRead(MotorSettingsFragment.this, new ReadSystemSettings().build());

            }

        });

        //slider 2
        setupSlider(R.id.include_slider_max_throttle_value, hallSensorView,"max throttle value", "",  1.0f, 30.0f, 210.0f);
        setSliderValue(R.id.include_slider_max_throttle_value, hallSensorView, 183.0f, false, false);
        Slider maxThrottleValue = findSlider(hallSensorView, R.id.include_slider_max_throttle_value);
        maxThrottleValue.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking

                int value = (int) slider.getValue();
                int min = (Integer) SettingsStore.getInstance().minThrottleValue().getValue();

                if(value <= min) {
                    getMessenger(MotorSettingsFragment.this).showMessage("Max value needs to be bigger than min value", true);
                } else {
                    // Values above 195 are still sent, after a warning.
                    if(value > 195) {
                        getMessenger(MotorSettingsFragment.this).showMessage("You selected a value bigger than 195. Please make sure that your hall sensor reaches this value.", true);
                    }
                    updateSliderText(MotorSettingsFragment.this, R.id.include_slider_max_throttle_value, getHallSensorView(MotorSettingsFragment.this), value, false, false);
                    byte[] hall = {(byte) min, (byte) value};
                    sendCommand(MotorSettingsFragment.this, (byte) (-11), hall);
                }

                sendShfwRead(MotorSettingsFragment.this, new ReadSystemSettings().build());

            }

        });

        //slider 3

        setupSlider(R.id.include_slider_min_brake_value, hallSensorView,"min brake value", "",  1.0f, 30.0f, 210.0f);
        setSliderValue(R.id.include_slider_min_brake_value, hallSensorView, 55.0f, false, false);
        Slider minBrakeValue = findSlider(hallSensorView, R.id.include_slider_min_brake_value);
        minBrakeValue.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking

                int value = (int) slider.getValue();
                int max = (Integer) SettingsStore.getInstance().maxBrakeValue().getValue();

                if(value >= max) {
                    getMessenger(MotorSettingsFragment.this).showMessage("Min value needs to be smaller than max value", true);
                } else {
                    updateSliderText(MotorSettingsFragment.this, R.id.include_slider_min_brake_value, getHallSensorView(MotorSettingsFragment.this), value, false, false);
                    byte[] hall = {(byte) value, (byte) max};
                    sendCommand(MotorSettingsFragment.this, (byte) (-12), hall);
                }

                sendShfwRead(MotorSettingsFragment.this, new ReadSystemSettings().build());

            }

        });

        //slider 4

        setupSlider(R.id.include_slider_max_brake_value, hallSensorView, "max brake value", "",  1.0f, 30.0f, 210.0f);
        setSliderValue(R.id.include_slider_max_brake_value, hallSensorView, 183.0f, false, false);
        Slider maxBrakeValue = findSlider(hallSensorView, R.id.include_slider_max_brake_value);
        maxBrakeValue.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking

                int value = (int) slider.getValue();
                int min = (Integer) SettingsStore.getInstance().minBrakeValue().getValue();

                if(value <= min) {
                    getMessenger(MotorSettingsFragment.this).showMessage("Max value needs to be bigger than min value", true);
                } else {
                    if(value > 195) {
                        getMessenger(MotorSettingsFragment.this).showMessage("You selected a value bigger than 195. Please make sure that your hall sensor reaches this value.", true);
                    }
                    updateSliderText(MotorSettingsFragment.this, R.id.include_slider_max_brake_value, getHallSensorView(MotorSettingsFragment.this), value, false, false);
                    byte[] hall = {(byte) min, (byte) value};
                    sendCommand(MotorSettingsFragment.this, (byte) (-12), hall);
                }

                sendShfwRead(MotorSettingsFragment.this, new ReadSystemSettings().build());

            }

        });

        TextView hallSensorDataInfo = rootView.findViewById(R.id.hallSensorTitle);
        String title = getString(R.string.infoTitle_hallSensor);
        Spanned msg = Html.fromHtml(getString(R.string.info_hallSensor));
        hallSensorDataInfo.setOnClickListener(v -> showInfoDialog(title, msg, v));

    }

    //=================================================================================================
    // INFO DIALOGS
    //=================================================================================================

    //=================================================================================================
    // PROFILE MANAGEMENT DIALOGS
    //=================================================================================================

    private void showCopyProfileDialog() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(requireContext());
        // The Handler runs the delayed dismissal posted in confirmProfileCopy.
        Handler mHandler = new Handler();

        dialogBuilder.setTitle("Copy selected profile into");

        dialogBuilder.setItems(getProfileNames(false),
                (dialogInterface, i) -> confirmProfileCopy( mHandler,dialogInterface,i)
        );
        dialogBuilder.setNegativeButton("Cancel", MotorSettingsFragment::ignoreDialogClick);
        dialogBuilder.setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg));

        dialogBuilder.create();
        dialogBuilder.show();
    }

    //=================================================================================================
    // LIGHTS
    //=================================================================================================

    private void setupLights() {

        // lights
        lightsView = inflateCard(rootView.findViewById(R.id.card_lights),
                "Lights", "Change the settings of the front and back lights", R.layout.include_content_profile_lights);

        // Builds the lights card: brake light mode picker, flash speed slider and two switches.
        ConstraintLayout brakeLightModes_layout = lightsView.findViewById(R.id.brake_light_mode);
        TextView brakeLightMode_contentView = brakeLightModes_layout.findViewById(R.id.confirmation_dialog_textView);
        brakeLightMode_contentView.setText(brakeLightModes[0]);
        brakeLightModes_layout.setOnClickListener(v -> showLightModePicker(brakeLightMode_contentView, "Select light mode", v));

        //slider 1
        setupSlider(R.id.include_slider_brake_light_frequency, lightsView,"Brake light flash speed", "",  1.0f, 130.0f, 255.0f);
        // Default 235 matches a raw stored 20.
        setSliderValue(R.id.include_slider_brake_light_frequency, lightsView, 235.0f, false, false);
        Slider brakeLightFlashSpeedSlider = findSlider(lightsView, R.id.include_slider_brake_light_frequency);
        brakeLightFlashSpeedSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking

                float value = slider.getValue();
                updateSliderText(MotorSettingsFragment.this, R.id.include_slider_brake_light_frequency, getLightsView(MotorSettingsFragment.this), value, false, false);
                // 255 minus the slider value goes first and the stored mode second at base + 20,
                // so higher slider values send smaller bytes.
                byte[] brake_light = {(byte)(255.0f - value), (byte) ((Integer) SettingsStore.getInstance().brakeLightMode().getValue()).intValue()};
                sendCommand(MotorSettingsFragment.this, (byte) (getProfileOffset(MotorSettingsFragment.this) + 20), brake_light);
                loadProfile(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().editingProfile().getValue());

            }

        });

        Switch always_on_brake_switch = lightsView.findViewById(R.id.always_active_brake);
        // Always-active brake light is bit 3 and always-on headlight bit 2 of the profile flags at
        // base + 21.
        always_on_brake_switch.setOnCheckedChangeListener(this::onAlwaysActiveBrakeToggled);
        Switch always_on_headlight_switch = lightsView.findViewById(R.id.always_on_headlight);
        always_on_headlight_switch.setOnCheckedChangeListener(this::onAlwaysOnHeadlightToggled);

        // Brake light mode info button
        rootView.findViewById(R.id.brakeLightHeader).setOnClickListener(this::onBrakeLightInfoClicked);
    }

    private void showLightModePicker(TextView contentView, String title, View v) {
        showProfilePicker(contentView, brakeLightModes, title, ActionType.BRAKE_LIGHT_MODE);
    }

    //=================================================================================================
    // PROFILE NAMING DIALOGS
    //=================================================================================================

    private void showRenameProfileDialog() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(requireContext());
        dialogBuilder.setTitle("Rename selected profile");

        EditText inputNewProfileName = new EditText(requireActivity());
        inputNewProfileName.setHint("Off-road");
        inputNewProfileName.setGravity(1);
        inputNewProfileName.setSingleLine(true);
        inputNewProfileName.setInputType(InputType.TYPE_CLASS_TEXT);
        // The prefill is cut to 25 characters so it passes the length filter.
        String profileName = getProfileNames(false)[(Integer) SettingsStore.getInstance().editingProfile().getValue()-1];
        inputNewProfileName.setText(
                profileName.length()>25 ?
                        profileName.substring(0, 25) :
                        profileName
        );

        ArrayList<InputFilter> filters = new ArrayList<>(Arrays.asList(inputNewProfileName.getFilters()));
        // The 25-character limit is put first among the field's existing filters.
        filters.add(0, new InputFilter.LengthFilter(25));
        inputNewProfileName.setFilters(filters.toArray(new InputFilter[filters.size()]));

        dialogBuilder.setMessage("25 chars max");
        dialogBuilder.setView(inputNewProfileName);

        dialogBuilder.setPositiveButton("Rename", (dialogInterface, i) -> saveProfileName(inputNewProfileName, dialogInterface, i));
        dialogBuilder.setNegativeButton("Cancel", MotorSettingsFragment::ignoreDialogClick);
        dialogBuilder.setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg));

        dialogBuilder.create();
        dialogBuilder.show();
    }

    public void runOnUiThreadSafely(Runnable runnable) {
        try {
            // requireActivity throws once the fragment is detached, as can happen during the
            // two-second delay; the failure is logged instead of ending the worker thread with an
            // exception.
            requireActivity().runOnUiThread(runnable);
        } catch (Exception e) {
            Log.e("runOnUiThread error", "Tried to run action on UI thread, but failed");
        }
    }
    private void sendRegularRead(byte[] packet) {
        // Regular reads go to the Regular target, SHFW reads in the next method to the SHFW
        // target.
        MessageBus.getInstance().post(new ScooterCommand(packet, ScooterCommand.Operation.ReadRegister, ScooterCommand.Target.Regular));
    }

    private void sendShfwRead(byte[] packet) {
        MessageBus.getInstance().post(new ScooterCommand(packet, ScooterCommand.Operation.ReadRegister, ScooterCommand.Target.SHFW));
    }

    private void sendSystemInteraction() {
        // Code 0x38 (56) with zero arguments; onOperationResult matches 56 to finish the reset.
        pendingOperation = new int[]{0x38, 0x00, 0x00};
        MessageBus.getInstance().post(new ScooterCommand(new byte[]{62, 32, (byte) pendingOperation[0], 0, (byte) pendingOperation[1], (byte) pendingOperation[2]}, ScooterCommand.Operation.SystemInteraction, ScooterCommand.Target.SHFW));
    }
    private void sendSystemInteractionValue(int value) {
        // Code 0x37 (55) with the profile number; onOperationResult renames that profile on
        // success.
        pendingOperation = new int[]{0x37, value, 0x00};
        MessageBus.getInstance().post(new ScooterCommand(new byte[]{62, 32, (byte) pendingOperation[0], 0, (byte) pendingOperation[1], (byte) pendingOperation[2]}, ScooterCommand.Operation.SystemInteraction, ScooterCommand.Target.SHFW));
    }

    private void setupModeConfig() {
        // Builds the modes card: initial-mode picker and the S-mode-only switch.
        modeConfigView = inflateCard((CardView) rootView.findViewById(R.id.card_mode_config), "Modes", "Disable modes or set default one", R.layout.include_content_profile_modes);

        ConstraintLayout initModeSelect = (ConstraintLayout) modeConfigView.findViewById(R.id.init_mode_dialog);
        TextView initModeTextView = (TextView) initModeSelect.findViewById(R.id.confirmation_dialog_textView);
        initModeTextView.setText(initModeNames[0]);

        initModeSelect.setOnClickListener((view) -> {
            onInitModeClicked(initModeTextView, "Select initial mode for profile", view);
        });

        ((Switch) modeConfigView.findViewById(R.id.s_mode_only)).setOnCheckedChangeListener((view, bool) -> {
            onSModeOnlyToggled(view, bool);
        });

        rootView.findViewById(R.id.mode_header_textView).setOnClickListener((view) -> {
            showModesInfo(view);
        });
    }

    private void onInitModeClicked(TextView targetView, String message, View view) {
        showProfilePicker(targetView, initModeNames, message, ActionType.INIT_MODE);
    }

    private void onBrakeLightInfoClicked(View view) {
        showInfoDialog(getString(R.string.infoTitle_brakeLight_mode),
                Html.fromHtml(getString(R.string.info_brakeLight_mode)));
    }

    private void onLeverModeClicked(TextView targetView, String message, View view) {
        showProfilePicker(targetView, profileNames, message, ActionType.LEVER_MODE);
    }

    private void setupMotorSettings() {
        // Builds the motor card: wheel size and PWM sliders, two switches and their info titles.
        motorSettingsView = inflateCard((CardView) rootView.findViewById(R.id.card_motor_settings), "Motor settings", "Change motor related parameters", R.layout.include_content_global_motor_settings);

        setupSlider(R.id.include_slider_wheel_size, motorSettingsView, "Wheel size", "inch", 0.1f, 5f, 20f);
        setSliderValue(R.id.include_slider_wheel_size, motorSettingsView, 10f, false, true);
        findSlider(motorSettingsView, R.id.include_slider_wheel_size).addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStopTrackingTouch(Slider i) {
                onTouchStopped((com.google.android.material.slider.Slider) i);
            }

            @Override
            public void onStartTrackingTouch(Slider i) {
                onTouchStarted((Slider) i);
            }

            public void onTouchStarted(Slider slider) {
            }

            public void onTouchStopped(Slider slider) {

                float value = slider.getValue();

                updateSliderText(MotorSettingsFragment.this, R.id.include_slider_wheel_size, getMotorSettingsView(MotorSettingsFragment.this), value, false, true);
                // wheel size is sent in tenths of an inch
                byte[] msgBytes = BitUtils.toBytes((int) (value * 10));
                // Wheel size goes in tenths of an inch, 8.5 sending 85 to register 249; PWM below
                // uses 241.
                sendCommand(MotorSettingsFragment.this, (byte) 249, msgBytes);
                sendShfwRead(MotorSettingsFragment.this, new ReadSystemSettings().build());

            }
        });

        // PWM frequency runs 4 to 24 in steps of 4, default 8.
        setupSlider(R.id.include_slider_pwm_frequency, motorSettingsView, "Motor PWM Frequency", "", 4f, 4f, 24f);
        setSliderValue(R.id.include_slider_pwm_frequency, motorSettingsView, 8f, false, false);
        findSlider(motorSettingsView, R.id.include_slider_pwm_frequency).addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStopTrackingTouch(Slider i) {
                onTouchStopped((com.google.android.material.slider.Slider) i);
            }

            @Override
            public void onStartTrackingTouch(Slider i) {
                onTouchStarted((Slider) i);
            }

            public void onTouchStarted(com.google.android.material.slider.Slider slider) {
            }

            public void onTouchStopped(com.google.android.material.slider.Slider slider) {

                float value = slider.getValue();

                updateSliderText(MotorSettingsFragment.this, R.id.include_slider_pwm_frequency, getMotorSettingsView(MotorSettingsFragment.this), value, false, false);
                byte[] msgBytes = BitUtils.toBytes((int) value);
                sendCommand(MotorSettingsFragment.this, (byte) 241, msgBytes);
                sendShfwRead(MotorSettingsFragment.this, new ReadSystemSettings().build());

            }
        });

        ((Switch) motorSettingsView.findViewById(R.id.switch_off_motor_no_input)).setOnCheckedChangeListener((view, bool) -> {
            onSwitchOffMotorNoInputToggled(view, bool);

        });

        // The new-motors switch is shown only for max.
        if(scooterModel.getModel().equals("max")){
            motorSettingsView.findViewById(R.id.enableNewMaxMotors).setVisibility(View.VISIBLE);
        }else {
            motorSettingsView.findViewById(R.id.enableNewMaxMotors).setVisibility(View.GONE);
        }

        ((Switch) motorSettingsView.findViewById(R.id.enableNewMaxMotors)).setOnCheckedChangeListener((view, bool) -> {
            onNewMaxMotorsToggled(view, bool);
        });

        float wheelSize = 8.0f;

        // Default wheel size for the info text: 8.5 for the listed models, 10 for max, f2 and g2,
        // 9 for e, 8 otherwise.
        switch (scooterModel.getModel()) {
            case "mi3":
            case "1s":
            case "pro":
            case "pro2":
            case "m365":
            case "lite":
                wheelSize = 8.5f;
                break;
            case "max":
                wheelSize = 10.0f;
                break;
            case "f2":
                wheelSize = 10.0f;
                break;
            case "g2":
                wheelSize = 10.0f;
                break;
            case "e":
                wheelSize = 9.0f;
                break;
            default:
                wheelSize = 8.0f;
                break;
        }

        final float finalWheelSize = wheelSize;
        rootView.findViewById(R.id.include_slider_wheel_size).findViewById(R.id.hint).setOnClickListener((view) -> {
            showWheelSizeInfo(finalWheelSize, view);
        });

        rootView.findViewById(R.id.include_slider_pwm_frequency).findViewById(R.id.hint).setOnClickListener((view) -> {
            showPwmFrequencyInfo(view);
        });

        rootView.findViewById(R.id.other_motor_settings).setOnClickListener((view) -> {
            showOtherMotorSettingsInfo(view);
        });
    }

    private void setupMotorStartSpeed() {
        // Builds the motor start speed card: one slider and three profile-flag switches.
        motorStartSpeedView = inflateCard((CardView) rootView.findViewById(R.id.card_motor_start_speed), "Motor start speed", "Minimum speed before the motor will engage", R.layout.include_content_profile_motor_start_speed);

        setupSlider(R.id.include_slider_motor_start_speed, motorStartSpeedView, "Motor start speed", "", 1f, 0f, 10f);
        setSliderValue(R.id.include_slider_motor_start_speed, motorStartSpeedView, 5f, true, false);
        findSlider(motorStartSpeedView, R.id.include_slider_motor_start_speed).addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider i) {
                onTouchStarted((Slider) i);
            }

            @Override
            public void onStopTrackingTouch(Slider i) {
                onTouchStopped((Slider) i);
            }

            public void onTouchStarted(Slider slider) {
            }

            public void onTouchStopped(Slider slider) {

                float value = slider.getValue();

                // Model f is floored at 2; the clamped 2 is shown and sent while the slider stays
                // where dropped.
                if (getDeviceInfo(MotorSettingsFragment.this).getModel().equals("f") && value < 2f) {
                    getMessenger(MotorSettingsFragment.this).showMessage("Due to the motor without hall sensor a motor start speed below 2 km/h is not possible.", true);
                    value = 2f;
                }

                updateSliderText(MotorSettingsFragment.this, R.id.include_slider_motor_start_speed, getMotorStartSpeedView(MotorSettingsFragment.this), value, true, false);

                // Start speed first and stored brake boost second at base + 19, the mirror of the
                // brake boost slider.
                byte[] msgBytes = {(byte) (int) value, (byte) (int) (float) (int) SettingsStore.getInstance().brakeBoost().getValue()};
                sendCommand(MotorSettingsFragment.this, (byte) (getProfileOffset(MotorSettingsFragment.this) + 19), msgBytes);
                loadProfile(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().editingProfile().getValue());

            }
        });

        ((Switch) motorStartSpeedView.findViewById(R.id.autohold_switch)).setOnCheckedChangeListener((view, bool) -> {
            onAutoholdChanged(view, bool);
        });

        ((Switch) motorStartSpeedView.findViewById(R.id.autoholdBeeps_switch)).setOnCheckedChangeListener((view, bool) -> {
            onAutoholdBeepsChanged(view, bool);
        });

        ((Switch) motorStartSpeedView.findViewById(R.id.negStartSpeed_switch)).setOnCheckedChangeListener((view, bool) -> {
            onNegativeStartSpeedChanged(view, bool);
        });
    }

    private void setupProfileSection() {
        ConstraintLayout profileSelect = (ConstraintLayout) rootView.findViewById(R.id.profile_dialog);
        TextView profileTextView = (TextView) profileSelect.findViewById(R.id.confirmation_dialog_textView);
        // Falls back to the first name when no profile is being edited yet.
        int profileIndex = SettingsStore.getInstance().editingProfile().getValue() != null ? (int) SettingsStore.getInstance().editingProfile().getValue() - 1 : 0;
        profileTextView.setText(getProfileNames(false)[profileIndex]);

        profileSelect.setOnClickListener((view) -> {
            onEditProfileClick(profileTextView, "Select profile", view);
        });

        ((Button) rootView.findViewById(R.id.manage_profile)).setOnClickListener((view) -> {
            showManageProfileDialog(view);
        });

        ((Button) rootView.findViewById(R.id.reset_shfw)).setOnClickListener((view) -> {
            onResetShfwClicked(view);
        });

        TextView profileHeader = (TextView) rootView.findViewById(R.id.profileHeader);
        String title = getString(R.string.infoTitle_profiles);
        Spanned body = Html.fromHtml(getString(R.string.info_profiles));
        profileHeader.setOnClickListener((view) -> {
            showInfoDialog(title, body, view);
        });
    }

    private void setupProfileTriggers() {
        profileTriggersView = inflateCard((CardView) rootView.findViewById(R.id.card_profile_utilities), "Profile triggers", "Link triggers to profiles", R.layout.include_content_global_profile_utilities);

        // Each sequence the dialog reports is written as a 64-bit value by sendLongValue.
        customSequenceDialog.addListener((sequence) -> {
            sendLongValue(sequence);
        });

        ((Button) profileTriggersView.findViewById(R.id.configure_custom_sequence)).setOnClickListener((view) -> {
            showCustomSequenceDialog(view);
        });

        ConstraintLayout activeProfileSelect = (ConstraintLayout) profileTriggersView.findViewById(R.id.active_profile);
        TextView activeProfileTextView = (TextView) activeProfileSelect.findViewById(R.id.confirmation_dialog_textView);
        // The active-profile list has no Off entry; the other trigger labels start on Off.
        activeProfileTextView.setText(getProfileNames(false)[0]);
        activeProfileSelect.setOnClickListener((view) -> {
            onActiveProfileClick(activeProfileTextView, "Select active profile", view);
        });

        ConstraintLayout bootProfileSelect = (ConstraintLayout) profileTriggersView.findViewById(R.id.boot_profile);
        TextView bootProfileTextView = (TextView) bootProfileSelect.findViewById(R.id.confirmation_dialog_textView);
        bootProfileTextView.setText(getProfileNames(true)[0]);
        bootProfileSelect.setOnClickListener((view) -> {
            onBootProfileClick(bootProfileTextView, "Select boot profile", view);
        });

        ConstraintLayout bootBrakeSelect = (ConstraintLayout) profileTriggersView.findViewById(R.id.boot_brake_profile);
        TextView bootBrakeTextView = (TextView) bootBrakeSelect.findViewById(R.id.confirmation_dialog_textView);
        bootBrakeTextView.setText(getProfileNames(true)[0]);
        bootBrakeSelect.setOnClickListener((view) -> {
            onBrakeProfileClick(bootBrakeTextView, "Select boot+brake profile", view);
        });

        ConstraintLayout bootThrottleSelect = (ConstraintLayout) profileTriggersView.findViewById(R.id.boot_throttle_profile);
        TextView bootThrottleTextView = (TextView) bootThrottleSelect.findViewById(R.id.confirmation_dialog_textView);
        bootThrottleTextView.setText(getProfileNames(true)[0]);
        bootThrottleSelect.setOnClickListener((view) -> {
            onThrottleProfileClick(bootThrottleTextView, "Select boot+throttle profile", view);
        });

        ConstraintLayout bootThrottleBrakeSelect = (ConstraintLayout) profileTriggersView.findViewById(R.id.boot_throttle_brake_profile);
        TextView bootThrottleBrakeTextView = (TextView) bootThrottleBrakeSelect.findViewById(R.id.confirmation_dialog_textView);
        bootThrottleBrakeTextView.setText(getProfileNames(true)[0]);
        bootThrottleBrakeSelect.setOnClickListener((view) -> {
            showThrottleBrakeProfilePicker(bootThrottleBrakeTextView, "Select boot+brake+throttle profile", view);
        });

        ConstraintLayout brakeButtonSelect = (ConstraintLayout) profileTriggersView.findViewById(R.id.brake_main_btn_profile);
        TextView brakeButtonTextView = (TextView) brakeButtonSelect.findViewById(R.id.confirmation_dialog_textView);
        brakeButtonTextView.setText(getProfileNames(true)[0]);
        brakeButtonSelect.setOnClickListener((view) -> {
            showBrakeButtonProfilePicker(brakeButtonTextView, "Select brake+main button press profile", view);
        });

        ConstraintLayout brakeDoubleButtonSelect = (ConstraintLayout) profileTriggersView.findViewById(R.id.brake_main_double_btn_profile);
        TextView brakeDoubleButtonTextView = (TextView) brakeDoubleButtonSelect.findViewById(R.id.confirmation_dialog_textView);
        brakeDoubleButtonTextView.setText(getProfileNames(true)[0]);
        brakeDoubleButtonSelect.setOnClickListener((view) -> {
            showBrakeDoubleButtonProfilePicker(brakeDoubleButtonTextView, "Select brake+main button double press profile", view);
        });

        ConstraintLayout brakeThrottleSelect = (ConstraintLayout) profileTriggersView.findViewById(R.id.brake_throttle_profile);
        TextView brakeThrottleTextView = (TextView) brakeThrottleSelect.findViewById(R.id.confirmation_dialog_textView);
        brakeThrottleTextView.setText(getProfileNames(true)[0]);
        brakeThrottleSelect.setOnClickListener((view) -> {
            showBrakeThrottleProfilePicker(brakeThrottleTextView, "Select brake+throttle press profile", view);
        });

        TextView triggersHeader = (TextView) rootView.findViewById(R.id.activeProfileTitle);
        String title = getString(R.string.infoTitle_profileTriggers);
        Spanned body = Html.fromHtml(getString(R.string.info_profileTriggers));
        triggersHeader.setOnClickListener((view) -> {
            showInfoDialog(title, body, view);
        });
    }

    private void onAlwaysActiveBrakeToggled(CompoundButton view, boolean isChecked) {
        if (!view.isPressed()) return;  // if toggled on its own
        int profileByte = (int) SettingsStore.getInstance().profileFlags().getValue();
        int newModeConfig = isChecked ? BitUtils.setBit(profileByte, 3) : BitUtils.clearBit(profileByte, 3);
        sendCommand((byte) (21 + getProfileOffset()), BitUtils.toBytes(newModeConfig));
        int activeProfileNo = (int) SettingsStore.getInstance().editingProfile().getValue();
        loadProfile(activeProfileNo);
    }

    private void onSModeOnlyToggled(CompoundButton view, boolean isChecked) {
        if (!view.isPressed()) return;  // if toggled on its own
        // S-mode only is bit 4 of the profile flags at base + 21.
        int profileByte = (int) SettingsStore.getInstance().profileFlags().getValue();
        int newModeConfig = isChecked ? BitUtils.setBit(profileByte, 4) : BitUtils.clearBit(profileByte, 4);
        sendCommand((byte) (21 + getProfileOffset()), BitUtils.toBytes(newModeConfig));
        int activeProfileNo = (int) SettingsStore.getInstance().editingProfile().getValue();
        loadProfile(activeProfileNo);
    }

    private void onAlwaysOnHeadlightToggled(CompoundButton view, boolean isChecked) {
        if (!view.isPressed()) return;  // if toggled on its own
        int profileByte = (int) SettingsStore.getInstance().profileFlags().getValue();
        int newModeConfig = isChecked ? BitUtils.setBit(profileByte, 2) : BitUtils.clearBit(profileByte, 2);
        sendCommand((byte) (21 + getProfileOffset()), BitUtils.toBytes(newModeConfig));
        int activeProfileNo = (int) SettingsStore.getInstance().editingProfile().getValue();
        loadProfile(activeProfileNo);
    }

    private void onLimitTypeChanged(RadioGroup group, int checkedId) {
        // Visibility follows the checked radio; a checkedId matching neither hides both sections.
        if (checkedId == R.id.radioButton_power) {
            speedBasedSection.setVisibility(View.GONE);
            dpcSection.setVisibility(View.VISIBLE);
        }
        boolean speedBased = checkedId == R.id.radioButton_speed;
        if (speedBased) {
            speedBasedSection.setVisibility(View.VISIBLE);
            dpcSection.setVisibility(View.GONE);
        }
        speedBasedSection.setVisibility(speedBased ? View.VISIBLE : View.GONE);
        dpcSection.setVisibility(checkedId == R.id.radioButton_power ? View.VISIBLE : View.GONE);
        // While the flag is raised, initially and during lever-mode redraws, only visibility
        // changes.
        if (ignoreProfileUpdates) return;

        // each mode has its own bit in the mode config: set for a speed limit, cleared for a power limit
        int modeBit;
        switch (currentLeverMode) {
            case "Sports":
                modeBit = 7;
                break;
            case "Eco":
                modeBit = 5;
                break;
            case "Drive":
                modeBit = 6;
                break;
            default:
                return;
        }
        // Example: Eco switched to speed-based sets bit 5 in the profile flags and writes the word
        // to base + 21.
        int profileByte = (int) SettingsStore.getInstance().profileFlags().getValue();
        int newModeConfig = speedBased ? BitUtils.setBit(profileByte, modeBit) : BitUtils.clearBit(profileByte, modeBit);
        sendCommand((byte) (21 + getProfileOffset()), BitUtils.toBytes(newModeConfig));
        int activeProfileNo = (int) SettingsStore.getInstance().editingProfile().getValue();
        loadProfile(activeProfileNo);
    }

    private void resetProfile() {
        // Confirmation for resetting the edited profile; Yes calls the two-argument resetProfile.
        AlertDialogBuilder builder = new AlertDialogBuilder(requireContext());

        builder.setTitle("Reset profile");
        builder.setMessage(Html.fromHtml("Are you sure you want to reset the profile named <b>" + getProfileNames(false)[(int) SettingsStore.getInstance().editingProfile().getValue() - 1] + " </b>?" + "<br /><br />" + "<b>This cannot be undone. All data in the profile will be lost, forever. Do not perform this operation while driving.</b>"));
        builder.setNegativeButton("No", (dialog, id) -> ignoreDialogClick(dialog, id));
        builder.setPositiveButton("Yes", (dialog, id) -> resetProfile(dialog, id));
        builder.setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg));
        builder.create();
        builder.show();
    }

    // Forwards profile updates to onProfileOperationDone
    public static void onOperationResult(MotorSettingsFragment fragment, Integer value) {
        fragment.onOperationResult(value);
    }

    // Forwards motor updates to refreshAllViews
    public static void refreshAllViews(MotorSettingsFragment fragment, Boolean value) {
        fragment.refreshAllViews(value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scooter_config, container, false);

        // messenger comes first so the progress message is up while the cards are built and the
        // reads are pending.
        messenger = new BitUtils(requireActivity(), requireContext());
        messenger.showProgress("Please wait", "Reading SHFW data in progress..", false);
        dataLoaded = true;

        // Device, profile list and sequence dialog must exist before the setup methods below,
        // which read them.
        scooterModel = SettingsStore.getInstance().getDevice();
        profileList = new ProfileList(requireActivity(), scooterModel);
        customSequenceDialog = new CustomSequenceDialog(requireContext(), requireActivity());

        setupProfileSection();
        setupThrottleSection();
        setupBrakeCard();
        setupMotorStartSpeed();
        setupFieldWeakening();
        setupCruiseCard();
        setupModeConfig();
        setupLights();
        setupUserInterfaceSection();
        setupProfileTriggers();
        bindSettingsViews();

        setupMotorSettings();
        setupHallSensor();
        setupSpeedControl();
        setupBmsEmuCard();

        Switch expertToggle = rootView.findViewById(R.id.expert_mode);
        expertToggle.setChecked(((ScooterActivity) requireActivity()).isExpertMode());
        // Runs after every setup method because it touches rows in every card.
        updateExpertVisibility();

        // Each observer forwards through a static method to its refresh method.
        operationResultObserver = result -> {
            onOperationResult(this, (Integer) result);
        };

        settingsLoadedObserver = loaded -> {
            refreshSettingsUi(this, (Boolean) loaded);
        };

        profileTriggersObserver = loaded -> {
            refreshProfilesUi(this, (Boolean) loaded);
        };

        adcVoltageObserver = volts -> {
            onAdcVoltageChanged(this, (Float) volts);
        };

        profileHeaderObserver = loaded -> {
            refreshProfileHeader(this, (Boolean) loaded);
        };

        profileObserver = loaded -> {
            refreshAllViews(this, (Boolean) loaded);
        };

        expertToggle.setOnCheckedChangeListener((button, checked) -> {
            onExpertModeToggled(button, checked);
        });

        // Observers are attached before the reads so the answers reach the refresh methods.
        observeSettings();
        sendShfwRead(new ReadSystemSettings().build());
        sendShfwRead(new ReadProfileTriggers().build());
        sendShfwRead(new ReadProfile1PartOne().build());
        sendShfwRead(new ReadProfile1PartTwo().build());
        sendRegularRead(new ReadAdcVoltage().build());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Observers are also removed here, after the view is torn down.
        unobserveSettings();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-registers the observers removed in onPause; LiveData redelivers current values, which
        // the refresh methods skip once their flag is cleared.
        observeSettings();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops view updates while the fragment is paused.
        unobserveSettings();
    }

    // Static accessors for the slider listeners.

    static void setSliderValue(MotorSettingsFragment fragment, int id, View view, float value, boolean offWhenZero, boolean showDecimal) {
        fragment.setSliderValue(id, view, value, offWhenZero, showDecimal);
    }

    static View getSpeedControlView(MotorSettingsFragment fragment) {
        return fragment.speedControlView;
    }

    static View getLightsView(MotorSettingsFragment fragment) {
        return fragment.lightsView;
    }

    static View getBrakeView(MotorSettingsFragment fragment) {
        return fragment.brakeView;
    }

    // A renamed profile shows its new name as the edited profile.
    private void refreshProfileNames() {
        // Shows the renamed edited profile in the profile header, indexing the names 0-based.
        messenger.setSelectedText(rootView, R.id.profile_dialog,
                getProfileNames(false)[(Integer) SettingsStore.getInstance().editingProfile().getValue() - 1]);
    }

}
