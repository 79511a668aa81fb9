package app.settings;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.s_2;

import com.google.android.material.slider.Slider;
import com.google.android.material.slider.a_2;
import java.util.Arrays;
import java.util.List;

import sh.cfw.utility.R;
import sh.cfw.utility.activities.ScooterActivity;

import app.core.App;
import app.device.ScooterInfo;
import app.firmware.CustomSequenceDialog;
import app.protocol.PacketBuilder;
import app.storage.Storage;
import app.util.BitUtils;

public class MotorSettingsFragment extends Fragment {
    private s_2 firstObserver;
    private s_2 secondObserver;
    private s_2 thirdObserver;
    private s_2 fourthObserver;
    private s_2 fifthObserver;
    private s_2 sixthObserver;
    private CustomSequenceDialog customSequenceDialog;
    private ScooterInfo scooterInfo;
    private BitUtils bitUtils;
    private Storage storage;
    private View rootView;
    private View modesView;
    private View brakeView;
    private View thirdSectionView;
    private View fieldWeakeningView;
    private View speedBasedView;
    private View sixthSectionView;
    private View seventhSectionView;
    private View dashboardView;
    private View ninthSectionView;
    private View keySwitchView;
    private View motorView;
    private View hallSensorView;
    private View speedControlView;
    private View fourteenthSectionView;
    private View fifteenthSectionView;
    private View sixteenthSectionView;
    private View seventeenthSectionView;
    private boolean firstFlag = true;
    private boolean secondFlag = true;
    private boolean thirdFlag = true;
    private boolean fourthFlag = true;
    private final String[] beepTypes = {"None", "Single", "Long", "Double", "Extra long"};
    private final String[] lightModes = {"Default", "Static", "Reversed", "Strobe", "German", "Car"};
    private final String[] batteryEmulations = {"No emulation", "10S", "11S", "12S", "13S", "14S", "15S", "16S", "17S", "18S", "19S",
            "20S"};
    private final String[] tapModes = {"Off", "Time", "Single tap", "Double tap"};
    private final String[] startupModes = {"Drive", "Eco", "Sports", "Last"};
    private final String[] modeNames = {"Sports", "Drive", "Eco"};
    private String selectedCurve = "Sports";
    private final List dashDataOptions = Arrays.asList(new String[]{"Off", "ESC temperature", "Average speed (km/h)", "Uptime",
            "Trip mileage (km)", "Battery level", "System voltage", "Speed (mph)", "Speed (km/h)", "Speed (m/s)",
            "Average speed (mph)", "Average speed (m/s)", "CC speed (mph)", "CC speed (km/h)", "Battery temperature",
            "Throttle value", "Brake value", "Current (A)", "Power (10 W)", "Rem. Mi.(km) BETA", "Motor temp.",
            "ESC temp."});
    private final List batteryBarDataOptions = Arrays.asList(new String[]{"Off", "Throttle value", "Brake value", "current (%) of max A",
            "% of speed limit", "Active Profile"});
    String statusText = "";
    int curvePointIndex = 0;
    int selectedIndex = 0;
    private int[] modeValues = new int[3];

    // Accessors used by the slider listeners.
    static View accessSpeedBasedView(MotorSettingsFragment fragment) {
        return fragment.speedBasedView;
    }

    static ScooterInfo accessScooterInfo(MotorSettingsFragment fragment) {
        return fragment.scooterInfo;
    }

    static View accessFieldWeakeningView(MotorSettingsFragment fragment) {
        return fragment.fieldWeakeningView;
    }

    /**
     * Parameters are resource id, card view, hint text, unit text, step, minimum and maximum. The
     * slider starts at the minimum f3, so its value stays inside the range whatever order the
     * bounds are set in.
     */
    private void setupSlider(int i2, View view, String str, String str2, float f2, float f3, float f4) {
        ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(i2);
        ((TextView) constraintLayout.findViewById(R.id.unit)).setText(str2);
        ((TextView) constraintLayout.findViewById(R.id.hint)).setText(str);
        Slider slider = (Slider) constraintLayout.findViewById(R.id.slider);
        slider.setValue(f3);
        slider.setStepSize(f2);
        slider.setValueFrom(f3);
        slider.setValueTo(f4);
    }

    private void showModesInfo(View view) {
        showInfo(S(R.string.infoTitle_modes), Html.fromHtml(S(R.string.info_modes)));
    }

