package app.settings;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import com.google.android.material.slider.Slider;
import com.jjoe64.graphview.GraphView;
import java.util.Arrays;
import java.util.List;

import connection.ConnectionManager;
import device.DeviceInfo;
import dialog.DialogBuilder;
import graph.DataPoint;
import graph.LineGraphSeries;
import protocol.Packet;
import requests.PacketBuilder;
import requests.SaveProfileRequest;
import store.SettingsStore;
import util.BitUtils;

public class MotorSettingsFragment extends Fragment {

    private DeviceInfo scooterModel;
    private BitUtils messenger;
    private View powerPane;
    private View limitPane;
    private View overmodulationPage;
    private View adcView;
    private View curvePage;
    private View accelPage;
    /**
     * Starts raised. A lever-mode change raises it while redrawing curves and lowers it
     * afterwards.
     */
    private boolean ignoreProfileUpdates = true;

    /**
     * The index in this array is sent as the emulation setting, so "No emulation" must stay at 0;
     * "12S" at index 3 sends 3.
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
     * Must be "Sports", "Eco" or "Drive", because refreshCurve and writeCurve do nothing for any
     * other value. The lever-mode picker stores the picked label here.
     */
    private String currentLeverMode = "Sports";

    /**
     * Position in this list is the value sent for the battery bar, found by indexOf on the picked
     * label, so the order must stay as the device expects. A label not in the list gives -1, which
     * the byte cast turns into 0xFF.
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
     * Text of the last option picked in any option dialog.
     */
    String pendingValue = "";
    /**
     * Index 0 to 3 into the four throttle curve points, shown one-based as "Selected: 1/4".
     */
    int selectedCurvePoint = 0;
    /**
     * Kept within 0 to 3 by the previous and next brake point buttons.
     */
    int selectedBrakePoint = 0;

