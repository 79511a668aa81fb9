package app.settings;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.slider.Slider;

import device.DeviceInfo;
import protocol.PacketBuilder;
import sh.cfw.utility.R;
import util.BitUtils;
import data.SettingsStore;

public class MotorSettingsFragment extends Fragment {
    private View rootView;
    private DeviceInfo scooterModel;
    private View hallPage;
    private View adcView;

    int curveOffset = 0;

    private void bindSettingsViews() {
        adcView = inflateCard(rootView.findViewById(R.id.card_system_settings), "System settings", "Change system related parameters", R.layout.include_content_global_sys_settings);

        configureSlider(R.id.include_slider_auto_shutdown_idle, adcView, "Auto-shutdown delay", "min(s)", 1, 0, 30);
        // A default of 5 is shown until real settings arrive. zeroIsOff makes 0 read as "Off".
        updateSliderValue(R.id.include_slider_auto_shutdown_idle, adcView, 5, true, false);
        findSlider(adcView, R.id.include_slider_auto_shutdown_idle).g(new com.google.android.material.slider.a_2() {
            @Override
            public void a(Object slider) {
                onStart((Slider) slider);
            }

            @Override
            public void b(Object slider) {
                onStop((Slider) slider);
            }

            public void onStart(Slider slider) {

            }

            // Writes happen only in the stop callback, so a drag sends one command with the final
            // value rather than one per step.
            public void onStop(Slider slider) {
                float value = slider.getValue();
                updateSlider(MotorSettingsFragment.this, R.id.include_slider_auto_shutdown_idle, getThrottlePane(MotorSettingsFragment.this), value, true, false);

                getMessageHelper(MotorSettingsFragment.this);

                // The float is truncated to int before encoding. With a step of 1 on a 0..30 range
                // the value is already whole, so nothing is lost.
                byte[] raw = BitUtils.toBytes((int) value);
                // Command 0xf7 carries the idle auto-shutdown delay. The locked delay and
                // taillight sliders use 0xf8 and 0xf6, so each slider must keep its own code.
                sendRaw(MotorSettingsFragment.this, (byte) 0xf7, raw);

                PacketBuilder pb = new PacketBuilder();
                byte[] message = pb.build();
                writeBytes(MotorSettingsFragment.this, message);
            }
        });

        // The step of 10 keeps the locked delay at whole multiples of ten, 0 to 300, so the int
        // cast in the listener never truncates.
        configureSlider(R.id.include_slider_auto_shutdown_locked, adcView, "Auto-shutdown delay when locked", "min(s)", 10, 0, 300);
        updateSliderValue(R.id.include_slider_auto_shutdown_locked, adcView, 60, true, false);
        findSlider(adcView, R.id.include_slider_auto_shutdown_locked).g(new com.google.android.material.slider.a_2() {
            @Override
            public void a(Object o) {
                onStart((Slider) o);
            }

            @Override
            public void b(Object o) {
                onStop((Slider) o);
            }

            public void onStart(Slider slider) {

            }

            public void onStop(Slider slider) {
                float value = slider.getValue();
                updateSlider(MotorSettingsFragment.this, R.id.include_slider_auto_shutdown_locked, getThrottlePane(MotorSettingsFragment.this), value, true, false);

                getMessageHelper(MotorSettingsFragment.this);

                byte[] raw = BitUtils.toBytes((int) value);
                sendRaw(MotorSettingsFragment.this, (byte) 0xf8, raw);

                PacketBuilder pb = new PacketBuilder();
                byte[] message = pb.build();
                writeBytes(MotorSettingsFragment.this, message);
            }
        });

        configureSlider(R.id.include_slider_taillight_brightness, adcView, "Taillight brightness", "%", 1, 0, 100);
        updateSliderValue(R.id.include_slider_taillight_brightness, adcView, 15, true, false);
        findSlider(adcView, R.id.include_slider_taillight_brightness).g(new com.google.android.material.slider.a_2() {
            @Override
            public void a(Object o) {
                onStart((Slider) o);
            }

            @Override
            public void b(Object o) {
                onStop((Slider) o);
            }

            public void onStart(Slider slider) {

            }

            public void onStop(Slider slider) {
                float value = slider.getValue();
                updateSlider(MotorSettingsFragment.this, R.id.include_slider_taillight_brightness, getThrottlePane(MotorSettingsFragment.this), value, true, false);

                getMessageHelper(MotorSettingsFragment.this);

                byte[] raw = BitUtils.toBytes((int) value);
                sendRaw(MotorSettingsFragment.this, (byte) 0xf6, raw);

                PacketBuilder pb = new PacketBuilder();
                byte[] message = pb.build();
                writeBytes(MotorSettingsFragment.this, message);
            }
        });

        ((Switch) adcView.findViewById(R.id.no_error_raising_switch)).setOnCheckedChangeListener(this::onBrakeBitToggled2);
        ((Switch) adcView.findViewById(R.id.bms_temp_errors_switch)).setOnCheckedChangeListener(this::onBrakeBitToggled3);

        ((Switch) adcView.findViewById(R.id.bms_general_errors_switch)).setOnCheckedChangeListener(this::onBit2Toggled);
        ((Switch) adcView.findViewById(R.id.motor_temp_errors_switch)).setOnCheckedChangeListener(this::onBit3Toggled);
        ((Switch) adcView.findViewById(R.id.motor_general_errors_switch)).setOnCheckedChangeListener(this::onBit4Toggled);
        ((Switch) adcView.findViewById(R.id.esc_temp_errors_switch)).setOnCheckedChangeListener(this::onBit5Toggled);
        ((Switch) adcView.findViewById(R.id.esc_general_errors_switch)).setOnCheckedChangeListener(this::onBit6Toggled);
        ((Switch) adcView.findViewById(R.id.throttle_brake_errors_switch)).setOnCheckedChangeListener(this::onBit7Toggled);
        ((Switch) adcView.findViewById(R.id.no_charging_mode_switch)).setOnCheckedChangeListener(this::onBit1Toggled);

        ((Switch) adcView.findViewById(R.id.spoof_bms_version_switch)).setOnCheckedChangeListener(this::onBit2AltToggled);
        ((Switch) adcView.findViewById(R.id.spoof_ble_version_switch)).setOnCheckedChangeListener(this::onFlag3Changed2);

        ((Switch) adcView.findViewById(R.id.brake_light_on_throttle_release)).setOnCheckedChangeListener(this::onFlag6Changed);
        ((Switch) adcView.findViewById(R.id.enableKeySwitchUsage)).setOnCheckedChangeListener(this::onFlag7Changed);

        ((EditText) adcView.findViewById(R.id.maxADCvolts)).setOnFocusChangeListener(this::onMaxAdcFocusChanged);

        TextView shutdown = rootView.findViewById(R.id.shutdownTimeTitle);
        String systemTitle = getString(R.string.infoTitle_systemSettings);
        Spanned systemInfoText = Html.fromHtml(getString(R.string.info_systemSettings));
        shutdown.setOnClickListener(view -> showFieldWeakeningInfo(systemTitle, systemInfoText, view));

        TextView myTextView = rootView.findViewById(R.id.global_light_settings);
        String lightsTitle = getString(R.string.infoTitle_globalLights);
        Spanned lightsInfoText = Html.fromHtml(getString(R.string.info_globalLights));
        myTextView.setOnClickListener(view -> showHallSensorInfoDialog(lightsTitle, lightsInfoText, view));
        TextView mytv = rootView.findViewById(R.id.versionSettingsTitle);
        String versionTitle = getString(R.string.infoTitle_versionSpoofing);
        Spanned versionInfoText = Html.fromHtml(getString(R.string.info_versionSpoofing));
        mytv.setOnClickListener(view -> showLightsInfo(versionTitle, versionInfoText, view));
        TextView other = rootView.findViewById(R.id.otherSysSettingsTitle);
        String otherTitle = getString(R.string.infoTitle_otherSettings);
        Spanned otherInfoText = Html.fromHtml(getString(R.string.info_otherSettings));
        other.setOnClickListener(view -> onHintInfoClicked(otherTitle, otherInfoText, view));
        TextView error = rootView.findViewById(R.id.errorSuppressionTitle);
        String errorTitle = getString(R.string.infoTitle_ErrorSuppressionSettings);
        Spanned errorInfoText = Html.fromHtml(getString(R.string.info_ErrorSuppressionSettings));
        error.setOnClickListener(view -> onSettingsInfoClicked(errorTitle, errorInfoText, view));
        TextView adc = rootView.findViewById(R.id.adc_resistor_divider_voltage);
        String adcTitle = getString(R.string.infoTitle_maxADCResistor);
        float maxADCSetting;
        // The maximum ADC voltage shown in the resistor info depends on the model. A special model
        // gets 56.52, "g2" and "f2" get 69.92, and every other code gets 46.2.
        if (scooterModel.isSpecialModel()) {maxADCSetting = 56.52f;}else{
            if (!scooterModel.getModelCode().equals("g2") && !scooterModel.getModelCode().equals("f2")) {
                maxADCSetting = 46.2f;
            } else {
                maxADCSetting = 69.92f;
            }
        }
        // The chosen voltage fills the format slot of the info string before HTML parsing.
        Spanned resistorInfoText = Html.fromHtml(String.format(getString(R.string.info_maxADCResistor), maxADCSetting));
        adc.setOnClickListener(view -> onBrakeInfoClicked(adcTitle, resistorInfoText, view));
    }