    /**
     * Opens the curve dialog with true as its flag.
     */
    private void showCurveEditor(View view) {
        showCurveDialog(true);
    }

    /**
     * Shows expert-only rows when the expert switch is on; 0 is VISIBLE and 8 is GONE. The
     * activity is told the new expert state too.
     */
    private void updateExpertVisibility() {
        boolean zIsChecked = ((Switch) this.rootView.findViewById(R.id.expert_mode)).isChecked();
        ((ScooterActivity) i()).setExpertMode(zIsChecked);
        this.modesView.findViewById(R.id.include_slider_accBoost).setVisibility(zIsChecked ? 0 : 8);
        this.modesView.findViewById(R.id.switchOvermodulationSports).setVisibility(zIsChecked ? 0 : 8);
        this.modesView.findViewById(R.id.switchOvermodulationDrive).setVisibility(zIsChecked ? 0 : 8);
        this.modesView.findViewById(R.id.switchOvermodulationEco).setVisibility(zIsChecked ? 0 : 8);
        this.modesView.findViewById(R.id.titleMotorPwmOvermodulation).setVisibility(zIsChecked ? 0 : 8);
        this.modesView.findViewById(R.id.divider14).setVisibility(zIsChecked ? 0 : 8);
        this.brakeView.findViewById(R.id.include_slider_brakeMinSpeed).setVisibility(zIsChecked ? 0 : 8);
        this.brakeView.findViewById(R.id.include_slider_brakeOvershootCurrent).setVisibility(zIsChecked ? 0 : 8);
        this.brakeView.findViewById(R.id.include_slider_brakeBoost).setVisibility(zIsChecked ? 0 : 8);
        this.dashboardView.findViewById(R.id.alternating_dash_data_title).setVisibility(zIsChecked ? 0 : 8);
        this.dashboardView.findViewById(R.id.alt_dash_data).setVisibility(zIsChecked ? 0 : 8);
        this.dashboardView.findViewById(R.id.battery_bar_data_title).setVisibility(zIsChecked ? 0 : 8);
        this.dashboardView.findViewById(R.id.battery_bar_data).setVisibility(zIsChecked ? 0 : 8);
        this.fieldWeakeningView.findViewById(R.id.include_slider_fwk_var_current).setVisibility(zIsChecked ? 0 : 8);
        this.fieldWeakeningView.findViewById(R.id.include_slider_iqMax).setVisibility(zIsChecked ? 0 : 8);
        this.fieldWeakeningView.findViewById(R.id.include_slider_idMax).setVisibility(zIsChecked ? 0 : 8);
        this.fieldWeakeningView.findViewById(R.id.divider_fwk_3).setVisibility(zIsChecked ? 0 : 8);
        ((Switch) this.fieldWeakeningView.findViewById(R.id.fwk_auto_switch)).setVisibility(8);
        this.fieldWeakeningView.findViewById(R.id.divider_fwk_4).setVisibility(8);
        // With auto field weakening on, the manual rows are hidden even in expert mode. This must
        // run after the expert toggles above, because it overrides the var-current row set there.
        if (((Switch) this.fieldWeakeningView.findViewById(R.id.fwk_auto_switch)).isChecked()) {
            this.fieldWeakeningView.findViewById(R.id.include_slider_fwk_min_speed).setVisibility(8);
            this.fieldWeakeningView.findViewById(R.id.include_slider_fwk_init_current).setVisibility(8);
            this.fieldWeakeningView.findViewById(R.id.divider_fwk_1).setVisibility(8);
            this.fieldWeakeningView.findViewById(R.id.divider_fwk_2).setVisibility(8);
            this.fieldWeakeningView.findViewById(R.id.include_slider_fwk_var_current).setVisibility(8);
        } else {
            this.fieldWeakeningView.findViewById(R.id.include_slider_fwk_min_speed).setVisibility(0);
            this.fieldWeakeningView.findViewById(R.id.include_slider_fwk_init_current).setVisibility(0);
            this.fieldWeakeningView.findViewById(R.id.divider_fwk_1).setVisibility(0);
            this.fieldWeakeningView.findViewById(R.id.divider_fwk_2).setVisibility(0);
        }
        this.speedBasedView.findViewById(R.id.use_throttle_position_in_speedbased).setVisibility(zIsChecked ? 0 : 8);
        this.keySwitchView.findViewById(R.id.enableKeySwitchUsage).setVisibility(zIsChecked ? 0 : 8);
        this.speedControlView.findViewById(R.id.speed_control_title).setVisibility(zIsChecked ? 0 : 8);
        this.speedControlView.findViewById(R.id.include_speed_control_kp_slider).setVisibility(zIsChecked ? 0 : 8);
        this.speedControlView.findViewById(R.id.include_speed_control_ki_slider).setVisibility(zIsChecked ? 0 : 8);
        this.speedControlView.findViewById(R.id.include_speed_control_kd_slider).setVisibility(zIsChecked ? 0 : 8);
        this.speedControlView.findViewById(R.id.include_speed_control_lower_limit).setVisibility(zIsChecked ? 0 : 8);
        this.motorView.findViewById(R.id.include_slider_pwm_frequency).setVisibility(zIsChecked ? 0 : 8);
        this.motorView.findViewById(R.id.switch_off_motor_no_input).setVisibility(zIsChecked ? 0 : 8);
        this.motorView.findViewById(R.id.divider11).setVisibility(zIsChecked ? 0 : 8);
        this.motorView.findViewById(R.id.divider12).setVisibility(zIsChecked ? 0 : 8);
        this.motorView.findViewById(R.id.other_motor_settings).setVisibility(zIsChecked ? 0 : 8);
        // On g2 and f2, the PWM frequency row and its dividers stay hidden in every mode. This
        // must come after the expert toggles, or they would show them again.
        if (this.scooterInfo.getModel().equals("g2") || this.scooterInfo.getModel().equals("f2")) {
            this.motorView.findViewById(R.id.include_slider_pwm_frequency).setVisibility(8);
            this.motorView.findViewById(R.id.divider12).setVisibility(8);
            this.motorView.findViewById(R.id.divider11).setVisibility(8);
        }
        this.hallSensorView.findViewById(R.id.hallSensorTitle).setVisibility(zIsChecked ? 0 : 8);
        this.hallSensorView.findViewById(R.id.include_slider_min_throttle_value).setVisibility(zIsChecked ? 0 : 8);
        this.hallSensorView.findViewById(R.id.include_slider_max_throttle_value).setVisibility(zIsChecked ? 0 : 8);
        this.hallSensorView.findViewById(R.id.include_slider_min_brake_value).setVisibility(zIsChecked ? 0 : 8);
        this.hallSensorView.findViewById(R.id.include_slider_max_brake_value).setVisibility(zIsChecked ? 0 : 8);
    }

