package app.settings;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.google.android.material.slider.BaseOnSliderTouchListener;
import com.google.android.material.slider.Slider;

import sh.cfw.utility.R;
import sh.cfw.utility.activities.ScooterActivity;

import messaging.MessageBus;

import scooter.packet.ScooterCommand;

import app.firmware.CustomSequenceDialog;

import scooter.packet.ReadSigmaCommand;

import utils.BitUtils;

import state.SettingsStore;

import packets.PacketBuilder;

import packets.SaveProfileRequest;

import packets.ShfwConfigRequest;

import packets.ShfwStateRequest;

import alerts.AlertDialogBuilder;

import profiles.ProfileList;

import device.DeviceInfo;

public class MotorSettingsFragment extends Fragment {

    private View rootView;
    private BitUtils messenger;

    private View accelPage;
    private View motorStartSpeedPage;
    private View modesPage;
    private View profileTriggersPage;
    private View powerLimitPane;
    private View speedLimitPane;
    private boolean ignoreProfileUpdates = true;

    private View accelSection;

    private ProfileList commandSender;
    private DeviceInfo scooterModel;

    private CustomSequenceDialog deviceSettings;
    private boolean dataLoaded = true;

    private Observer batteryObserver;
    private Observer escObserver;
    private Observer bmsConfigObserver;
    private Observer motorObserver;
    private Observer emuObserver;
    private Observer curveObserver;

    private int[] axisValues = new int[3];

    public void runOnUiThreadSafely(Runnable runnable) {
        try {
            i().runOnUiThread(runnable);
        } catch (Exception e) {
            Log.e("runOnUiThread error", "Tried to run action on UI thread, but failed");
        }
    }
    private final String[] profileNames = {"Sports", "Drive", ""};
    private String currentLeverMode = "Sports";
    private final String[] initModeNames = {"Drive", "", "Sports", "Last"};

    private void sendRegularRead(byte[] packet) {
        MessageBus.getInstance().post(new ScooterCommand(packet, ScooterCommand.Operation.ReadRegister, ScooterCommand.Target.Regular));
    }

    private void sendShfwRead(byte[] packet) {
        MessageBus.getInstance().post(new ScooterCommand(packet, ScooterCommand.Operation.ReadRegister, ScooterCommand.Target.SHFW));
    }

    private void sendSystemInteraction() {
        axisValues = new int[]{0x38, 0x00, 0x00};
        MessageBus.getInstance().post(new ScooterCommand(new byte[]{}, ScooterCommand.Operation.SystemInteraction, ScooterCommand.Target.SHFW));
    }
    private void sendSystemInteractionValue(int value) {
        axisValues = new int[]{0x37, value, 0x00};
        MessageBus.getInstance().post(new ScooterCommand(new byte[]{}, ScooterCommand.Operation.SystemInteraction, ScooterCommand.Target.SHFW));
    }

    // Gives listener classes access to the accel page
    static View getAccelPage(MotorSettingsFragment fragment) {
        return fragment.accelPage;
    }

    private void setupModeConfig() {
        modesPage = inflateCard((CardView) rootView.findViewById(R.id.card_mode_config), "Modes", "Disable modes or set default one", R.layout.include_content_profile_modes);

        ConstraintLayout initModeSelect = (ConstraintLayout) modesPage.findViewById(R.id.init_mode_dialog);
        TextView initModeTextView = (TextView) initModeSelect.findViewById(R.id.confirmation_dialog_textView);
        initModeTextView.setText(initModeNames[0]);

        initModeSelect.setOnClickListener((view) -> {
            onInitModeClicked(initModeTextView, "Select initial mode for profile", view);
        });

        ((Switch) modesPage.findViewById(R.id.s_mode_only)).setOnCheckedChangeListener((view, bool) -> {
            onModeBit4Changed(view, bool);
        });

        rootView.findViewById(R.id.mode_header_textView).setOnClickListener((view) -> {
            showModesInfo(view);
        });
    }

