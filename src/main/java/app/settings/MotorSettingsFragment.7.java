package app.settings;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.s_2;

import com.google.android.material.slider.Slider;
import com.jjoe64.graphview.GraphView;

import commands.SaveProfileRequest;
import commands.ShfwReadRequest;
import device.DeviceInfo;
import dialogs.AlertDialogBuilder;
import profiles.ProfileList;
import requests.ProfileRequestBuilder;
import sh.cfw.utility.R;
import store.SettingsStore;
import util.BitUtils;

import scooter.packet.ReadSigmaCommand;

/**
 * Builds the expandable settings cards (BMS emulation, brake, cruise control). Each slider writes
 * when the user releases it, sending a two-byte value at an offset from readCommandCode, and then
 * re-applies the selected profile.
 */
public class MotorSettingsFragment extends Fragment {
    private s_2 batteryObserver;
    private DeviceInfo scooterModel;
    private BitUtils messenger;
    private ProfileList commandSender;
    private View rootView;
    private View brakePage;
    private View cruiseControlView;
    private View bmsEmuPanel;
    private View brakeCurveSection;
    /**
     * These arrays are indexed by the values the pickers show and send, so their order must not
     * change. Index 0 is the default shown before device data arrives.
     */
    private final String[] beepOptions = {"None", "Single", "Long", "Double", "Extra long"};
    private final String[] emuNames = {"No emulation", "10S", "11S", "12S", "13S", "14S", "15S", "16S", "17S", "18S", "19S", "20S"};
    private final String[] ccModeNames = {"Off", "Time","Single tap","Double tap"};

    private void confirmProfileCopy(Handler handler, DialogInterface options, int position) {
        // The picker dialog is closed 400 ms later on every path, including the error return just
        // below.
        handler.postDelayed(() -> closeDialog(options), 400L);
        // position is a zero-based list index and the selected profile is one-based. With profile
        // 2 selected, position 1 is the same profile and is refused.
        if (position + 1 == (Integer) SettingsStore.getInstance().selectedProfile().get()) {
            messenger.showDialog("Error", "Cannot copy profile into itself", true);
            return;
        }
        AlertDialogBuilder copyDialog = new AlertDialogBuilder(q());
        copyDialog.setTitle("Copy selected profile into");
        // selectedProfile is one-based, so one is subtracted to index the zero-based names array.
        copyDialog.setMessage(Html.fromHtml("Are you sure you want to copy the profile named <b>"
                + getProfileNames(false)[(Integer) SettingsStore.getInstance().selectedProfile().get() - 1] + "</b> into the profile named <b>"
                + getProfileNames(false)[position]
                + " </b>?<br /><br /><b>This cannot be undone. All existing data in the destination profile will be lost, forever. Do not perform this operation while driving.</b>"));
        copyDialog.setNegativeButton("No", (dialog, which) -> onCopyDeclined(dialog, which));
        copyDialog.setPositiveButton("Yes", (dialog, which) -> copyProfile(position, dialog, which));
        copyDialog.setBackground(M().getDrawable(R.drawable.alert_dialog_bg));
        copyDialog.create();
        copyDialog.show();
    }

    private void showInfoDialog(String title, Spanned message) {
        AlertDialogBuilder infoDialog = new AlertDialogBuilder(q());
        infoDialog.setTitle(title);
        infoDialog.setMessage(message);
        infoDialog.setPositiveButton("Ok", (dialog, which) -> onInfoDialogOk(dialog, which));
        infoDialog.setBackground(M().getDrawable(R.drawable.alert_dialog_bg));
        infoDialog.create();
        infoDialog.show();
    }

    private void showFwkInfo(View view){
        // The message is HTML and is rendered through Html.fromHtml.
        showInfoDialog(getString(R.string.infoTitle_FWK), Html.fromHtml(getString(R.string.info_FWK)));
    }

    /**
     * Runs off the UI thread. Any exception, including an interrupt during the sleep, is
     * swallowed, and in that case the reread is simply skipped.
     */
    private void reloadDataAfterDelay(){
        try {
            Thread.sleep(1000);
            sendRegularRead(new ProfileRequestBuilder().build());
        }
        catch (Exception e){}
    }

    private static void ignoreDialogClickAlt(DialogInterface dialogInterface, int i){
        // Do nothing
    }