    /**
     * Same result as accessScooterInfo, kept as a separate entry point for the listeners.
     */
    static ScooterInfo accessScooterInfoForListeners(MotorSettingsFragment fragment) {
        return accessScooterInfo(fragment);
    }

    private void setupSpeedControl() {
        // Kp runs from 1 to 50 in steps of 1 and shows 20 until the user changes it.
        setupSlider(R.id.include_speed_control_kp_slider, this.speedControlView = inflateCard((CardView) this.rootView.findViewById(R.id.card_speed_control), "Speed Control Settings", "Change the PID control for your speed limit", R.layout.include_content_global_speed_control), "Constant Kp", "", 1.0f, 1.0f, 50.0f);
        setSliderValue(R.id.include_speed_control_kp_slider, this.speedControlView, 20.0f, false, false);
        // Only the touch release acts, so a drag sends one command with the final value, not one
        // per step.
        findSlider(this.speedControlView, R.id.include_speed_control_kp_slider).g(new a_2() {
            @Override
            public void a(Object o1) {
                onTouchStart((Slider) o1);
            }

            @Override
            public void b(Object o1) {
                onTouchStop((Slider) o1);
            }

            public void onTouchStart(Slider slider) {
            }

            public void onTouchStop(Slider slider) {
                int value = (int) slider.getValue();
                int ki = (Integer) App.getInstance().speedControlKi().e();
                MotorSettingsFragment fragment = MotorSettingsFragment.this;
                MotorSettingsFragment.accessSetSliderValue(fragment, R.id.include_speed_control_kp_slider, MotorSettingsFragment.accessSpeedControlView(fragment), value, false, false);
                // Kp and Ki go out together as command -13 with Kp first. This listener pairs its
                // new Kp with the Ki held in App.
                byte[] bArrR = new byte[]{(byte) value, (byte) ki};
                MotorSettingsFragment.accessSendCommand(MotorSettingsFragment.this, (byte) -13, bArrR);
                MotorSettingsFragment.accessSendPacket(MotorSettingsFragment.this, new PacketBuilder().build());
            }
        });
        // Ki runs from 10 to 120 in steps of 2, so 50 lies on the grid (10 + 2 × 20). 120 still
        // fits a signed byte.
        setupSlider(R.id.include_speed_control_ki_slider, this.speedControlView, "Constant Ki", "", 2.0f, 10.0f, 120.0f);
        setSliderValue(R.id.include_speed_control_ki_slider, this.speedControlView, 50.0f, false, false);
        findSlider(this.speedControlView, R.id.include_speed_control_ki_slider).g(new a_2() {
            @Override
            public void a(Object o1) {
                onTouchStart((Slider) o1);
            }

            @Override
            public void b(Object o1) {
                onTouchStop((Slider) o1);
            }

            public void onTouchStart(Slider slider) {
            }

            public void onTouchStop(Slider slider) {
                int value = (int) slider.getValue();
                int kp = (Integer) App.getInstance().speedControlKp().e();
                MotorSettingsFragment fragment = MotorSettingsFragment.this;
                MotorSettingsFragment.accessSetSliderValue(fragment, R.id.include_speed_control_ki_slider, MotorSettingsFragment.accessSpeedControlView(fragment), value, false, false);
                // Same -13 pair, here with the stored Kp and the new Ki, so the byte order matches
                // the Kp listener.
                byte[] bArrR = new byte[]{(byte) kp, (byte) value};
                MotorSettingsFragment.accessSendCommand(MotorSettingsFragment.this, (byte) -13, bArrR);
                MotorSettingsFragment.accessSendPacket(MotorSettingsFragment.this, new PacketBuilder().build());
            }
        });
        setupSlider(R.id.include_speed_control_kd_slider, this.speedControlView, "Constant Kd", "", 1.0f, 1.0f, 50.0f);
        setSliderValue(R.id.include_speed_control_kd_slider, this.speedControlView, 15.0f, false, false);
        findSlider(this.speedControlView, R.id.include_speed_control_kd_slider).g(new a_2() {
            @Override
            public void a(Object o1) {
                onTouchStart((Slider) o1);
            }

            @Override
            public void b(Object o1) {
                onTouchStop((Slider) o1);
            }

            public void onTouchStart(Slider slider) {
            }

            public void onTouchStop(Slider slider) {
                int value = (int) slider.getValue();
                int lowerLimit = (Integer) App.getInstance().speedControlLowerLimit().e();
                MotorSettingsFragment fragment = MotorSettingsFragment.this;
                MotorSettingsFragment.accessSetSliderValue(fragment, R.id.include_speed_control_kd_slider, MotorSettingsFragment.accessSpeedControlView(fragment), value, false, false);
                // Kd and the lower limit share command -14 with Kd first. The new Kd is paired
                // with the stored lower limit.
                byte[] bArrR = new byte[]{(byte) value, (byte) lowerLimit};
                MotorSettingsFragment.accessSendCommand(MotorSettingsFragment.this, (byte) -14, bArrR);
                MotorSettingsFragment.accessSendPacket(MotorSettingsFragment.this, new PacketBuilder().build());
            }
        });
        // The slider covers 0 to 65 A, and that value is sent unchanged in the byte.
        setupSlider(R.id.include_speed_control_lower_limit, this.speedControlView, "Lower Limit (negative Value!)", "A", 1.0f, 0.0f, 65.0f);
        setSliderValue(R.id.include_speed_control_lower_limit, this.speedControlView, 0.0f, false, false);
        findSlider(this.speedControlView, R.id.include_speed_control_lower_limit).g(new a_2() {
            @Override
            public void a(Object o1) {
                onTouchStart((Slider) o1);
            }

            @Override
            public void b(Object o1) {
                onTouchStop((Slider) o1);
            }

            public void onTouchStart(Slider slider) {
            }

            public void onTouchStop(Slider slider) {
                int value = (int) slider.getValue();
                int kd = (Integer) App.getInstance().speedControlKd().e();
                MotorSettingsFragment fragment = MotorSettingsFragment.this;
                MotorSettingsFragment.accessSetSliderValue(fragment, R.id.include_speed_control_lower_limit, MotorSettingsFragment.accessSpeedControlView(fragment), value, false, false);
                // Same -14 pair as the Kd listener, here with the stored Kd and the new lower
                // limit.
                byte[] bArrR = {(byte) kd, (byte) value};
                MotorSettingsFragment.accessSendCommand(MotorSettingsFragment.this, (byte) -14, bArrR);
                MotorSettingsFragment.accessSendPacket(MotorSettingsFragment.this, new PacketBuilder().build());
            }
        });
        TextView textView = (TextView) this.rootView.findViewById(R.id.speed_control_title);
        // Title and text are resolved once at setup and reused on every tap.
        final String strS = S(R.string.infoTitle_speedControl);
        final Spanned spannedFromHtml = Html.fromHtml(S(R.string.info_speedControl));
        textView.setOnClickListener(v -> onInfoTitleClicked(strS, spannedFromHtml, v));
    }