    private void onInitModeClicked(TextView targetView, String message, View view) {
        showProfilePicker(targetView, initModeNames, message, ActionType.INIT_MODE);
    }

    private void onHintInfoClicked(String title, Spanned body, View view) {
        showInfoDialog(title, body);
    }

    private void onBrakeLightInfoClicked(View view) {
        showInfoDialog(S(R.string.infoTitle_brakeLight_mode),
                Html.fromHtml(S(R.string.info_brakeLight_mode)));
    }

    private void onLeverModeClicked(TextView targetView, String message, View view) {
        showProfilePicker(targetView, profileNames, message, ActionType.LEVER_MODE);
    }

    private void setupMotorSettings() {
        accelSection = inflateCard((CardView) rootView.findViewById(R.id.card_motor_settings), "Motor settings", "Change motor related parameters", R.layout.include_content_global_motor_settings);

        configureSlider(R.id.include_slider_wheel_size, accelSection, "Wheel size", "inch", 0.1f, 5f, 20f);
        updateSliderValue(R.id.include_slider_wheel_size, accelSection, 10f, false, true);
        findSlider(accelSection, R.id.include_slider_wheel_size).g(new BaseOnSliderTouchListener() {
            @Override
            public void b(Object i) {
                onTouchStopped((com.google.android.material.slider.Slider) i);
            }

            @Override
            public void a(Object i) {
                onTouchStarted((Slider) i);
            }

            public void onTouchStarted(Slider slider) {
            }

            public void onTouchStopped(Slider slider) {

                float operaterValue = slider.getValue();

                updateSlider(MotorSettingsFragment.this, R.id.include_slider_wheel_size, getMotorSettingsView(MotorSettingsFragment.this), operaterValue, false, true);
                getMessenger(MotorSettingsFragment.this);

                // wheel size is sent in tenths of an inch
                byte[] msgBytes = BitUtils.toBytes((int) (operaterValue * 10));
                postCommand(MotorSettingsFragment.this, (byte) 249, msgBytes);
                submitPacket(MotorSettingsFragment.this, new PacketBuilder().toBytes());

            }
        });

        configureSlider(R.id.include_slider_pwm_frequency, accelSection, "Motor PWM Frequency", "", 4f, 4f, 24f);
        updateSliderValue(R.id.include_slider_pwm_frequency, accelSection, 8f, false, false);
        findSlider(accelSection, R.id.include_slider_pwm_frequency).g(new BaseOnSliderTouchListener() {
            @Override
            public void b(Object i) {
                onTouchStopped((com.google.android.material.slider.Slider) i);
            }

            @Override
            public void a(Object i) {
                onTouchStarted((Slider) i);
            }


            public void onTouchStarted(com.google.android.material.slider.Slider slider) {
            }


            public void onTouchStopped(com.google.android.material.slider.Slider slider) {

                float operaterValue = slider.getValue();

                updateSlider(MotorSettingsFragment.this, R.id.include_slider_pwm_frequency, getMotorSettingsView(MotorSettingsFragment.this), operaterValue, false, false);
                getMessenger(MotorSettingsFragment.this);

                byte[] msgBytes = BitUtils.toBytes((int) operaterValue);
                postCommand(MotorSettingsFragment.this, (byte) 241, msgBytes);
                submitPacket(MotorSettingsFragment.this, new PacketBuilder().toBytes());

            }
        });


        ((Switch) accelSection.findViewById(R.id.switch_off_motor_no_input)).setOnCheckedChangeListener((view, bool) -> {
            onCurveSwitchChanged(view, bool);

        });

        if(scooterModel.getModel().equals("max")){
            accelSection.findViewById(R.id.enableNewMaxMotors).setVisibility(View.VISIBLE);
        }else {
            accelSection.findViewById(R.id.enableNewMaxMotors).setVisibility(View.GONE);
        }

        ((Switch) accelSection.findViewById(R.id.enableNewMaxMotors)).setOnCheckedChangeListener((view, bool) -> {
            sendSwitchSetting(view, bool);
        });

        float wheelSize = 8.0f;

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
            showOtherMotorInfo(view);
        });
    }

    private void setupMotorStartSpeed() {
        motorStartSpeedPage = inflateCard((CardView) rootView.findViewById(R.id.card_motor_start_speed), "Motor start speed", "Minimum speed before the motor will engage", R.layout.include_content_profile_motor_start_speed);

        configureSlider(R.id.include_slider_motor_start_speed, motorStartSpeedPage, "Motor start speed", "", 1f, 0f, 10f);
        updateSliderValue(R.id.include_slider_motor_start_speed, motorStartSpeedPage, 5f, true, false);
        findSlider(motorStartSpeedPage, R.id.include_slider_motor_start_speed).g(new BaseOnSliderTouchListener() {
            @Override
            public void a(Object i) {
                onTouchStarted((Slider) i);
            }

            @Override
            public void b(Object i) {
                onTouchStopped((Slider) i);
            }

            public void onTouchStarted(Slider slider) {
            }

            public void onTouchStopped(Slider slider) {

                float operaterValue = slider.getValue();

                if (getDeviceInfo(MotorSettingsFragment.this).getModel().equals("") && operaterValue < 2f) {
                    getMessenger(MotorSettingsFragment.this).showMessage("Due to the motor without hall sensor a motor start speed below 2 km/h is not possible.", true);
                    operaterValue = 2f;
                }

                updateSlider(MotorSettingsFragment.this, R.id.include_slider_motor_start_speed, getMotorStartSpeedView(MotorSettingsFragment.this), operaterValue, true, false);

                byte[] msgBytes = {(byte) (int) operaterValue, (byte) (int) (float) (int) SettingsStore.scooter().startSpeedOption().e()};
                postCommand(MotorSettingsFragment.this, (byte) (profileOffsetOf(MotorSettingsFragment.this) + 19), msgBytes);
                applyProfileDefaults(MotorSettingsFragment.this, (Integer) SettingsStore.scooter().activeProfile().e());

            }
        });

        ((Switch) motorStartSpeedPage.findViewById(R.id.autohold_switch)).setOnCheckedChangeListener((view, bool) -> {
            onAutoholdChanged(view, bool);
        });

        ((Switch) motorStartSpeedPage.findViewById(R.id.autoholdBeeps_switch)).setOnCheckedChangeListener((view, bool) -> {
            onAutoholdBeepsChanged(view, bool);
        });

        ((Switch) motorStartSpeedPage.findViewById(R.id.negStartSpeed_switch)).setOnCheckedChangeListener((view, bool) -> {
            onNegativeStartSpeedChanged(view, bool);
        });
    }

    private void setupProfileSection() {
        ConstraintLayout profileSelect = (ConstraintLayout) rootView.findViewById(R.id.profile_dialog);
        TextView profileTextView = (TextView) profileSelect.findViewById(R.id.confirmation_dialog_textView);
        int profileIndex = SettingsStore.scooter().activeProfile().e() != null ? (int) SettingsStore.scooter().activeProfile().e() - 1 : 0;
        profileTextView.setText(getProfileNames(false)[profileIndex]);

        profileSelect.setOnClickListener((view) -> {
            showEditProfileList(profileTextView, "Select profile", view);
        });

        ((Button) rootView.findViewById(R.id.manage_profile)).setOnClickListener((view) -> {
            onManageProfileClicked(view);
        });

        ((Button) rootView.findViewById(R.id.reset_shfw)).setOnClickListener((view) -> {
            onResetShfwClicked(view);
        });

        TextView profileHeader = (TextView) rootView.findViewById(R.id.profileHeader);
        String title = S(R.string.infoTitle_profiles);
        Spanned body = Html.fromHtml(S(R.string.info_profiles));
        profileHeader.setOnClickListener((view) -> {
            showProfilesInfo(title, body, view);
        });
    }

    private void setupProfileTriggers() {
        profileTriggersPage = inflateCard((CardView) rootView.findViewById(R.id.card_profile_utilities), "Profile triggers", "Link triggers to profiles", R.layout.include_content_global_profile_utilities);

        deviceSettings.setListener((sequence) -> {
            onCustomSequenceChanged(sequence);
        });

        ((Button) profileTriggersPage.findViewById(R.id.configure_custom_sequence)).setOnClickListener((view) -> {
            showCustomSequenceDialog(view);
        });

        ConstraintLayout activeProfileSelect = (ConstraintLayout) profileTriggersPage.findViewById(R.id.active_profile);
        TextView activeProfileTextView = (TextView) activeProfileSelect.findViewById(R.id.confirmation_dialog_textView);
        activeProfileTextView.setText(getProfileNames(false)[0]);
        activeProfileSelect.setOnClickListener((view) -> {
            showActiveProfileList(activeProfileTextView, "Select active profile", view);
        });

        ConstraintLayout bootProfileSelect = (ConstraintLayout) profileTriggersPage.findViewById(R.id.boot_profile);
        TextView bootProfileTextView = (TextView) bootProfileSelect.findViewById(R.id.confirmation_dialog_textView);
        bootProfileTextView.setText(getProfileNames(true)[0]);
        bootProfileSelect.setOnClickListener((view) -> {
            showBootProfileList(bootProfileTextView, "Select boot profile", view);
        });

        ConstraintLayout bootBrakeSelect = (ConstraintLayout) profileTriggersPage.findViewById(R.id.boot_brake_profile);
        TextView bootBrakeTextView = (TextView) bootBrakeSelect.findViewById(R.id.confirmation_dialog_textView);
        bootBrakeTextView.setText(getProfileNames(true)[0]);
        bootBrakeSelect.setOnClickListener((view) -> {
            showBrakeProfileList(bootBrakeTextView, "Select boot+brake profile", view);
        });

        ConstraintLayout bootThrottleSelect = (ConstraintLayout) profileTriggersPage.findViewById(R.id.boot_throttle_profile);
        TextView bootThrottleTextView = (TextView) bootThrottleSelect.findViewById(R.id.confirmation_dialog_textView);
        bootThrottleTextView.setText(getProfileNames(true)[0]);
        bootThrottleSelect.setOnClickListener((view) -> {
            showThrottleProfileList(bootThrottleTextView, "Select boot+throttle profile", view);
        });

        ConstraintLayout bootThrottleBrakeSelect = (ConstraintLayout) profileTriggersPage.findViewById(R.id.boot_throttle_brake_profile);
        TextView bootThrottleBrakeTextView = (TextView) bootThrottleBrakeSelect.findViewById(R.id.confirmation_dialog_textView);
        bootThrottleBrakeTextView.setText(getProfileNames(true)[0]);
        bootThrottleBrakeSelect.setOnClickListener((view) -> {
            showThrottleBrakeProfileList(bootThrottleBrakeTextView, "Select boot+brake+throttle profile", view);
        });

        ConstraintLayout brakeButtonSelect = (ConstraintLayout) profileTriggersPage.findViewById(R.id.brake_main_btn_profile);
        TextView brakeButtonTextView = (TextView) brakeButtonSelect.findViewById(R.id.confirmation_dialog_textView);
        brakeButtonTextView.setText(getProfileNames(true)[0]);
        brakeButtonSelect.setOnClickListener((view) -> {
            showBrakeBtnProfileList(brakeButtonTextView, "Select brake+main button press profile", view);
        });

        ConstraintLayout brakeDoubleButtonSelect = (ConstraintLayout) profileTriggersPage.findViewById(R.id.brake_main_double_btn_profile);
        TextView brakeDoubleButtonTextView = (TextView) brakeDoubleButtonSelect.findViewById(R.id.confirmation_dialog_textView);
        brakeDoubleButtonTextView.setText(getProfileNames(true)[0]);
        brakeDoubleButtonSelect.setOnClickListener((view) -> {
            showBrakeDoubleBtnProfileList(brakeDoubleButtonTextView, "Select brake+main button double press profile", view);
        });

        ConstraintLayout brakeThrottleSelect = (ConstraintLayout) profileTriggersPage.findViewById(R.id.brake_throttle_profile);
        TextView brakeThrottleTextView = (TextView) brakeThrottleSelect.findViewById(R.id.confirmation_dialog_textView);
        brakeThrottleTextView.setText(getProfileNames(true)[0]);
        brakeThrottleSelect.setOnClickListener((view) -> {
            showBrakeThrottleProfileList(brakeThrottleTextView, "Select brake+throttle press profile", view);
        });

        TextView triggersHeader = (TextView) rootView.findViewById(R.id.activeProfileTitle);
        String title = S(R.string.infoTitle_profileTriggers);
        Spanned body = Html.fromHtml(S(R.string.info_profileTriggers));
        triggersHeader.setOnClickListener((view) -> {
            showProfileTriggersInfo(title, body, view);
        });
    }

    private void onBrakeInfoClicked(String title, Spanned body, View view) {
        showInfoDialog(title, body);
    }

    private void onModeBit3Changed(CompoundButton view, boolean bool) {
        if (!view.isPressed()) return;  // if toggled on its own
        int profileByte = (int) SettingsStore.scooter().modeConfig().e();
        int newModeConfig = bool ? BitUtils.setBit(profileByte, 3) : BitUtils.clearBit(profileByte, 3);
        sendCommand((byte) (21 + getProfileOffset()), BitUtils.toBytes(newModeConfig));
        int activeProfileNo = (int) SettingsStore.scooter().activeProfile().e();
        sendProfileDefaults(activeProfileNo);
    }

    private void onModeBit4Changed(CompoundButton view, boolean bool) {
        if (!view.isPressed()) return;  // if toggled on its own
        int profileByte = (int) SettingsStore.scooter().modeConfig().e();
        int newModeConfig = bool ? BitUtils.setBit(profileByte, 4) : BitUtils.clearBit(profileByte, 4);
        sendCommand((byte) (21 + getProfileOffset()), BitUtils.toBytes(newModeConfig));
        int activeProfileNo = (int) SettingsStore.scooter().activeProfile().e();
        sendProfileDefaults(activeProfileNo);
    }

    private void onModeBit2Changed(CompoundButton view, boolean bool) {
        if (!view.isPressed()) return;  // if toggled on its own
        int profileByte = (int) SettingsStore.scooter().modeConfig().e();
        int newModeConfig = bool ? BitUtils.setBit(profileByte, 2) : BitUtils.clearBit(profileByte, 2);
        sendCommand((byte) (21 + getProfileOffset()), BitUtils.toBytes(newModeConfig));
        int activeProfileNo = (int) SettingsStore.scooter().activeProfile().e();
        sendProfileDefaults(activeProfileNo);
    }

    private void onLimitTypeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radioButton_power) {
            speedLimitPane.setVisibility(View.GONE);
            powerLimitPane.setVisibility(View.VISIBLE);
        }
        boolean speedBased = checkedId == R.id.radioButton_speed;
        if (speedBased) {
            speedLimitPane.setVisibility(View.VISIBLE);
            powerLimitPane.setVisibility(View.GONE);
        }
        speedLimitPane.setVisibility(speedBased ? View.VISIBLE : View.GONE);
        powerLimitPane.setVisibility(checkedId == R.id.radioButton_power ? View.VISIBLE : View.GONE);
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
        int profileByte = (int) SettingsStore.scooter().modeConfig().e();
        int newModeConfig = speedBased ? BitUtils.setBit(profileByte, modeBit) : BitUtils.clearBit(profileByte, modeBit);
        sendCommand((byte) (21 + getProfileOffset()), BitUtils.toBytes(newModeConfig));
        int activeProfileNo = (int) SettingsStore.scooter().activeProfile().e();
        sendProfileDefaults(activeProfileNo);
    }

    private void onSettingsInfoClicked(String title, Spanned body, View view) {
        showInfoDialog(title, body);
    }

    private void resetProfile() {
        AlertDialogBuilder builder = new AlertDialogBuilder(q());

        builder.setTitle("Reset profile");
        builder.setMessage(Html.fromHtml("Are you sure you want to reset the profile named <b>" + getProfileNames(false)[(int) SettingsStore.scooter().activeProfile().e() - 1] + " </b>?" + "<br /><br />" + "<b>This cannot be undone. All data in the profile will be lost, forever. Do not perform this operation while driving.</b>"));
        builder.setNegativeButton("", (dialog, id) -> dismissDialog(dialog, id));
        builder.setPositiveButton("Yes", (dialog, id) -> onResetProfileConfirmed(dialog, id));
        builder.setBackground(M().getDrawable(R.drawable.alert_dialog_bg));
        builder.create();
        builder.show();
    }

    // Forwards profile updates to onProfileOperationDone
    public static void dispatchProfileOperation(MotorSettingsFragment fragment, Integer value) {
        fragment.onProfileOperationDone(value);
    }

    // Forwards motor updates to refreshAllViews
    public static void dispatchRefresh(MotorSettingsFragment fragment, Boolean value) {
        fragment.refreshAllViews(value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scooter_config, container, false);

        messenger = new BitUtils(i(), q());
        messenger.showProgress("Please wait", "Reading SHFW data in progress..", false);
        dataLoaded = true;

        scooterModel = SettingsStore.session().getDevice();
        commandSender = new ProfileList(i(), scooterModel);
        deviceSettings = new CustomSequenceDialog(q(), i());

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
        setupSpeedControlViews();
        setupBmsEmuCard();

        Switch expertToggle = rootView.findViewById(R.id.expert_mode);
        expertToggle.setChecked(((ScooterActivity) i()).isExpertMode());
        updateExpertVisibility();

        emuObserver = setting -> {
            dispatchProfileOperation(this, (Integer) setting);
        };

        bmsConfigObserver = active -> {
            dispatchBmsConfigUpdate(this, (Boolean) active);
        };

        escObserver = ready -> {
            dispatchEscUpdate(this, (Boolean) ready);
        };

        curveObserver = ccSpeed -> {
            dispatchCurveUpdate(this, (Float) ccSpeed);
        };

        batteryObserver = available -> {
            dispatchBatteryUpdate(this, (Boolean) available);
        };

        motorObserver = value -> {
            dispatchRefresh(this, (Boolean) value);
        };

        expertToggle.setOnCheckedChangeListener((button, checked) -> {
            onResetToggled(button, checked);
        });

        observeSettings();
        sendShfwRead(new PacketBuilder().toBytes());
        sendShfwRead(new SaveProfileRequest().toBytes());
        sendShfwRead(new ShfwConfigRequest().toBytes());
        sendShfwRead(new ShfwStateRequest().toBytes());
        sendRegularRead(new ReadSigmaCommand().toBytes());
        return rootView;
    }

    @Override
    public void H0() {
        super.H0();
        unobserveSettings();
    }

    @Override
    public void M0() {
        super.M0();

        observeSettings();

    }

    @Override
    public void P0() {
        super.P0();
        unobserveSettings();
    }

    private enum ActionType {
        LEVER_MODE, ACTIVE_PROFILE, EDIT_PROFILE, BOOT_PROFILE, BRAKE_PROFILE, THROTTLE_PROFILE, THROTTLE_BRAKE_PROFILE, BRAKE_BTN_PROFILE, BRAKE_DOUBLE_BTN_PROFILE, BRAKE_THROTTLE_PROFILE, CC_TYPE, CC_BEEP, CC_BEEP_OFF, INIT_MODE, INIT_BEEP, BRAKE_LIGHT_MODE, MAIN_DASH_DATA, IDLE_DASH_DATA, ALT_DASH_DATA, BATTERY_BAR_DATA, EMU_CONFIG
    }

}