    private void setupBmsEmuCard(){
        CardView bmsCard = rootView.findViewById(R.id.card_bms_emu);
        // If the card is absent, inflateCard returns null and the findViewById call below throws.
        bmsEmuPanel = inflateCard(bmsCard, "BMS emulation", "Emulate BMS data if no compatible BMS is set up", R.layout.include_content_global_bms_emu);
        ConstraintLayout batteryConfig = bmsEmuPanel.findViewById(R.id.bms_emu_batt_config);
        TextView bmsEmu = batteryConfig.findViewById(R.id.confirmation_dialog_textView);
        bmsEmu.setText(emuNames[0]);
        batteryConfig.setOnClickListener(view -> showEmulationList(bmsEmu, "Select emu battery config", view));

        // Only the end of a drag triggers a refresh, so moving the slider sends nothing until the
        // user releases it. One listener instance serves both cell-voltage sliders.
        com.google.android.material.slider.a_2 sliderListener = new com.google.android.material.slider.a_2() {
            @Override
            public void a(Object slider) {
                onStartTouch((Slider) slider);
            }
            @Override
            public void b(Object slider) {
                onStopTouch((Slider) slider);
            }
            public void onStartTouch(Slider slider) {

            }
            public void onStopTouch(Slider slider) {
                triggerRefresh(MotorSettingsFragment.this);
            }
        };

        // Max spans 3.6–4.3 V and min spans 2.7–3.4 V. The ranges don't overlap, so the chosen
        // minimum always stays below the chosen maximum. Both defaults lie inside their ranges.
        configureSlider(R.id.include_slider_bms_emu_max_cell_voltage, bmsEmuPanel, "Max cell voltage", "V", 0.01f, 3.6f, 4.3f);
        updateSliderValue(R.id.include_slider_bms_emu_max_cell_voltage, bmsEmuPanel, 4.2f, false, true);
        findSlider(bmsEmuPanel, R.id.include_slider_bms_emu_max_cell_voltage).g(sliderListener);
        configureSlider(R.id.include_slider_bms_emu_min_cell_voltage, bmsEmuPanel, "Min cell voltage", "V", 0.01f, 2.7f, 3.4f);
        updateSliderValue(R.id.include_slider_bms_emu_min_cell_voltage, bmsEmuPanel, 3.3f, false, true);
        findSlider(bmsEmuPanel, R.id.include_slider_bms_emu_min_cell_voltage).g(sliderListener);
        EditText battCap = bmsEmuPanel.findViewById(R.id.bms_emu_batt_cap);
        battCap.setOnFocusChangeListener((view, b) -> onBatteryCapacityChanged(view, b));

        // Info dialog
        TextView bmsInfo = rootView.findViewById(R.id.bmsEmuTitle);
        String bmsTitle = getString(R.string.infoTitle_bmsEmu);
        Spanned bmsMessage = Html.fromHtml(getString(R.string.info_bmsEmu));
        bmsInfo.setOnClickListener(view -> showMessage(bmsTitle, bmsMessage, view));
    }

    private void showFwkMinSpeedInfo(View view){
        showInfoDialog(getString(R.string.infoTitle_fwkMinSpeed), Html.fromHtml(getString(R.string.info_fwkMinSpeed)));
    }

    /**
     * isPressed() is true only while the user is touching the switch. Calls to setChecked made
     * while loading device values therefore send nothing. The whole mask is rebuilt from the
     * stored value, so every other bit is written back exactly as the store last held it.
     */
    private void onFlag3Changed2(CompoundButton compoundButton, boolean b) {
        if(compoundButton.isPressed()){
            int valueNow = (Integer) SettingsStore.getInstance().bitMask().get();
            int newVal_bit = b ? BitUtils.setBit(valueNow, 3) : BitUtils.clearBit(valueNow, 3);
            sendCommand((byte) -2, BitUtils.toBytes(newVal_bit));
            sendShfwRead(new ShfwReadRequest().build());
            // The delayed reread runs on its own thread so the one-second sleep doesn't block the
            // UI thread. Only flag 3 schedules this second read.
            new Thread(this::reloadDataAfterDelay).start();
        }
    }

    private void saveProfileName(EditText nameInput, DialogInterface dialogInterface, int i) {
        // Any failure is dropped silently. The name is then left unsaved and no message is shown.
        try {
            String newName = nameInput.getText().toString();
            // Renames the currently selected profile, then refreshes the names and asks the device
            // to save.
            commandSender.setName((Integer) SettingsStore.getInstance().selectedProfile().get(), newName);
            refreshProfileNames();
            sendShfwRead(new SaveProfileRequest().build());
        }
        catch (Exception e){}
    }