    /**
     * Only a press by the user sends anything, so setting the switch from code does not write back
     * to the scooter.
     */
    private void onCurveSwitchChanged(CompoundButton compoundButton, boolean z) {
        if (compoundButton.isPressed()) {
            int flags = (Integer) App.getInstance().configFlags().e();
            // Sets or clears only bit 4 of the current config flags and keeps the other bits. For
            // example, flags 0b0001 with the switch on become 0b10001.
            sendCommand((byte) -2, BitUtils.toBytes(z ? BitUtils.setBit(flags, 4) : BitUtils.clearBit(flags, 4)));
            sendPacket(new PacketBuilder().build());
        }
    }

    /**
     * Runs on focus change. It acts only when the field loses focus, so a value is sent once
     * editing ends.
     */
    private void onCurvePointEdited(View view, boolean z) {
        if (z) {
            return;
        }
        String string = ((EditText) view).getText().toString();
        // Empty input is rejected and the inputs are reset before anything is parsed or sent.
        if (string.isEmpty()) {
            this.bitUtils.showMessage("Value cannot be empty", true);
            resetCurveInputs();
            return;
        }
        int i2 = Integer.parseInt(string);
        if (i2 < 0 || i2 > 100000) {
            this.bitUtils.showMessage("Curve point value must be between 0 and 100000", true);
            resetCurveInputs();
            return;
        }
        // The value is sent in units of ten. For example, 25000 is sent as 2500, and 100000 as
        // 10000.
        byte[] bArrR = BitUtils.toBytes(i2 / 10);
        String str = this.selectedCurve;
        // Each curve owns a block of four addresses: Eco 0, Drive 4, Sports 8, Brake 12.
        byte b2 = 0;
        // Offset of the selected curve's block from the curve base address
        switch (str) {
            case "Sports":
                b2 = 8;
                break;
            case "Eco":
                break;
            case "Drive":
                b2 = 4;
                break;
            case "Brake":
                b2 = 12;
                break;
            default:
                // An unknown curve name sends nothing and skips the reload.
                return;
        }
        // The target is the curve base plus the block offset plus the point index. For example,
        // point 2 of Sports is base + 8 + 2.
        sendCommand((byte) (getCurveBase() + b2 + this.curvePointIndex), bArrR);
        // Reloads the curve for the current curve mode so the inputs show the stored values.
        loadCurve((Integer) App.getInstance().curveMode().e());
    }