    /**
     * Tells onOptionSelected which register a picked option is written to.
     */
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
        EMU_CONFIG,
    }

    /**
     * Redraws the throttle curve and power-pane controls for currentLeverMode from the store.
     * Curve points are shown divided by 1000.
     */
    private void refreshCurve() {
        // The empty-curve check always looks at the Sports curve, whichever mode is selected. The
        // alert comes back on every refresh while that curve stays empty.
        if (isCurveEmpty((int[]) SettingsStore.getProfileSettings().sportsThrottleCurve().getValue())) {
            messenger.showAlert("Warning",
                    Html.fromHtml("The currently edited profile lacks a throttle curve for the Sports (S) mode.<br /><br /><b>This could be the reason your scooter isn't accelerating.</b><br /><br />If this is intended behaviour, you can ignore this message. If not, head over to the \"Throttle and brake\" section and configure a curve."),
                    true);
        }
        boolean speedBased;
        LiveData curveData;
        int speedLimit;
        float currentRaising;
        switch (currentLeverMode) {
            case "Sports":
                speedLimit = (Integer) SettingsStore.getProfileSettings().sportsSpeedLimit().getValue();
                speedBased = (Boolean) SettingsStore.getProfileSettings().sportsSpeedBased().getValue();
                currentRaising = (Float) SettingsStore.getProfileSettings().sportsCurrentRaising().getValue();
                curveData = SettingsStore.getProfileSettings().sportsThrottleCurve();
                break;
            case "Eco":
                speedLimit = (Integer) SettingsStore.getProfileSettings().ecoSpeedLimit().getValue();
                speedBased = (Boolean) SettingsStore.getProfileSettings().ecoSpeedBased().getValue();
                currentRaising = (Float) SettingsStore.getProfileSettings().ecoCurrentRaising().getValue();
                curveData = SettingsStore.getProfileSettings().ecoThrottleCurve();
                break;
            case "Drive":
                speedLimit = (Integer) SettingsStore.getProfileSettings().driveSpeedLimit().getValue();
                speedBased = (Boolean) SettingsStore.getProfileSettings().driveSpeedBased().getValue();
                currentRaising = (Float) SettingsStore.getProfileSettings().driveCurrentRaising().getValue();
                curveData = SettingsStore.getProfileSettings().driveThrottleCurve();
                break;
            // An unknown mode stops here, after the warning but before any view is touched.
            default:
                return;
        }
        // The curve must hold at least four entries, since index 3 and selectedCurvePoint (0 to 3)
        // read from it.
        int[] curve = (int[]) curveData.getValue();
        CompoundButton speedButton = (RadioButton) powerPane.findViewById(sh.cfw.utility.R.id.radioButton_speed);
        CompoundButton powerButton = (RadioButton) powerPane.findViewById(sh.cfw.utility.R.id.radioButton_power);
        if (speedBased) {
            speedButton.setChecked(true);
        } else {
            powerButton.setChecked(true);
        }
        prepareSliders();
        setSliderValue(sh.cfw.utility.R.id.include_slider_speed_limit, powerPane, speedLimit, true, false);
        // The last curve point also sets the speed-based power limit slider. The division is
        // integer, so 45500 shows as 45.
        setSliderValue(sh.cfw.utility.R.id.include_slider_speed_based_power_limit, accelPage, curve[3] / 1000, false, false);
        setSliderValue(sh.cfw.utility.R.id.include_slider_speed_based_current_raising, accelPage, currentRaising, true, false);
        setSliderValue(sh.cfw.utility.R.id.include_slider_accBoost, powerPane,
                ((Integer) SettingsStore.getProfileSettings().accelerationBoost().getValue()).intValue(), true, false);
        ((TextView) curvePage.findViewById(sh.cfw.utility.R.id.selected_p)).setText("Selected: " + (selectedCurvePoint + 1) + "/4");
        ((EditText) curvePage.findViewById(sh.cfw.utility.R.id.value_p)).setText(String.valueOf(curve[selectedCurvePoint]));
        // The graph starts at the origin and plots the four points at x = 1 to 4. Each division by
        // 1000 is integer before widening to double, so 1999 plots as 1.0.
        LineGraphSeries series = new LineGraphSeries(new DataPoint[]{new DataPoint(0.0, 0.0),
                new DataPoint(1.0, curve[0] / 1000), new DataPoint(2.0, curve[1] / 1000),
                new DataPoint(3.0, curve[2] / 1000), new DataPoint(4.0, curve[3] / 1000)});
        series.u(true);
        series.t(20.0F);
        GraphView graph = (GraphView) i().findViewById(sh.cfw.utility.R.id.curve);
        graph.getViewport().E(false);
        graph.getViewport().F(false);
        graph.getViewport().G(true);
        graph.getViewport().C(0.0);
        graph.getViewport().A(4.0);
        graph.getViewport().H(true);
        graph.getViewport().D(0.0);
        graph.getViewport().B(100.0);
        graph.h();
        graph.a(series);
        graph.getGridLabelRenderer().N(-16777216);
        View speedRadio = (RadioButton) powerPane.findViewById(sh.cfw.utility.R.id.radioButton_speed);
        // Speed based mode needs a speed limit to work with
        if (speedLimit < 1) {
            speedRadio.setEnabled(false);
        } else {
            speedRadio.setEnabled(true);
        }
    }

    static View getLimitPane(MotorSettingsFragment fragment) {
        return fragment.limitPane;
    }

    /**
     * Unboxes modelId directly, so a null store value throws NullPointerException.
     */
    private boolean isSpecialModel() {
        int model = (Integer) SettingsStore.getDeviceSettings().modelId().getValue();
        return model == 74 || model == 75 || model == 555;
    }

    private void onFlag14Changed(CompoundButton button, boolean isChecked) {
        // Read-modify-write: the other bits come from the stored controlFlags, so that value must
        // match the device or those bits are written back stale. Bit 14 is written to profile
        // offset + 21, then the edited profile is reloaded.
        int currentFlags = (Integer) SettingsStore.getProfileSettings().controlFlags().getValue();
        int newValue = isChecked ? BitUtils.setBit(currentFlags, 14) : BitUtils.clearBit(currentFlags, 14);
        sendCommand((byte) (getProfileOffset() + 21), BitUtils.toBytes(newValue));
        sendProfileDefaults((Integer) SettingsStore.getProfileSettings().editingProfile().getValue());
    }

    /**
     * Same read-modify-write on bit 1 of featureFlags, written to profile offset + 33.
     */
    private void onFlag1Changed(CompoundButton button, boolean isChecked) {
        int currentFlags = (Integer) SettingsStore.getProfileSettings().featureFlags().getValue();
        int newValue = isChecked ? BitUtils.setBit(currentFlags, 1) : BitUtils.clearBit(currentFlags, 1);
        sendCommand((byte) (getProfileOffset() + 33), BitUtils.toBytes(newValue));
        sendProfileDefaults((Integer) SettingsStore.getProfileSettings().editingProfile().getValue());
    }

    /**
     * Every write uses the same packet header; only the register and payload vary. Callers add a
     * byte profile offset to an int and cast back to byte, which wraps modulo 256: an offset of
     * 0x70 plus 33 gives 145, sent as 0x91.
     */
    private void sendCommand(byte register, byte[] data) {
        ConnectionManager.getInstance().send(new Packet((byte) 62, (byte) 32, register, data,
                Packet.Operation.WriteRegister, Packet.Target.SHFW));
    }

    static View getAdcView(MotorSettingsFragment fragment) {
        return fragment.adcView;
    }

    /**
     * Packs the four points of the current lever mode into 8 bytes and writes them from one start
     * address. Only the first two bytes of each BitUtils.toBytes result are kept, so each point
     * must fit in those two bytes.
     */
    private void writeCurve(View view, boolean enabled, DialogInterface dialog, int which) {
        int[] curve = computeCurveValues(view);
        final byte[] data = new byte[8];
        // Each of the four curve points takes two bytes
        System.arraycopy(BitUtils.toBytes(curve[0]), 0, data, 0, 2);
        System.arraycopy(BitUtils.toBytes(curve[1]), 0, data, 2, 2);
        System.arraycopy(BitUtils.toBytes(curve[2]), 0, data, 4, 2);
        System.arraycopy(BitUtils.toBytes(curve[3]), 0, data, 6, 2);
        // Start offsets per mode are Eco 0x00, Drive 0x04 and Sports 0x08. An unknown mode returns
        // before anything is sent, even when enabled is false.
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
        // When enabled is false the curve goes to offset 0x0C, whatever the lever mode.
        if (!enabled) {
            startAddress = 0x0C;
        }

        sendCommand((byte) (getProfileOffset() + startAddress), data);

        sendProfileDefaults((Integer) SettingsStore.getProfileSettings().editingProfile().getValue());
    }

    /**
     * Same as the bit 14 handler, for bit 15 of controlFlags at offset + 21.
     */
    private void onFlag15Changed(CompoundButton button, boolean isChecked) {
        int currentFlags = (Integer) SettingsStore.getProfileSettings().controlFlags().getValue();
        int newValue = isChecked ? BitUtils.setBit(currentFlags, 15) : BitUtils.clearBit(currentFlags, 15);
        sendCommand((byte) (getProfileOffset() + 21), BitUtils.toBytes(newValue));
        sendProfileDefaults((Integer) SettingsStore.getProfileSettings().editingProfile().getValue());
    }

    /**
     * Bit 2 of featureFlags at offset + 33.
     */
    private void onFlag2Changed(CompoundButton button, boolean isChecked) {
        int currentFlags = (Integer) SettingsStore.getProfileSettings().featureFlags().getValue();
        int newValue = isChecked ? BitUtils.setBit(currentFlags, 2) : BitUtils.clearBit(currentFlags, 2);
        sendCommand((byte) (getProfileOffset() + 33), BitUtils.toBytes(newValue));
        sendProfileDefaults((Integer) SettingsStore.getProfileSettings().editingProfile().getValue());
    }

    static View getAccelPage(MotorSettingsFragment fragment) {
        return fragment.accelPage;
    }

    private static void ignoreCurveClick(DialogInterface dialog, int which) {}

    /**
     * Bit 0 of featureFlags at offset + 33.
     */
    private void onFlag0Changed(CompoundButton button, boolean isChecked) {
        int currentFlags = (Integer) SettingsStore.getProfileSettings().featureFlags().getValue();
        int newValue = isChecked ? BitUtils.setBit(currentFlags, 0) : BitUtils.clearBit(currentFlags, 0);
        sendCommand((byte) (getProfileOffset() + 33), BitUtils.toBytes(newValue));
        sendProfileDefaults((Integer) SettingsStore.getProfileSettings().editingProfile().getValue());
    }

    /**
     * Bit 3 of featureFlags at offset + 33.
     */
    private void onFlag3Changed(CompoundButton button, boolean isChecked) {
        int currentFlags = (Integer) SettingsStore.getProfileSettings().featureFlags().getValue();
        int newValue = isChecked ? BitUtils.setBit(currentFlags, 3) : BitUtils.clearBit(currentFlags, 3);
        sendCommand((byte) (getProfileOffset() + 33), BitUtils.toBytes(newValue));
        sendProfileDefaults((Integer) SettingsStore.getProfileSettings().editingProfile().getValue());
    }

    static View getOvermodulationPage(MotorSettingsFragment fragment) {
        return fragment.overmodulationPage;
    }

    /**
     * Toggles the details between GONE and VISIBLE. INVISIBLE counts as shown and goes to GONE.
     * The arrow points up while the section is expanded.
     */
    private static void toggleLayout(ConstraintLayout details, Button collapseButton, View view) {
        int icon;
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
        showProfilePicker(label, profileNames(false), title, ActionType.EDIT_PROFILE);
    }

    /**
     * Bit 5 of featureFlags at offset + 33.
     */
    private void onFlag5Changed(CompoundButton button, boolean isChecked) {
        int currentFlags = (Integer) SettingsStore.getProfileSettings().featureFlags().getValue();
        int newValue = isChecked ? BitUtils.setBit(currentFlags, 5) : BitUtils.clearBit(currentFlags, 5);
        sendCommand((byte) (getProfileOffset() + 33), BitUtils.toBytes(newValue));
        sendProfileDefaults((Integer) SettingsStore.getProfileSettings().editingProfile().getValue());
    }

    public static void forwardSettingsUiRefresh(MotorSettingsFragment fragment, Boolean value) {
        fragment.refreshSettingsUi(value);
    }

    static View getPowerPane(MotorSettingsFragment fragment) {
        return fragment.powerPane;
    }

    /**
     * Same toggle as toggleLayout.
     */
    private static void toggleLayoutButton(ConstraintLayout details, Button collapseButton, View view) {
        int icon;
        if (details.getVisibility() == View.GONE) {
            details.setVisibility(View.VISIBLE);
            icon = sh.cfw.utility.R.drawable.ic_keyboard_arrow_up_black_24dp;
        } else {
            details.setVisibility(View.GONE);
            icon = sh.cfw.utility.R.drawable.ic_keyboard_arrow_down_black_24dp;
        }
        collapseButton.setBackgroundResource(icon);
    }

    private static void dismissManageDialog(DialogInterface dialog) {
        dialog.dismiss();
    }

    private void onSelectModeInfoClick(View view) {
        showInfo(getString(sh.cfw.utility.R.string.infoTitle_selectMode),
                Html.fromHtml(getString(sh.cfw.utility.R.string.info_selectMode)));
    }

    static BitUtils getMessenger(MotorSettingsFragment fragment) {
        return fragment.messenger;
    }

    private static void dismissOptionDialog(DialogInterface dialog) {
        dialog.dismiss();
    }

    /**
     * The dismiss is posted 400 ms ahead, before the chosen action runs. Choices are matched by
     * label, so these strings must match the options in showManageProfileDialog; anything else
     * does nothing.
     */
    private void onManageProfileChoice(Handler actionHandler, String[] options, DialogInterface dialog, int which) {
        actionHandler.postDelayed(() -> dismissManageDialog(dialog), 400L);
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

    /**
     * The format string takes the model name and then the two limits, in that order.
     */
    private void onThrottleModeInfoClick(int firstLimit, int secondLimit, View view) {
        showInfo(getString(sh.cfw.utility.R.string.infoTitle_powerSpeed_throttleMode),
                Html.fromHtml(String.format(getString(sh.cfw.utility.R.string.info_powerSpeed_throttleMode),
                scooterModel.getModelName(), Integer.valueOf(firstLimit), Integer.valueOf(secondLimit)) + "<br /><br />"
                + getString(sh.cfw.utility.R.string.sh_responsibility)));
    }

    public static void forwardLoadedState(MotorSettingsFragment fragment, Boolean value) {
        fragment.applyLoadedState(value);
    }

    static String getCurrentLeverMode(MotorSettingsFragment fragment) {
        return fragment.currentLeverMode;
    }

    /**
     * Handles a pick from any option dialog. The label and pendingValue are set first because the
     * dash and battery-bar cases look up the pick by its text. The dialog closes 400 ms later.
     */
    private void onOptionSelected(String[] options, TextView label, Handler handler, ActionType actionType,
                                  DialogInterface dialog, int which) {
        label.setText(pendingValue = options[which]);
        handler.postDelayed(() -> dismissOptionDialog(dialog), 400L);
        switch (actionType) {
            case LEVER_MODE:
                // Lever mode is local only and nothing is sent. ignoreProfileUpdates is raised
                // while both curves are redrawn, then lowered.
                currentLeverMode = pendingValue;
                ignoreProfileUpdates = true;
                refreshCurve();
                refreshBrakeCurve();
                ignoreProfileUpdates = false;
                return;
            case ACTIVE_PROFILE:
                // The active and edit profile pickers list profileNames(false) and send the index
                // plus one, so the first entry writes 1. The boot, brake and throttle pickers
                // below list profileNames(true) and send the index unchanged.
                sendCommand((byte) 0xB2, BitUtils.toBytes(which + 1));
                writeBytes(new SaveProfileRequest().build());
                return;
            case EDIT_PROFILE:
                sendProfileDefaults(which + 1);
                return;
            case BOOT_PROFILE:
                // These registers are absolute, not shifted by the profile offset. Each write is
                // followed by a SaveProfileRequest instead of a profile reload.
                sendCommand((byte) 0xB3, BitUtils.toBytes(which));
                writeBytes(new SaveProfileRequest().build());
                return;
            case BRAKE_PROFILE:
                sendCommand((byte) 0xB4, BitUtils.toBytes(which));
                writeBytes(new SaveProfileRequest().build());
                return;
            case THROTTLE_PROFILE:
                sendCommand((byte) 0xB5, BitUtils.toBytes(which));
                writeBytes(new SaveProfileRequest().build());
                return;
            case THROTTLE_BRAKE_PROFILE:
                sendCommand((byte) 0xB6, BitUtils.toBytes(which));
                writeBytes(new SaveProfileRequest().build());
                return;
            case BRAKE_BTN_PROFILE:
                sendCommand((byte) 0xB7, BitUtils.toBytes(which));
                writeBytes(new SaveProfileRequest().build());
                return;
            case BRAKE_DOUBLE_BTN_PROFILE:
                sendCommand((byte) 0xB8, BitUtils.toBytes(which));
                writeBytes(new SaveProfileRequest().build());
                return;
            case BRAKE_THROTTLE_PROFILE:
                sendCommand((byte) 0xB9, BitUtils.toBytes(which));
                writeBytes(new SaveProfileRequest().build());
                return;
            case CC_TYPE: {
                // Each per-profile register here carries two one-byte settings, so the byte not
                // being changed is read back from the store and written again unchanged. CC_TYPE
                // sends [picked index, ccBeep] and CC_BEEP sends [ccType, picked index], both to
                // offset 0x18. A store value that differs from the device overwrites the other
                // setting.
                byte[] ccBytes = {(byte) which,
                        (byte) ((Integer) SettingsStore.getProfileSettings().ccBeep().getValue()).intValue()};
                sendCommand((byte) (getProfileOffset() + 0x18), ccBytes);
                break;
            }
            case CC_BEEP: {
                byte[] ccBeepBytes = {(byte) ((Integer) SettingsStore.getProfileSettings().ccType().getValue()).intValue(),
                        (byte) which};
                sendCommand((byte) (getProfileOffset() + 0x18), ccBeepBytes);
                break;
            }
            // Offset 0x19 keeps ccSecondSetting in its first byte and the pick in its second.
            case CC_BEEP_OFF: {
                byte[] ccBeepOffBytes = {(byte) ((Integer) SettingsStore.getProfileSettings().ccSecondSetting().getValue()).intValue(),
                        (byte) which};
                sendCommand((byte) (getProfileOffset() + 0x19), ccBeepOffBytes);
                break;
            }
            case INIT_MODE: {
                // Offset 0x1A holds [initMode, initBeep]; INIT_BEEP below writes the same pair.
                byte[] initModeBytes = {(byte) which,
                        (byte) ((Integer) SettingsStore.getProfileSettings().initBeep().getValue()).intValue()};
                sendCommand((byte) (getProfileOffset() + 0x1A), initModeBytes);
                break;
            }
            case INIT_BEEP: {
                byte[] initBeepBytes = {(byte) ((Integer) SettingsStore.getProfileSettings().initMode().getValue()).intValue(),
                        (byte) which};
                sendCommand((byte) (getProfileOffset() + 0x1A), initBeepBytes);
                break;
            }
            case BRAKE_LIGHT_MODE: {
                // Offset 0x14 holds [brakeLightPairedSetting, brake light mode].
                byte[] brakeLightBytes = {(byte) ((Integer) SettingsStore.getProfileSettings().brakeLightPairedSetting().getValue()).intValue(),
                        (byte) which};
                sendCommand((byte) (getProfileOffset() + 0x14), brakeLightBytes);
                break;
            }
            case MAIN_DASH_DATA: {
                // Main and idle dash data share offset 0x16 as [idle, main]. The index is the
                // picked label's position in dataSourceNames.
                byte[] mainDashBytes = {(byte) ((Integer) SettingsStore.getProfileSettings().idleDashData().getValue()).intValue(),
                        (byte) dataSourceNames.indexOf(pendingValue)};
                sendCommand((byte) (getProfileOffset() + 0x16), mainDashBytes);
                break;
            }
            case IDLE_DASH_DATA: {
                byte[] idleDashBytes = {(byte) dataSourceNames.indexOf(pendingValue),
                        (byte) ((Integer) SettingsStore.getProfileSettings().mainDashData().getValue()).intValue()};
                sendCommand((byte) (getProfileOffset() + 0x16), idleDashBytes);
                break;
            }
            case ALT_DASH_DATA: {
                // Alt dash and battery bar share offset 0x17 as [alt, battery bar].
                byte[] altDashBytes = {(byte) dataSourceNames.indexOf(pendingValue),
                        (byte) ((Integer) SettingsStore.getProfileSettings().batteryBarData().getValue()).intValue()};
                sendCommand((byte) (getProfileOffset() + 0x17), altDashBytes);
                break;
            }
            case BATTERY_BAR_DATA: {
                byte[] batteryBarBytes = {(byte) ((Integer) SettingsStore.getProfileSettings().altDashData().getValue()).intValue(),
                        (byte) batteryBarNames.indexOf(pendingValue)};
                sendCommand((byte) (getProfileOffset() + 0x17), batteryBarBytes);
                break;
            }
            case EMU_CONFIG:
                // Absolute register 0xFA takes the position in emuNames, 0 for no emulation. It is
                // followed by a PacketBuilder request, not a profile reload.
                sendCommand((byte) 0xFA, BitUtils.toBytes(which));
                writeBytes(new PacketBuilder().build());
                return;
            default:
                return;
        }
        // Reached only by the per-profile cases that break. It reloads the edited profile after
        // the write.
        sendProfileDefaults((Integer) SettingsStore.getProfileSettings().editingProfile().getValue());
    }

    private static void ignoreManageCancel(DialogInterface dialog, int which) {}

    private void onPowerLimitInfoClick(int firstLimit, int secondLimit, View view) {
        showInfo(getString(sh.cfw.utility.R.string.infoTitle_powerLimit),
                Html.fromHtml(String.format(getString(sh.cfw.utility.R.string.info_powerLimit), scooterModel.getModelName(),
                Integer.valueOf(firstLimit), Integer.valueOf(secondLimit)) + "<br /><br />"
                + getString(sh.cfw.utility.R.string.sh_responsibility)));
    }

    static void callRefreshViews(MotorSettingsFragment fragment) {
        fragment.refreshViews();
    }

    private static void ignorePickerClick(DialogInterface dialog, int which) {}

    /**
     * Handler() binds to the calling thread's Looper and is used only to delay the list dialog's
     * dismissal.
     */
    private void showManageProfileDialog(View view) {
        DialogBuilder builder = new DialogBuilder(q());
        Handler actionHandler = new Handler();
        builder.setTitle("Manage profile");
        String[] options = {"Rename", "Copy into", "Reset"};
        builder.setItems(options, (dialog, which) -> onManageProfileChoice(actionHandler, options, dialog, which));
        builder.setNegativeButton("Cancel", (dialog, which) -> ignoreManageCancel(dialog, which));
        builder.setBackground(getResources().getDrawable(sh.cfw.utility.R.drawable.alert_dialog_bg));
        builder.create();
        builder.show();
    }

    private void onCurrentSmoothnessInfoClick(View view) {
        showInfo(getString(sh.cfw.utility.R.string.infoTitle_currentSmoothness),
                Html.fromHtml(getString(sh.cfw.utility.R.string.info_currentSmoothness)));
    }

    static void callSendProfileDefaults(MotorSettingsFragment fragment, int profile) {
        fragment.sendProfileDefaults(profile);
    }

    private void showEmulationList(TextView label, String title, View view) {
        showProfilePicker(label, emuNames, title, ActionType.EMU_CONFIG);
    }

    private void onProfileActionClick(View view) {
        openProfileEditor();
    }

    private void onAccBoostInfoClick(View view) {
        showInfo(getString(sh.cfw.utility.R.string.infoTitle_accBoost),
                Html.fromHtml(String.format(getString(sh.cfw.utility.R.string.info_accBoost) + "<br /><br />"
                + getString(sh.cfw.utility.R.string.sh_responsibility))));
    }

    static byte callGetProfileOffset(MotorSettingsFragment fragment) {
        return fragment.getProfileOffset();
    }

    /**
     * Checks the capacity when the field loses focus. Empty input restores the stored value. Of
     * failing input, only the empty case is handled: text that is not an int makes Integer.valueOf
     * throw.
     */
    private void onEmuCapacityFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            EditText text = (EditText) view;
            String input = text.getText().toString();
            if (input.equals("")) {
                messenger.showMessage("Value cannot be empty", true);
                text.setText(String.valueOf(SettingsStore.getProfileSettings().emuBatteryCapacity().getValue()));
                return;
            }
            int capacity = Integer.valueOf(input);
            // The accepted range is 0 to 32000 inclusive. The field is rewritten with the parsed
            // number, so "0450" becomes "450", and then the value goes to absolute register 0xFC.
            if (capacity >= 0 && capacity <= 32000) {
                text.setText(String.valueOf(capacity));
                messenger.showMessage("Saving emulated battery capacity..", true);
                sendCommand((byte) 0xFC, BitUtils.toBytes(capacity));
                writeBytes(new PacketBuilder().build());
            } else {
                messenger.showMessage("Emulated battery capacity must be between 0 and 32000mAh", true);
                text.setText(String.valueOf(SettingsStore.getProfileSettings().emuBatteryCapacity().getValue()));
            }
        }
    }

    private void onSectionInfoClick(String title, Spanned text, View view) {
        showInfo(title, text);
    }

    private void onOvermodulationInfoClick(View view) {
        showInfo(getString(sh.cfw.utility.R.string.infoTitle_overmodulation),
                Html.fromHtml(String.format(getString(sh.cfw.utility.R.string.info_overmodulation))));
    }

    static Slider callFindSlider(MotorSettingsFragment fragment, View root, int sliderId) {
        return fragment.findSlider(root, sliderId);
    }

    private void onHeaderInfoClick(String title, Spanned text, View view) {
        showInfo(title, text);
    }

    private void onActiveProfileClick(TextView label, String title, View view) {
        showProfilePicker(label, profileNames(false), title, ActionType.ACTIVE_PROFILE);
    }

    private void onMainDashClick(TextView label, String title, View view) {
        showProfilePicker(label, mainDashOptions(), title, ActionType.MAIN_DASH_DATA);
    }

    static void callWriteBytes(MotorSettingsFragment fragment, byte[] data) {
        fragment.writeBytes(data);
    }

    private void onToggleOffClick(View view) {
        handleToggle(false);
    }

    private void onBootProfileClick(TextView label, String title, View view) {
        showProfilePicker(label, profileNames(true), title, ActionType.BOOT_PROFILE);
    }

    private void onAltDashClick(TextView label, String title, View view) {
        showProfilePicker(label, altDashOptions(), title, ActionType.ALT_DASH_DATA);
    }

    static void callUpdateSliderText(MotorSettingsFragment fragment, int sliderId, View root, float value,
                                     boolean enabled, boolean flag) {
        fragment.updateSliderText(sliderId, root, value, enabled, flag);
    }

    /**
     * Validates a brake curve point when focus is lost. Empty or out-of-range input redraws the
     * brake curve instead of sending, and non-numeric text makes parseInt throw.
     */
    private void onBrakePointFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            String input = ((EditText) view).getText().toString();
            if (input.isEmpty()) {
                messenger.showMessage("Value cannot be empty", true);
                refreshBrakeCurve();
                return;
            }
            int pointValue = Integer.parseInt(input);
            if (pointValue >= 0 && pointValue <= 100000) {
                // Points are sent divided by ten with integer division, so 45678 is written as
                // 4567.
                byte[] data = BitUtils.toBytes(pointValue / 10);
                // Brake curve registers start at offset 12, one register per point
                sendCommand((byte) (getProfileOffset() + 12 + selectedBrakePoint), data);
                sendProfileDefaults((Integer) SettingsStore.getProfileSettings().editingProfile().getValue());
            } else {
                messenger.showMessage("Curve point value must be between 0 and 100000", true);
                refreshBrakeCurve();
            }
        }
    }

    private void onBrakeProfileClick(TextView label, String title, View view) {
        showProfilePicker(label, profileNames(true), title, ActionType.BRAKE_PROFILE);
    }

    private void onBatteryBarClick(TextView label, String title, View view) {
        showProfilePicker(label, batteryBarOptions(), title, ActionType.BATTERY_BAR_DATA);
    }

    static void callUpdateSectionView(MotorSettingsFragment fragment, View view) {
        fragment.updateSectionView(view);
    }

    /**
     * Steps back one point, stopping at 0. The curve is redrawn only when the index changes.
     */
    private void onPreviousBrakePointClick(View view) {
        int point = selectedBrakePoint;
        if (point > 0) {
            point--;
            selectedBrakePoint = point;
            refreshBrakeCurve();
        }
    }

    private void onThrottleProfileClick(TextView label, String title, View view) {
        showProfilePicker(label, profileNames(true), title, ActionType.THROTTLE_PROFILE);
    }

    private void onIdleDashClick(TextView label, String title, View view) {
        showProfilePicker(label, idleDashOptions(), title, ActionType.IDLE_DASH_DATA);
    }

    static void callSendCommand(MotorSettingsFragment fragment, byte register, byte[] data) {
        fragment.sendCommand(register, data);
    }

    /**
     * Steps forward one point, stopping at 3, the fourth point.
     */
    private void onNextBrakePointClick(View view) {
        int point = selectedBrakePoint;
        if (point < 3) {
            point++;
            selectedBrakePoint = point;
            refreshBrakeCurve();
        }
    }
}