    private void setupBrakeCard(){
        CardView brakeCard = rootView.findViewById(R.id.card_brake);
        brakePage = inflateCard(brakeCard, "Brake", "Configure power and speed", R.layout.include_content_profile_brake);
        brakeCurveSection = brakePage.findViewById(R.id.include_dpc_brake_section);
        Button buildCurve = brakeCurveSection.findViewById(R.id.build_curve);
        buildCurve.setOnClickListener(view -> onBuildCurveClicked(view));
        Switch lockCurve = brakeCurveSection.findViewById(R.id.lock_curve_touch);
        TextView selectedPoint = brakeCurveSection.findViewById(R.id.selected_p);
        EditText pointValue = brakeCurveSection.findViewById(R.id.value_p);
        pointValue.setOnFocusChangeListener((view, b) -> onCurveValueFocusChanged(view, b));
        Button previousPoint = brakeCurveSection.findViewById(R.id.previous_p);
        previousPoint.setOnClickListener(view -> onPreviousPointClicked(view));
        Button nextPoint = brakeCurveSection.findViewById(R.id.next_p);
        nextPoint.setOnClickListener(view -> onNextPointClicked(view));
        Switch autoAdvanced = brakeCurveSection.findViewById(R.id.switch_auto_advanced);
        autoAdvanced.setOnCheckedChangeListener((compoundButton, b) -> onAutoAdvancedToggled(autoAdvanced, buildCurve, lockCurve,
                selectedPoint, pointValue, previousPoint, nextPoint, compoundButton, b));
        GraphView curve = brakeCurveSection.findViewById(R.id.curve);
        curve.setOnTouchListener((view, event) -> onCurveTouched(view, event));

        // Whole amperes from 0 to 65, starting at 10 A.
        configureSlider(R.id.include_slider_autobraking, brakePage, "Autobraking", "A", 1.0f, 0.0f, 65.0f);
        updateSliderValue(R.id.include_slider_autobraking, brakePage, 10.0f, true, false);
        findSlider(brakePage, R.id.include_slider_autobraking).g(new com.google.android.material.slider.a_2() {
            @Override
            public void a(Object slider) {
                onStartTouch((Slider) slider);
            }
            @Override
            public void b(Object slider) {
                onStopTouch((Slider) slider);
            }
            public void onStartTouch(Slider slider) {

            }
            public void onStopTouch(Slider slider) {
                float value = slider.getValue();
                updateSlider(MotorSettingsFragment.this, R.id.include_slider_autobraking, getBrakeView(MotorSettingsFragment.this), value, true, false);
                // The first byte is speedChangeTimeRef read from the store and the second is the
                // new autobraking current. Both are truncated to int and then narrowed to a byte,
                // so 10.0 A is sent as 10.
                byte[] values = new byte[] { (byte) (int) ((Float) SettingsStore.getInstance().speedChangeTimeRef().get()).floatValue(), (byte) (int) value};
                sendRaw(MotorSettingsFragment.this, (byte) (readCommandCode(MotorSettingsFragment.this) + 28), values);
                // After each write the selected profile is re-applied so the device and UI reflect
                // the new value.
                applyIndex(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().selectedProfile().get());
            }
        });

        configureSlider(R.id.include_slider_brakeMinSpeed, brakePage, "Brake min. speed", "km/h", 1.0f, 0.0f, 10.0f);
        updateSliderValue(R.id.include_slider_brakeMinSpeed, brakePage, 5.0f, false, false);
        findSlider(brakePage, R.id.include_slider_brakeMinSpeed).g(new com.google.android.material.slider.a_2() {
            @Override
            public void a(Object slider) {
                onStartTouch((Slider) slider);
            }
            @Override
            public void b(Object slider) {
                onStopTouch((Slider) slider);
            }
            public void onStartTouch(Slider slider) {

            }
            public void onStopTouch(Slider slider) {
                float value = slider.getValue();
                updateSlider(MotorSettingsFragment.this, R.id.include_slider_brakeMinSpeed, getBrakeView(MotorSettingsFragment.this), value, false, false);
                // Brake min. speed and brake overshoot current share command offset 27 as a
                // two-byte pair: min speed first, overshoot second. Each slider sends its own new
                // value and resends the other one from the store, so both handlers must keep this
                // byte order.
                byte[] values = new byte[] { (byte) (int) value, (byte) (int) (float) ((Integer) SettingsStore.getInstance().brakeOvershootRef().get()).intValue()};
                sendRaw(MotorSettingsFragment.this, (byte) (readCommandCode(MotorSettingsFragment.this) + 27), values);
                applyIndex(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().selectedProfile().get());
            }
        });

        // The range 30–100 A fits in a byte without turning negative after the int-to-byte cast.
        configureSlider(R.id.include_slider_brakeOvershootCurrent, brakePage, "Brake Overshoot Current", "A", 1.0f, 30.0f, 100.0f);
        updateSliderValue(R.id.include_slider_brakeOvershootCurrent, brakePage, 55.0f, false, false);
        findSlider(brakePage, R.id.include_slider_brakeOvershootCurrent).g(new com.google.android.material.slider.a_2() {
            @Override
            public void a(Object slider) {
                onStartTouch((Slider) slider);
            }
            @Override
            public void b(Object slider) {
                onStopTouch((Slider) slider);
            }
            public void onStartTouch(Slider slider) {

            }
            public void onStopTouch(Slider slider) {
                float value = slider.getValue();
                updateSlider(MotorSettingsFragment.this, R.id.include_slider_brakeOvershootCurrent, getBrakeView(MotorSettingsFragment.this), value, false, false);
                // Same pair as the brake min. speed slider: the stored min speed goes in byte 0
                // and this slider's value in byte 1.
                byte[] values = new byte[] { (byte) (int) (float) ((Integer) SettingsStore.getInstance().brakeMinSpeedRef().get()).intValue(), (byte) (int) value};
                sendRaw(MotorSettingsFragment.this, (byte) (readCommandCode(MotorSettingsFragment.this) + 27), values);
                applyIndex(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().selectedProfile().get());
            }
        });

        // Steps of 10 %, so only 0, 10, …, 100 can be sent.
        configureSlider(R.id.include_slider_brakeBoost, brakePage, "Brake Boost", "%", 10.0f, 0.0f, 100.0f);
        updateSliderValue(R.id.include_slider_brakeBoost, brakePage, 0.0f, true, false);
        findSlider(brakePage, R.id.include_slider_brakeBoost).g(new com.google.android.material.slider.a_2() {
            @Override
            public void a(Object slider) {
                onStartTouch((Slider) slider);
            }
            @Override
            public void b(Object slider) {
                onStopTouch((Slider) slider);
            }
            public void onStartTouch(Slider slider) {

            }
            public void onStopTouch(Slider slider) {
                float value = slider.getValue();
                updateSlider(MotorSettingsFragment.this, R.id.include_slider_brakeBoost, getBrakeView(MotorSettingsFragment.this), value, true, false);
                byte[] values = new byte[] { (byte) (int) (float) ((Integer) SettingsStore.getInstance().brakeBoostBaseRef().get()).intValue(), (byte) (int) value};
                // Brake boost is sent at offset 19 with the stored base value in byte 0 and the
                // boost percentage in byte 1.
                sendRaw(MotorSettingsFragment.this, (byte) (readCommandCode(MotorSettingsFragment.this) + 19), values);
                applyIndex(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().selectedProfile().get());
            }
        });

        scooterModel.getModelInfo().hashCode();

        // Infos
        brakePage.findViewById(R.id.include_slider_brakeMinSpeed).findViewById(R.id.hint)
                .setOnClickListener(view -> showBrakeMinSpeedInfo(view));
        brakePage.findViewById(R.id.include_slider_brakeOvershootCurrent).findViewById(R.id.hint)
                .setOnClickListener(view -> showBrakeOvershootInfo(view));
        brakePage.findViewById(R.id.include_slider_brakeBoost).findViewById(R.id.hint)
                .setOnClickListener(view -> showBrakeBoostInfo(view));
        brakePage.findViewById(R.id.include_slider_autobraking).findViewById(R.id.hint)
                .setOnClickListener(view -> showAutoBrakingInfo(view));
    }