    // Shows the value on a slider row; values outside the slider's range are ignored.
    private void setSliderValue(int i2, View view, float f2, boolean offWhenZero, boolean showDecimal) {
        ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(i2);
        TextView valueView = (TextView) constraintLayout.findViewById(R.id.value);
        TextView unitView = (TextView) constraintLayout.findViewById(R.id.unit);
        Slider slider = (Slider) constraintLayout.findViewById(R.id.slider);
        // A value is shown only if it lies inside the slider's range.
        if (slider.getValueFrom() <= f2 && slider.getValueTo() >= f2) {
            // With offWhenZero, a zero shows "Off" and hides the unit, and the slider sits at 0.
            if (offWhenZero && f2 == 0.0f) {
                unitView.setVisibility(8);
                valueView.setText("Off");
                slider.setValue(0.0f);
            } else {
                String decimal = String.valueOf(f2);
                // Without showDecimal the value is truncated. For example, 12.7 shows as "12",
                // while the slider itself keeps 12.7.
                valueView.setText(!showDecimal ? String.valueOf((int) f2) : decimal);
                unitView.setVisibility(0);
                slider.setValue(f2);
            }
        }
    }

    static View accessFieldWeakeningViewForListeners(MotorSettingsFragment fragment) {
        return accessFieldWeakeningView(fragment);
    }
}