    private void sendSwitchSetting(CompoundButton buttonView, boolean isChecked) {
        // Programmatic setChecked calls, such as filling the switches from stored flags, leave
        // isPressed false, so they never send a write.
        if (!buttonView.isPressed()) return; // Should only trigger on user action
        // The system flags must already hold an Integer here; a null value would fail on unboxing.
        int setting10B0 = (Integer) SettingsStore.getInstance().getSystemFlags().getValue();
        // Only bit 8 changes. The other flag bits are written back exactly as they were read,
        // because the whole word goes out under 0xfe.
        int newSetting10B0 = isChecked ? BitUtils.setBit(setting10B0, 8) : BitUtils.clearBit(setting10B0, 8);

        byte[] raw = BitUtils.toBytes(newSetting10B0);
        sendCommand((byte) 0xfe, raw);

        // The write is always followed by a packet from a fresh PacketBuilder.
        PacketBuilder builder = new PacketBuilder();
        sendShfwRead(builder.build());
    }

    private void onPreviousClick(View view) {
        // curveOffset never goes below 0, so the redraw only runs when there is an earlier page.
        if (curveOffset > 0) {
            curveOffset--;
            refreshCurve();
        }
    }

    private void updateSliderText(int includeId, View view, float value, boolean zeroIsOff, boolean isFloat) {
        ConstraintLayout throttlePane = view.findViewById(includeId);
        TextView txtValue = throttlePane.findViewById(R.id.value);
        TextView txtUnit = throttlePane.findViewById(R.id.unit);
        Slider slider = throttlePane.findViewById(R.id.slider);

        // A value outside the slider's range is ignored, and the previous text stays.
        if (slider.getValueFrom() > value || slider.getValueTo() < value) {
            return;
        }
        // Showing "Off" hides the unit, so the other branch must make it visible again.
        if (zeroIsOff && value == 0) {
            txtUnit.setVisibility(View.GONE);
            txtValue.setText("Off");
        }
        else {
            String valueasstring = String.valueOf(value);
            // Whole-number sliders drop the fraction, so 12.7 shows as "12". Float sliders keep
            // String.valueOf output, such as "2.5".
            if (!isFloat) {
                valueasstring = String.valueOf((int)value);
            }
            txtValue.setText(valueasstring);
            txtUnit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This static accessor lets code outside the instance reach the private hallPage field.
     */
    static View getHallPage(MotorSettingsFragment fragment) {
        return fragment.hallPage;
    }

}