    private void showFwkInitCurrentInfo(View view){
        // The shared responsibility notice is appended after a blank line.
        showInfoDialog(getString(R.string.infoTitle_fwkInitCurrent), Html.fromHtml(String.format(getString(R.string.info_fwkInitCurrent)+ "<br /><br />" +getString(R.string.sh_responsibility))));
    }

    private void onFlag6Changed(CompoundButton compoundButton, boolean b) {
        if(compoundButton.isPressed()){
            int valueNow = (Integer) SettingsStore.getInstance().bitMask().get();
            // Same pattern as flag 3: only user presses write, and the device values are reread
            // afterwards, without a delayed second read.
            sendCommand((byte) -2, BitUtils.toBytes(b ? BitUtils.setBit(valueNow, 6) : BitUtils.clearBit(valueNow, 6)));
            sendShfwRead(new ShfwReadRequest().build());
        }
    }

    private static void ignoreDialogClickAlt2(DialogInterface dialogInterface, int i){
        // Do nothing
    }

    private void setupCruiseCard(){
        CardView cruiseControlCard = rootView.findViewById(R.id.card_cruise_control);
        cruiseControlView = inflateCard(cruiseControlCard, "Cruise control", "Configure CC parameters", R.layout.include_content_profile_cruise_control);
        ConstraintLayout ccTypePicker = cruiseControlView.findViewById(R.id.cc_mode_dialog);
        TextView ccType = ccTypePicker.findViewById(R.id.confirmation_dialog_textView);
        ccType.setText(ccModeNames[0]);
        ccTypePicker.setOnClickListener(view -> showCcTypePicker(ccType, "Select cruise control mode", view));

        // Whole seconds from 1 to 15, starting at 5.
        configureSlider(R.id.include_slider_cc_delay, cruiseControlView, "Activation delay", "seconds", 1, 1, 15);
        updateSliderValue(R.id.include_slider_cc_delay, cruiseControlView, 5, false, false);
        findSlider(cruiseControlView, R.id.include_slider_cc_delay).g(new com.google.android.material.slider.a_2() {
            @Override
            public void a(Object slider) {
                onStartTouch((Slider) slider);
            }
            @Override
            public void b(Object slider) {
                onStopTouch((Slider) slider);
            }
            public void onStartTouch(Slider slider) {

            }
            public void onStopTouch(Slider slider) {
                float value = slider.getValue();
                updateSlider(MotorSettingsFragment.this, R.id.include_slider_cc_delay, getCruiseControlView(MotorSettingsFragment.this), value, false, false);
                // Byte 0 is the new delay in whole seconds and byte 1 comes from the store.
                byte[] values = new byte[] { (byte) value, (byte) (int) SettingsStore.getInstance().ccDelayRef().get()};
                sendRaw(MotorSettingsFragment.this,(byte) (readCommandCode(MotorSettingsFragment.this) + 25), values);
                applyIndex(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().selectedProfile().get());
            }
        });

        // Step 0.1 over 0.1–1.5 s, so the scaled value sent below always lies between 1 and 15.
        configureSlider(R.id.include_slider_increase_time, cruiseControlView, "Speed change time", "sec", 0.1f, 0.1f, 1.5f);
        updateSliderValue(R.id.include_slider_increase_time, cruiseControlView, 0.7f, false, true);
        findSlider(cruiseControlView, R.id.include_slider_increase_time).g(new com.google.android.material.slider.a_2() {
            @Override
            public void a(Object slider) {
                onStartTouch((Slider) slider);
            }
            @Override
            public void b(Object slider) {
                onStopTouch((Slider) slider);
            }
            public void onStartTouch(Slider slider) {

            }
            public void onStopTouch(Slider slider) {
                // The slider shows seconds, but the value is sent in tenths: 0.7 s becomes 7 and
                // 1.5 s becomes 15. The cast to byte truncates rather than rounds.
                float value = slider.getValue()*10f;
                updateSlider(MotorSettingsFragment.this, R.id.include_slider_increase_time, getCruiseControlView(MotorSettingsFragment.this), value, false, true);
                byte[] values = new byte[] { (byte) value, (byte) (int) SettingsStore.getInstance().ccIncreaseTimeRef().get()};
                sendRaw(MotorSettingsFragment.this,(byte) (readCommandCode(MotorSettingsFragment.this) + 28), values);
                applyIndex(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().selectedProfile().get());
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

        Switch cc_12 = cruiseControlView.findViewById(R.id.inc_dec_cc);
        // Each switch flips a single bit of the shared mask: bit 9, bit 8 and bit 10 respectively.
        cc_12.setOnCheckedChangeListener((compoundButton, b) -> onBit9Toggled(compoundButton, b));
        Switch cc_14 = cruiseControlView.findViewById(R.id.force_speed_based_cc);
        cc_14.setOnCheckedChangeListener((compoundButton, b) -> onBit8Toggled(compoundButton, b));

        Switch cc_16 = cruiseControlView.findViewById(R.id.use_throttle_position_in_speedbased);
        cc_16.setOnCheckedChangeListener((compoundButton, b) -> onBit10Toggled(compoundButton, b));

        // Infos
        View ccTitle = rootView.findViewById(R.id.cc_header);
        ccTitle.setOnClickListener(view -> showCcModeInfo(view));
        View beepTitle = rootView.findViewById(R.id.cc_beep_header);
        beepTitle.setOnClickListener(view -> showCcBeepInfo(view));

    }

    private void showFwkVarCurrentInfo(View view){
        showInfoDialog(getString(R.string.infoTitle_fwkVarCurrent), Html.fromHtml(String.format(getString(R.string.info_fwkVarCurrent)+ "<br /><br />" +getString(R.string.sh_responsibility))));
    }

    private void onFlag7Changed(CompoundButton compoundButton, boolean b) {
        if(compoundButton.isPressed()){
            int valueNow = (Integer) SettingsStore.getInstance().bitMask().get();
            sendCommand((byte) -2, BitUtils.toBytes(b ? BitUtils.setBit(valueNow, 7) : BitUtils.clearBit(valueNow, 7)));
            sendShfwRead(new ShfwReadRequest().build());
        }
    }

    private static void ignoreDialogClick2(DialogInterface dialogInterface, int i){
        // Do nothing
    }

    /**
     * Returns null when the card is missing, and callers dereference the result straight away. A
     * ViewStub can be inflated only once, so call this once per card.
     */
    private View inflateCard(CardView cardView, String title, String description, int fragmentID){
        if (cardView != null) {
            ((TextView)cardView.findViewById(R.id.cardView_title)).setText(title);
            setInfoClickListeners(cardView.findViewById(R.id.expandableView), cardView.findViewById(R.id.cardView_title), cardView.findViewById(R.id.arrowBtn), cardView);
            ViewStub to_gone = cardView.findViewById(R.id.layout_stub);
            to_gone.setLayoutResource(fragmentID);
            return to_gone.inflate();
        }
        return null;
    }

    private void showIqMaxInfo(View view){
        showInfoDialog(getString(R.string.infoTitle_iqMax), Html.fromHtml(String.format(getString(R.string.info_iqMax)+ "<br /><br />" +getString(R.string.sh_responsibility))));
    }

    private void onMaxAdcVoltageChanged(View view, boolean b){
        // Trigger on lost focus
        if(!b){
            EditText adcInput = (EditText)view;
            // Non-numeric text reaches Float.parseFloat below, which throws NumberFormatException.
            // Only the empty string is handled here.
            String adc = adcInput.getText().toString();
            // An empty field restores the last device value instead of sending anything.
            if(adc.equals("")){
                messenger.showToast("Value cannot be empty", true);
                adcInput.setText(String.valueOf(SettingsStore.getInstance().maxAdcVoltage().get()));
                return;
            }
            float value = BitUtils.scale(Float.parseFloat(adc), 2);
            // Both bounds are inclusive, so exactly 30.0 passes.
            if(!(value < 30.0f) && !(value > 300.0f)){
                // The voltage is sent in hundredths as an int: 48.5 V becomes 4850. scale(..., 2)
                // first limits the input to two decimals.
                byte[] valueBytes = BitUtils.toBytes((int) (100.0f * value));
                adcInput.setText(String.valueOf(value));
                messenger.showToast("Writing max ADC value..", true);
                // Writes the value, then rereads both value sets so the field reflects what the
                // device accepted.
                sendCommand((byte) -5, valueBytes);
                sendShfwRead(new ShfwReadRequest().build());
                sendRegularRead(new ReadSigmaCommand().build());
            }
            else{
                messenger.showToast("Max ADC voltage must be between 30V and 100V", true);
                adcInput.setText(String.valueOf(SettingsStore.getInstance().maxAdcVoltage().get()));
            }
        }
    }

    private void resetProfile(DialogInterface dialogInterface, int i) {
        messenger.showDialog("Please wait", "Resetting profile..", false);
        // The reset targets the currently selected one-based profile number. The wait dialog stays
        // up until something else replaces or closes it.
        sendSystemInteractionValue((Integer) SettingsStore.getInstance().selectedProfile().get());
    }

    /**
     * Static entry point so code outside the fragment can push a new ADC voltage into this
     * instance.
     */
    public static void notifyAdcVolts(MotorSettingsFragment motorSettingsFragment, Float aFloat) {
        motorSettingsFragment.showAdcVolts(aFloat);
    }
}
