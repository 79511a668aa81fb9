package app.settings;

import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.slider.Slider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dialogs.AlertDialogBuilder;
import protocol.PacketBuilder;
import sh.cfw.utility.R;
import store.SettingsStore;

public class MotorSettingsFragment extends Fragment {
    private View rootView, mFieldWeakeningLayout, mLightsLayout, mProfileGeneralLayout,
            mHallSensorDataLayout, mAccelerationLayout;

    /**
     * The order here is Sports, Drive, Eco. initModeNames uses a different order, so an index into
     * one array is not an index into the other.
     */
    private final String[] profileNames = {"Sports", "Drive", "Eco"};
    /**
     * Starts on the first entry of profileNames.
     */
    private String currentLeverMode = "Sports";

    //=================================================================================================
    // FIELD WEAKENING
    //=================================================================================================

    private void setupFieldWeakening() {
        mFieldWeakeningLayout = inflateCard(rootView.findViewById(R.id.card_field_weakening),
                "Field Weakening", "Configure Field Weakening", R.layout.include_content_profile_field_weakening);
        Switch eco_switch = mFieldWeakeningLayout.findViewById(R.id.fwk_eco_switch);
        eco_switch.setOnCheckedChangeListener(this::onBit13Toggled);
        Switch fwk_drive_switch = mFieldWeakeningLayout.findViewById(R.id.fwk_drive_switch);
        fwk_drive_switch.setOnCheckedChangeListener(this::onBit12Toggled);
        Switch fwk_sport_switch = mFieldWeakeningLayout.findViewById(R.id.fwk_sport_switch);
        fwk_sport_switch.setOnCheckedChangeListener(this::onBit11Toggled);
        Switch fwk_auto_switch = mFieldWeakeningLayout.findViewById(R.id.fwk_auto_switch);
        fwk_auto_switch.setOnCheckedChangeListener(this::onBit4AltToggled);
        //slider 1
        configureSlider(R.id.include_slider_fwk_min_speed, mFieldWeakeningLayout,"Start speed", "km/h",  1.0f, 0.0f, 65.0f);
        // This sets the starting position before any touch. Sends happen only in
        // onStopTrackingTouch, so dragging alone writes nothing.
        updateSliderValue(R.id.include_slider_fwk_min_speed, mFieldWeakeningLayout, 5.0f, false, false);
        Slider fwkMinSpeedSlider = findSlider(mFieldWeakeningLayout, R.id.include_slider_fwk_min_speed);
        fwkMinSpeedSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking
                float value = slider.getValue();
                updateSlider(MotorSettingsFragment.this, R.id.include_slider_fwk_min_speed, getCurrentSection(MotorSettingsFragment.this), value, false, false);
                // Start speed and initial field current share command offset 29 and travel
                // together as [start speed, initial current]. The value not being edited is read
                // back from SettingsStore, so the stored copy must be current or the older value
                // is sent again.
                byte[] fw_min = {(byte) value, (byte) ((Integer) SettingsStore.getInstance().getFwkInitCurrent().getValue()).intValue()};
                // The command byte is the value from readCommandCode plus a fixed offset. Changing
                // either side changes which setting the packet addresses.
                sendRaw(MotorSettingsFragment.this, (byte) (readCommandCode(MotorSettingsFragment.this) + 29), fw_min);
                // Runs after every send with the selected profile from the store.
                applyIndex(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().getSelectedProfile().getValue());
            }
        });
        //slider 2
        configureSlider(R.id.include_slider_fwk_init_current, mFieldWeakeningLayout,"Initial field current", "A", 1.0f, 0.0f, 15.0f);
        updateSliderValue(R.id.include_slider_fwk_init_current, mFieldWeakeningLayout, 5.0f, false, false);
        Slider fwkInitCurrentSlider = findSlider(mFieldWeakeningLayout, R.id.include_slider_fwk_init_current);
        fwkInitCurrentSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking
                float value = slider.getValue();
                updateSlider(MotorSettingsFragment.this, R.id.include_slider_fwk_init_current, getCurrentSection(MotorSettingsFragment.this), value, false, false);
                // Same two-byte frame as the start-speed slider, in the same order. Only the
                // second byte comes from this slider.
                byte[] fw_min = {(byte) ((Integer) SettingsStore.getInstance().getFwkMinSpeed().getValue()).intValue(), (byte) value};
                sendRaw(MotorSettingsFragment.this, (byte) (readCommandCode(MotorSettingsFragment.this) + 29), fw_min);
                applyIndex(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().getSelectedProfile().getValue());
            }
        });
        //slider 3
        configureSlider(R.id.include_slider_fwk_var_current, mFieldWeakeningLayout,"Variable field current", "mA/km/h", 100.0f, 0.0f, 2500.0f);
        updateSliderValue(R.id.include_slider_fwk_var_current, mFieldWeakeningLayout, 500.0f, false, false);
        Slider fwkVarCurrentSlider = findSlider(mFieldWeakeningLayout, R.id.include_slider_fwk_var_current);
        fwkVarCurrentSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking
                float value = slider.getValue();
                updateSlider(MotorSettingsFragment.this, R.id.include_slider_fwk_var_current, getCurrentSection(MotorSettingsFragment.this), value, false, false);
                // The slider works in mA/km/h steps of 100 over 0..2500, and the byte carries a
                // tenth of that: 500 becomes 50 and 2500 becomes 250. Above 127 the Java byte is
                // negative but keeps the same low 8 bits, so 250 goes out as 0xFA.
                byte[] fw_min = {(byte) (value/10), (byte) ((Integer) SettingsStore.getInstance().getFwkVarCurrentPairedValue().getValue()).intValue()};
                // Offset 30 carries [variable current / 10, paired value]. The second byte is
                // taken from the store unchanged.
                sendRaw(MotorSettingsFragment.this, (byte) (readCommandCode(MotorSettingsFragment.this) + 30), fw_min);
                applyIndex(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().getSelectedProfile().getValue());
            }
        });

        //slider 4
        configureSlider(R.id.include_slider_idMax, mFieldWeakeningLayout,"Maximum field current (Id)", "A", 1.0f, 20.0f, 100.0f);
        updateSliderValue(R.id.include_slider_idMax, mFieldWeakeningLayout, 30.0f, false, false);
        Slider maxIdSlider = findSlider(mFieldWeakeningLayout, R.id.include_slider_idMax);
        maxIdSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking
                float value = slider.getValue();
                updateSlider(MotorSettingsFragment.this, R.id.include_slider_idMax, getCurrentSection(MotorSettingsFragment.this), value, false, false);
                // Id max and Iq max share offset 31 as [Id, Iq]. This slider fills the first byte
                // and reads Iq from the store.
                byte[] fw_min = {(byte) (value), (byte) ((Integer) SettingsStore.getInstance().getIqMax().getValue()).intValue()};
                sendRaw(MotorSettingsFragment.this, (byte) (readCommandCode(MotorSettingsFragment.this) + 31), fw_min);
                applyIndex(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().getSelectedProfile().getValue());
            }
        });

        //slider 5
        configureSlider(R.id.include_slider_iqMax, mFieldWeakeningLayout,"Maximum torque current (Iq)", "A", 1.0f, 30.0f, 100.0f);
        updateSliderValue(R.id.include_slider_iqMax, mFieldWeakeningLayout, 65.0f, false, false);
        Slider maxIqSlider = findSlider(mFieldWeakeningLayout, R.id.include_slider_iqMax);
        maxIqSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking
                float value = slider.getValue();
                updateSlider(MotorSettingsFragment.this, R.id.include_slider_iqMax, getCurrentSection(MotorSettingsFragment.this), value, false, false);
                // Same offset-31 frame as the Id slider, with the order kept: Id from the store
                // first, this slider's Iq second.
                byte[] fw_min = {(byte) ((Integer) SettingsStore.getInstance().getIdMax().getValue()).intValue(), (byte) (value)};
                sendRaw(MotorSettingsFragment.this, (byte) (readCommandCode(MotorSettingsFragment.this) + 31), fw_min);
                applyIndex(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().getSelectedProfile().getValue());
            }
        });

        //slider 6
        configureSlider(R.id.include_slider_iqCompensation, mFieldWeakeningLayout,"Add % Id to Iq - more torque", "%", 1.0f, 0.0f, 100.0f);
        // This is the only field-weakening slider set up with true as the first flag, and its
        // handler passes the same true to updateSlider.
        updateSliderValue(R.id.include_slider_iqCompensation, mFieldWeakeningLayout, 0.0f, true, false);
        Slider iqCompensationSlider = findSlider(mFieldWeakeningLayout, R.id.include_slider_iqCompensation);
        iqCompensationSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking
                float value = slider.getValue();
                updateSlider(MotorSettingsFragment.this, R.id.include_slider_iqCompensation, getCurrentSection(MotorSettingsFragment.this), (value), true, false);
                // Offset 32 carries [percent, paired value], so 0..100 always fits in a signed
                // byte.
                byte[] fw_min = {(byte) (value), (byte) ((Integer) SettingsStore.getInstance().getIqCompensationPairedValue().getValue()).intValue()};
                sendRaw(MotorSettingsFragment.this, (byte) (readCommandCode(MotorSettingsFragment.this) + 32), fw_min);
                applyIndex(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().getSelectedProfile().getValue());
            }
        });

        // Field weakening info buttons
        rootView.findViewById(R.id.fwk_header).setOnClickListener(this::showFwkInfo);
        // The hint icons are looked up from rootView inside each slider's include.
        rootView.findViewById(R.id.include_slider_fwk_min_speed).findViewById(R.id.hint).setOnClickListener(this::showMinSpeedInfo);
        rootView.findViewById(R.id.include_slider_fwk_init_current).findViewById(R.id.hint).setOnClickListener(this::showInitCurrentInfo);
        rootView.findViewById(R.id.include_slider_fwk_var_current).findViewById(R.id.hint).setOnClickListener(this::showVarCurrentInfo);
        rootView.findViewById(R.id.include_slider_iqMax).findViewById(R.id.hint).setOnClickListener(this::showIqMaxInfo);
        rootView.findViewById(R.id.include_slider_idMax).findViewById(R.id.hint).setOnClickListener(this::showIdMaxInfo);
    }

    private void showIdMaxInfo(View v) {
        showInfoDialog(S(R.string.infoTitle_idMax),
                Html.fromHtml(String.format(S(R.string.info_idMax) + "<br /><br />"
                        + S(R.string.sh_responsibility))));
    }

    private void showFieldWeakeningInfo(String title, Spanned msg, View v) {
        showInfoDialog(title, msg);
    }

    //=================================================================================================
    // RESET SETTINGS
    //=================================================================================================

    private void showResetDialog() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(q());
        dialogBuilder.setTitle("Reset SHFW settings");
        dialogBuilder.setMessage(Html.fromHtml("Are you sure you want to reset <b/>all SHFW settings</b> ?<br />" +
                "<br /><b>This cannot be undone. All global & profiles data will be lost, forever. Do not perform this operation while driving.</b>"));
        dialogBuilder.setNegativeButton("No", MotorSettingsFragment::ignoreDialogClick);
        // Only "Yes" reaches onResetConfirmed, and the dialog text warns that all global and
        // profile data is erased.
        dialogBuilder.setPositiveButton("Yes", this::onResetConfirmed);
        dialogBuilder.setBackground(M().getDrawable(R.drawable.alert_dialog_bg));
        dialogBuilder.create();
        dialogBuilder.show();
    }

    //=================================================================================================
    // HALL SENSOR DATA
    //=================================================================================================

    private void setupHallSensor() {
        // hall sensor data
        mHallSensorDataLayout = inflateCard(rootView.findViewById(R.id.card_hallsensordata),
                "Hall Sensor Settings", "Change the limits of the hall sensors", R.layout.include_content_global_hallsensordata);

        //slider 1
        configureSlider(R.id.include_slider_min_throttle_value, mHallSensorDataLayout, "min throttle value", "",  1.0f, 30.0f, 210.0f);
        updateSliderValue(R.id.include_slider_min_throttle_value, mHallSensorDataLayout, 55.0f, false, false);
        Slider minThrottleValue = findSlider(mHallSensorDataLayout, R.id.include_slider_min_throttle_value);
        minThrottleValue.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking

                // The slider is whole steps from 30 to 210, so the int cast drops nothing. The
                // byte cast keeps the low 8 bits for values above 127, so 183 goes out as 0xB7.
                int value = (int) slider.getValue();
                int max = (Integer) SettingsStore.getInstance().getMaxThrottle().getValue();

                // Min must stay strictly below the stored max, so equal values are rejected too. A
                // rejected value is neither shown through updateSlider nor sent.
                if(value >= max) {
                    getMessageHelper(MotorSettingsFragment.this).showMessage("Min value needs to be smaller than max value", true);
                } else {
                    updateSlider(MotorSettingsFragment.this, R.id.include_slider_min_throttle_value, getHallSensorView(MotorSettingsFragment.this), value, false, false);
                    // Command -11 carries the throttle pair as [min, max], and every throttle
                    // update sends both bytes.
                    byte[] hall = {(byte) value, (byte) max};
                    sendRaw(MotorSettingsFragment.this, (byte) (-11), hall);
                }

                // This write runs on both branches, including after a rejected value.
                writeBytes(MotorSettingsFragment.this, new PacketBuilder().build());

            }

        });

        //slider 2
        configureSlider(R.id.include_slider_max_throttle_value, mHallSensorDataLayout,"max throttle value", "",  1.0f, 30.0f, 210.0f);
        updateSliderValue(R.id.include_slider_max_throttle_value, mHallSensorDataLayout, 183.0f, false, false);
        Slider maxThrottleValue = findSlider(mHallSensorDataLayout, R.id.include_slider_max_throttle_value);
        maxThrottleValue.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking

                int value = (int) slider.getValue();
                int min = (Integer) SettingsStore.getInstance().getMinThrottle().getValue();

                // Max must stay strictly above the stored min, so equal values are rejected.
                if(value <= min) {
                    getMessageHelper(MotorSettingsFragment.this).showMessage("Max value needs to be bigger than min value", true);
                } else {
                    // Values from 196 to 210 are still accepted and sent; the message is only a
                    // warning.
                    if(value > 195) {
                        getMessageHelper(MotorSettingsFragment.this).showMessage("You selected a value bigger than 195. Please make sure that your hall sensor reaches this value.", true);
                    }
                    updateSlider(MotorSettingsFragment.this, R.id.include_slider_max_throttle_value, getHallSensorView(MotorSettingsFragment.this), value, false, false);
                    // Same -11 throttle frame as the min slider: min from the store first, this
                    // slider second.
                    byte[] hall = {(byte) min, (byte) value};
                    sendRaw(MotorSettingsFragment.this, (byte) (-11), hall);
                }

                writeBytes(MotorSettingsFragment.this, new PacketBuilder().build());

            }

        });

        //slider 3

        configureSlider(R.id.include_slider_min_brake_value, mHallSensorDataLayout,"min brake value", "",  1.0f, 30.0f, 210.0f);
        updateSliderValue(R.id.include_slider_min_brake_value, mHallSensorDataLayout, 55.0f, false, false);
        Slider minBrakeValue = findSlider(mHallSensorDataLayout, R.id.include_slider_min_brake_value);
        minBrakeValue.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking

                int value = (int) slider.getValue();
                int max = (Integer) SettingsStore.getInstance().getMaxBrake().getValue();

                // The brake limits follow the throttle rules but use command -12 and the stored
                // brake max.
                if(value >= max) {
                    getMessageHelper(MotorSettingsFragment.this).showMessage("Min value needs to be smaller than max value", true);
                } else {
                    updateSlider(MotorSettingsFragment.this, R.id.include_slider_min_brake_value, getHallSensorView(MotorSettingsFragment.this), value, false, false);
                    byte[] hall = {(byte) value, (byte) max};
                    // Command -12 carries the brake pair as [min, max].
                    sendRaw(MotorSettingsFragment.this, (byte) (-12), hall);
                }

                writeBytes(MotorSettingsFragment.this, new PacketBuilder().build());

            }

        });

        //slider 4

        configureSlider(R.id.include_slider_max_brake_value, mHallSensorDataLayout, "max brake value", "",  1.0f, 30.0f, 210.0f);
        updateSliderValue(R.id.include_slider_max_brake_value, mHallSensorDataLayout, 183.0f, false, false);
        Slider maxBrakeValue = findSlider(mHallSensorDataLayout, R.id.include_slider_max_brake_value);
        maxBrakeValue.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking

                int value = (int) slider.getValue();
                int min = (Integer) SettingsStore.getInstance().getMinBrake().getValue();

                // Max brake must be strictly above the stored min brake.
                if(value <= min) {
                    getMessageHelper(MotorSettingsFragment.this).showMessage("Max value needs to be bigger than min value", true);
                } else {
                    if(value > 195) {
                        getMessageHelper(MotorSettingsFragment.this).showMessage("You selected a value bigger than 195. Please make sure that your hall sensor reaches this value.", true);
                    }
                    updateSlider(MotorSettingsFragment.this, R.id.include_slider_max_brake_value, getHallSensorView(MotorSettingsFragment.this), value, false, false);
                    // Same -12 frame, with min from the store first.
                    byte[] hall = {(byte) min, (byte) value};
                    sendRaw(MotorSettingsFragment.this, (byte) (-12), hall);
                }

                writeBytes(MotorSettingsFragment.this, new PacketBuilder().build());

            }

        });

        TextView hallSensorDataInfo = rootView.findViewById(R.id.hallSensorTitle);
        String title = S(R.string.infoTitle_hallSensor);
        Spanned msg = Html.fromHtml(S(R.string.info_hallSensor));
        // Title and message are resolved once, at setup, and captured by the listener.
        hallSensorDataInfo.setOnClickListener(v -> showHallSensorInfo(title, msg, v));


    }

    //=================================================================================================
    // INFO DIALOGS
    //=================================================================================================

    private void showHallSensorInfo(String title, Spanned msg, View v) {
        showInfoDialog(title, msg);
    }

    private void showHallSensorInfoDialog(String title, Spanned msg, View v) {
        showInfoDialog(title, msg);
    }

    //=================================================================================================
    // PROFILE MANAGEMENT DIALOGS
    //=================================================================================================

    private void showCopyProfileDialog() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(q());
        // Created on the thread that builds the dialog and handed to confirmProfileCopy with the
        // chosen item index.
        Handler mHandler = new Handler();

        dialogBuilder.setTitle("Copy selected profile into");

        // The list comes from getProfileNames(false), so the index in the callback follows that
        // array's order.
        dialogBuilder.setItems(getProfileNames(false),
                (dialogInterface, i) -> confirmProfileCopy( mHandler,dialogInterface,i)
        );
        dialogBuilder.setNegativeButton("Cancel", MotorSettingsFragment::onCopyCancelled);
        dialogBuilder.setBackground(M().getDrawable(R.drawable.alert_dialog_bg));

        dialogBuilder.create();
        dialogBuilder.show();
    }

    //=================================================================================================
    // LIGHTS
    //=================================================================================================

    private void setupLights() {

        // lights
        mLightsLayout = inflateCard(rootView.findViewById(R.id.card_lights),
                "Lights", "Change the settings of the front and back lights", R.layout.include_content_profile_lights);

        ConstraintLayout brakeLightModes_layout = mLightsLayout.findViewById(R.id.brake_light_mode);
        TextView brakeLightMode_contentView = brakeLightModes_layout.findViewById(R.id.confirmation_dialog_textView);
        // The picker starts on the first entry, "Default". brakeLightModes is an instance field,
        // so it is already filled when this runs even though it is declared further down.
        brakeLightMode_contentView.setText(brakeLightModes[0]);
        brakeLightModes_layout.setOnClickListener(v -> showLightModePicker(brakeLightMode_contentView, "Select light mode", v));

        //slider 1
        configureSlider(R.id.include_slider_brake_light_frequency, mLightsLayout,"Brake light flash speed", "",  1.0f, 130.0f, 255.0f);
        updateSliderValue(R.id.include_slider_brake_light_frequency, mLightsLayout, 235.0f, false, false);
        Slider brakeLightFlashSpeedSlider = findSlider(mLightsLayout, R.id.include_slider_brake_light_frequency);
        brakeLightFlashSpeedSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) { }

            @Override
            public void onStopTrackingTouch(Slider slider) {   // End Tracking

                float value = slider.getValue();
                updateSlider(MotorSettingsFragment.this, R.id.include_slider_brake_light_frequency, getLightsView(MotorSettingsFragment.this), value, false, false);
                // The byte is inverted, so a higher flash-speed setting sends a smaller number.
                // The default 235 becomes 20, and the range 130..255 maps to 125..0, which always
                // fits in a signed byte.
                byte[] brake_light = {(byte)(255.0f - value), (byte) ((Integer) SettingsStore.getInstance().getBrakeLightPairedValue().getValue()).intValue()};
                // Offset 20 carries [inverted flash speed, paired value from the store].
                sendRaw(MotorSettingsFragment.this, (byte) (readCommandCode(MotorSettingsFragment.this) + 20), brake_light);
                applyIndex(MotorSettingsFragment.this, (Integer) SettingsStore.getInstance().getSelectedProfile().getValue());

            }

        });


        Switch always_on_brake_switch = mLightsLayout.findViewById(R.id.always_active_brake);
        always_on_brake_switch.setOnCheckedChangeListener(this::onModeBit3Changed);
        Switch always_on_headlight_switch = mLightsLayout.findViewById(R.id.always_on_headlight);
        always_on_headlight_switch.setOnCheckedChangeListener(this::onModeBit2Changed);


        // Brake light mode info button
        rootView.findViewById(R.id.brakeLightHeader).setOnClickListener(this::onBrakeLightInfoClicked);
    }

    private void showLightModePicker(TextView contentView, String title, View v) {
        showProfilePicker(contentView, brakeLightModes, title, ActionType.BRAKE_LIGHT_MODE);
    }

    private void showLightsInfo(String title, Spanned msg, View v) {
        showInfoDialog(title, msg);
    }

    //=================================================================================================
    // PROFILE NAMING DIALOGS
    //=================================================================================================

    private void showRenameProfileDialog() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(q());
        dialogBuilder.setTitle("Rename selected profile");

        EditText inputNewProfileName = new EditText(i());
        inputNewProfileName.setHint("Off-road");
        // 1 is Gravity.CENTER_HORIZONTAL.
        inputNewProfileName.setGravity(1);
        inputNewProfileName.setSingleLine(true);
        inputNewProfileName.setInputType(InputType.TYPE_CLASS_TEXT);
        // The selected profile is 1-based, so profile 1 reads index 0. A value of 0 or one above
        // the array length would throw here.
        String profileName = getProfileNames(false)[(Integer) SettingsStore.getInstance().getSelectedProfile().getValue()-1];
        // Cut to 25 characters so the prefilled text agrees with the length filter added below.
        inputNewProfileName.setText(
                profileName.length()>25 ?
                        profileName.substring(0, 25) :
                        profileName
        );

        ArrayList<InputFilter> filters = new ArrayList<>(Arrays.asList(inputNewProfileName.getFilters()));
        // Inserted at the front of the existing filters so they are all kept and the 25-character
        // limit is checked first.
        filters.add(0, new InputFilter.LengthFilter(25));
        inputNewProfileName.setFilters(filters.toArray(new InputFilter[filters.size()]));

        // The message text has to stay in step with the 25 used by the truncation and the filter.
        dialogBuilder.setMessage("25 chars max");
        dialogBuilder.setView(inputNewProfileName);

        dialogBuilder.setPositiveButton("Rename", (dialogInterface, i) -> saveProfileName(inputNewProfileName, dialogInterface, i));
        dialogBuilder.setNegativeButton("Cancel", MotorSettingsFragment::onRenameCancelled);
        dialogBuilder.setBackground(M().getDrawable(R.drawable.alert_dialog_bg));

        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Tells a picker which setting the chosen item applies to. The light-mode picker passes
     * BRAKE_LIGHT_MODE.
     */
    private enum ActionType {
        LEVER_MODE, ACTIVE_PROFILE, EDIT_PROFILE, BOOT_PROFILE,
        BRAKE_PROFILE, THROTTLE_PROFILE, THROTTLE_BRAKE_PROFILE,
        BRAKE_BTN_PROFILE, BRAKE_DOUBLE_BTN_PROFILE, BRAKE_THROTTLE_PROFILE,
        CC_TYPE, CC_BEEP, CC_BEEP_OFF, INIT_MODE, INIT_BEEP,
        BRAKE_LIGHT_MODE, MAIN_DASH_DATA, IDLE_DASH_DATA, ALT_DASH_DATA,
        BATTERY_BAR_DATA, EMU_CONFIG
    }

    // Beep pattern settings
    private final String[] beepOptions = {"None", "Single", "Long", "Double", "Extra long"};
    /**
     * Index 0 is the initial label shown in the lights card.
     */
    private final String[] brakeLightModes = {"Default", "Static", "Reversed", "Strobe", "German", "Car"};
    private final List batteryBarNames = Arrays.asList("Off", "Throttle value", "Brake value", "current (%) of max A", "% of speed limit", "Active Profile");

    // Init mode
    private final String[] initModeNames = {"Drive", "Eco", "Sports", "Last"};
}
