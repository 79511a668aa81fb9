/*
 * Runs ScooterActivity's settings screen against a Scooter whose shfw array holds its registers.
 * Each test checks that a control writes the expected register value, or that bad input is refused
 * with a message. open starts the activity for the scooter's address and waits until the reading
 * dialog closes, so every card is filled before a test acts. close tears the activity down and is
 * also called mid-test to reopen as another model. Ui.idle and waitFor let the asynchronous writes
 * land before a register is checked. Many registers pack two values, one in the low byte and one
 * in the high byte.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.waitFor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.slider.Slider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import profiles.ProfileList;
import sh.cfw.utility.R;
import sh.cfw.utility.activities.ScooterActivity;
import standin.Scooter;
import store.SettingsStore;
import testing.Ui;

// The scooter's SHFW settings screen, hosted by ScooterActivity and connected to the stand-in scooter.
@RunWith(RobolectricTestRunner.class)
public class MotorSettingsTest {
    /**
     * Index of profile 1's first register in shfw. Profile fields are addressed as P1 plus a field
     * offset, and other profiles through Scooter.offset(n).
     */
    private static final int P1 = Scooter.offset(1);
    private Scooter scooter;
    private ActivityController<ScooterActivity> controller;
    private View root;

    @Before
    public void open() {
        open("pro");
    }

    private void open(String model) {
        open(new Scooter("AA:BB:CC:00:11:22", "Scooter", model));
    }

    // Opens the screen of this scooter, once it has read all.
    private void open(Scooter scooter) {
        // The returned scooter is kept, so the tests seed and read the same registers the screen
        // reads and writes.
        this.scooter = scooter.advertise();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScooterActivity.class)
                .putExtra("address", scooter.address).putExtra("name", scooter.name);
        controller = Robolectric.buildActivity(ScooterActivity.class, intent).setup();
        // The dialog search below runs only once the fragment is attached.
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.scooter_fragment) != null);
        Dialog reading = ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog.findViewById(android.R.id.message) != null && Ui.message(dialog).startsWith("Reading SHFW data")).reduce((first, last) -> last).get();
        // The cards hold read values only once that dialog has closed.
        waitFor(() -> !reading.isShowing());
        root = controller.get().findViewById(R.id.scooter_fragment);
    }

    @After
    public void close() {
        // Tests that reopen call this themselves first, and @After then closes the reopened
        // controller.
        controller.pause().stop().destroy();
    }

    // The text a row shows: a slider row's value, a picker row's choice.
    private String text(int row) {
        View view = root.findViewById(row);
        // Slider rows have a value view and picker rows do not, which decides which text view is
        // read.
        return ((TextView) view.findViewById(view.findViewById(R.id.value) != null ? R.id.value : R.id.confirmation_dialog_textView))
                .getText().toString();
    }

    // Moves a slider and lets go of it, as a finger does.
    @SuppressWarnings("unchecked")
    private void slide(int row, float value) throws Exception {
        Slider slider = root.findViewById(row).findViewById(R.id.slider);
        // setValue alone does not call the touch listeners, and the release is what the listeners
        // below are given.
        slider.setValue(value);
        // touchListeners is private in Slider's superclass, so it is read by reflection. Each
        // listener gets a start and then a stop, as one drag would give it.
        Field listeners = slider.getClass().getSuperclass().getDeclaredField("touchListeners");
        listeners.setAccessible(true);
        for (Slider.OnSliderTouchListener listener : (List<Slider.OnSliderTouchListener>) listeners.get(slider)) {
            listener.onStartTrackingTouch(slider);
            listener.onStopTrackingTouch(slider);
        }
        Ui.idle();
    }

    // A tap on a switch, as a finger does: the switch is pressed while it flips.
    private void tap(int id) {
        CompoundButton button = root.findViewById(id);
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
        Ui.idle();
    }

    // Opens a picker row and picks the item at position.
    private void pick(int row, int position) {
        root.findViewById(row).performClick();
        Ui.clickItem(Ui.latest(), position);
        // Advances 500 ms so the picker's delayed work runs before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void press(int button) {
        Ui.click(Ui.latest(), button);
    }

    private String profileName(int profile) {
        // Profile numbers start at 1 and getNames() starts at 0, so profile 1 is item 0.
        return new ProfileList(controller.get(), SettingsStore.getInstance().getDevice()).getNames().get(profile - 1);
    }

    private View view(int id) {
        return root.findViewById(id);
    }

    // Types into a field and leaves it.
    private void enter(View field, String text) {
        ((TextView) field).setText(text);
        // The focus-loss listener is called directly, as leaving the field would call it.
        field.getOnFocusChangeListener().onFocusChange(field, false);
        Ui.idle();
    }

    private int[] registers(int first, int count) {
        // Copies count registers starting at first, for comparison with an int array.
        return Arrays.copyOfRange(scooter.shfw, first, first + count);
    }

    @Test
    public void openingReadsEverythingAndFillsTheCards() {
        assertEquals("Profile 1", text(R.id.profile_dialog));
        assertEquals("25", text(R.id.include_slider_speed_limit));
        assertEquals("8.5", text(R.id.include_slider_wheel_size));
    }

    @Test
    public void pickingAProfileReadsItAndLaterWritesGoToItsRegisters() throws Exception {
        // Profile 2 is seeded with 18 in the low byte and 4 in the high byte, so reading it after
        // the pick shows 18.
        scooter.shfw[Scooter.offset(2) + 16] = 18 | 4 << 8;
        pick(R.id.profile_dialog, 1);
        waitFor(() -> text(R.id.include_slider_speed_limit).equals("18"));
        assertEquals("Profile 2", text(R.id.profile_dialog));

        slide(R.id.include_slider_speed_limit, 22);
        // 22 replaces only the low byte, and the high byte 4 read from profile 2 stays. Profile 1
        // keeps 25 | 10 << 8.
        waitFor(() -> scooter.shfw[Scooter.offset(2) + 16] == (22 | 4 << 8));
        assertEquals(25 | 10 << 8, scooter.shfw[P1 + 16]);
    }

    @Test
    public void aProfileIsRenamedCopiedAndResetThroughManageProfile() {
        root.findViewById(R.id.manage_profile).performClick();
        // Item 0 of the manage menu renames, item 1 copies and item 2 resets, as the steps below
        // use them.
        Ui.clickItem(Ui.latest(), 0);
        Ui.editText(Ui.latest().getWindow().getDecorView()).setText("Hills");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Hills", text(R.id.profile_dialog));
        assertEquals("Hills", profileName(1));

        // A marker value in profile 1's field 19, so it can be seen arriving in profile 3.
        scooter.shfw[P1 + 19] = 9;
        root.findViewById(R.id.manage_profile).performClick();
        Ui.clickItem(Ui.latest(), 1);
        // Target position 2 is Profile 3.
        Ui.clickItem(Ui.latest(), 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(Ui.message(Ui.latest()).contains("copy the profile named Hills into the profile named Profile 3"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> Ui.message(Ui.latest()).equals("Profile copied successfully."));
        assertEquals(9, scooter.shfw[Scooter.offset(3) + 19]);
        // The copy gets the source's name with " - Copy" appended.
        assertEquals("Hills - Copy", profileName(3));

        root.findViewById(R.id.manage_profile).performClick();
        Ui.clickItem(Ui.latest(), 2);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> Ui.message(Ui.latest()).equals("Profile reset successfully."));
        // Reset puts field 19 back to the scooter's default and the name back to Profile 1.
        assertEquals(Scooter.PROFILE_DEFAULTS[19], scooter.shfw[P1 + 19]);
        assertEquals("Profile 1", profileName(1));
    }

    @Test
    public void aProfileIsNotCopiedIntoItself() {
        root.findViewById(R.id.manage_profile).performClick();
        Ui.clickItem(Ui.latest(), 1);
        // Choosing position 0, the profile being copied, shows an error instead of a confirmation.
        Ui.clickItem(Ui.latest(), 0);
        assertEquals("Cannot copy profile into itself", Ui.message(Ui.latest()));
    }

    @Test
    public void resetAllPutsTheScooterBackAndReadsItAgain() {
        // Register 0xF7 returns to 10 after the reset, and the stored name for profile 2 shows
        // that names are reset too.
        scooter.shfw[0xF7] = 20;
        new ProfileList(controller.get(), SettingsStore.getInstance().getDevice()).setName(2, "Rain");
        root.findViewById(R.id.reset_shfw).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> scooter.shfw[0xF7] == 10);
        // Advances three seconds so the reset's follow-up work can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> Ui.message(Ui.latest()).equals("Settings reset successfully."));
        assertEquals("Profile 2", profileName(2));
        waitFor(() -> text(R.id.include_slider_auto_shutdown_idle).equals("10"));
    }

    @Test
    public void theThrottleCardWritesModeLimitsBoostAndOvermodulation() throws Exception {
        slide(R.id.include_slider_speed_limit, 30);
        // Speed limit 30 goes in the low byte of field 16, and smoothness 10 stays in the high
        // byte.
        waitFor(() -> scooter.shfw[P1 + 16] == (30 | 10 << 8));
        view(R.id.radioButton_speed).performClick();
        Ui.idle();
        // Speed mode is bit 7 of field 21.
        waitFor(() -> scooter.shfw[P1 + 21] == 1 << 7);
        slide(R.id.include_slider_speed_based_power_limit, 45);
        // This slider's value is stored times 100, so 45 becomes 4500.
        waitFor(() -> scooter.shfw[P1 + 11] == 4500);
        waitFor(() -> text(R.id.include_slider_speed_based_power_limit).equals("45"));
        Slider smoothness = view(R.id.include_slider_speed_based_current_raising).findViewById(R.id.slider);
        float[] released = new float[1];
        // Records the value seen at release, which shows that the touch listeners run after
        // setValue.
        smoothness.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            public void onStartTrackingTouch(Slider slider) {}

            public void onStopTrackingTouch(Slider slider) {
                released[0] = slider.getValue();
            }
        });
        slide(R.id.include_slider_speed_based_current_raising, 1500);
        assertEquals(1500, released[0], 0);
        // 1500 goes into the high byte as 15, and the speed limit 30 is kept.
        waitFor(() -> scooter.shfw[P1 + 16] == (30 | 15 << 8));
        slide(R.id.include_slider_accBoost, 30);
        // Boost 30 is the high byte of field 32, and the low byte 10 is untouched.
        waitFor(() -> scooter.shfw[P1 + 32] == (10 | 30 << 8));
        tap(R.id.switchOvermodulationSports);
        // Overmodulation in sports is bit 0 of field 33.
        waitFor(() -> scooter.shfw[P1 + 33] == 1);
        // The earlier settings are still shown after all the writes and read-backs.
        assertTrue(((RadioButton) view(R.id.radioButton_speed)).isChecked());
        assertEquals("1500", text(R.id.include_slider_speed_based_current_raising));
        assertEquals("30", text(R.id.include_slider_speed_limit));
    }

    @Test
    public void theThrottleCurveIsBuiltEditedPointByPointAndTouched() throws Exception {
        View curve = view(R.id.include_dpc_section);
        curve.findViewById(R.id.build_curve).performClick();
        Ui.idle();
        Slider maxPower = Ui.latest().findViewById(R.id.include_slider_curve_max_power).findViewById(R.id.slider);
        maxPower.setValue(50);
        press(DialogInterface.BUTTON_POSITIVE);
        // Max power 50 is spread over four points in equal steps of 5000 / 4 = 1250, giving 1250,
        // 2500, 3750 and 5000 in fields 8 to 11.
        waitFor(() -> Arrays.equals(registers(P1 + 8, 4), new int[]{1250, 2500, 3750, 5000}));

        tap(R.id.switch_auto_advanced);
        assertEquals(View.VISIBLE, curve.findViewById(R.id.value_p).getVisibility());
        curve.findViewById(R.id.next_p).performClick();
        // next_p moves the selection from point 1 to point 2.
        assertEquals("Selected: 2/4", ((TextView) curve.findViewById(R.id.selected_p)).getText().toString());
        enter(curve.findViewById(R.id.value_p), "45000");
        // Entered values are stored divided by 10, so 45000 becomes 4500 in point 2, field 9.
        waitFor(() -> scooter.shfw[P1 + 9] == 4500);
        waitFor(() -> ((TextView) curve.findViewById(R.id.value_p)).getText().toString().equals("45000"));

        View graph = curve.findViewById(R.id.curve);
        // The graph is laid out by hand so that touch coordinates fall on a known 500 by 200 area.
        graph.layout(0, 0, 500, 200);
        // An up event at x 450 and y 50 is expected to select point 4 and set field 11 to 7500.
        graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 450, 50, 0));
        waitFor(() -> scooter.shfw[P1 + 11] == 7500);
        waitFor(() -> ((TextView) curve.findViewById(R.id.selected_p)).getText().toString().equals("Selected: 4/4"));
    }

    @Test
    public void aCurvePointOutsideZeroTo100000OrEmptyIsRefused() {
        View curve = view(R.id.include_dpc_section);
        // An empty value, one above 100000, one too long for an int, and a negative one on either
        // curve are all refused with a message.
        enter(curve.findViewById(R.id.value_p), "");
        assertEquals("Value cannot be empty", Ui.message(Ui.latest()));
        enter(curve.findViewById(R.id.value_p), "100001");
        assertEquals("Curve point value must be between 0 and 100000", Ui.message(Ui.latest()));
        enter(curve.findViewById(R.id.value_p), "12345678901");
        assertEquals("Curve point value must be between 0 and 100000", Ui.message(Ui.latest()));
        View brakeCurve = view(R.id.include_dpc_brake_section);
        enter(brakeCurve.findViewById(R.id.value_p), "12345678901");
        assertEquals("Curve point value must be between 0 and 100000", Ui.message(Ui.latest()));
        enter(brakeCurve.findViewById(R.id.value_p), "-1");
        assertEquals("Curve point value must be between 0 and 100000", Ui.message(Ui.latest()));
        Ui.idle();
        // The refused entries left the first point of both curves at its read value.
        assertEquals(2000, scooter.shfw[P1 + 8]);
        assertEquals(500, scooter.shfw[P1 + 12]);
    }

    @Test
    public void theBrakeCardWritesItsSlidersAndItsOwnCurve() throws Exception {
        slide(R.id.include_slider_autobraking, 20);
        // Autobraking 20 goes in the high byte of field 28, beside 7.
        waitFor(() -> scooter.shfw[P1 + 28] == (7 | 20 << 8));
        slide(R.id.include_slider_brakeOvershootCurrent, 60);
        waitFor(() -> scooter.shfw[P1 + 27] == (3 | 60 << 8));
        slide(R.id.include_slider_brakeBoost, 40);
        // Brake boost shares field 19 with the motor start speed, which is in the low byte.
        waitFor(() -> scooter.shfw[P1 + 19] == (5 | 40 << 8));

        View curve = view(R.id.include_dpc_brake_section);
        curve.findViewById(R.id.build_curve).performClick();
        Ui.idle();
        ((Slider) Ui.latest().findViewById(R.id.include_slider_curve_max_power).findViewById(R.id.slider)).setValue(40);
        press(DialogInterface.BUTTON_POSITIVE);
        // Max power 40 gives steps of 4000 / 4 = 1000 for the brake curve, in fields 12 to 15.
        waitFor(() -> Arrays.equals(registers(P1 + 12, 4), new int[]{1000, 2000, 3000, 4000}));
        enter(curve.findViewById(R.id.value_p), "30000");
        // The brake curve writes its point 1 to field 12 as 30000 / 10 = 3000, while the throttle
        // curve's point at field 8 stays 2000.
        waitFor(() -> scooter.shfw[P1 + 12] == 3000);
        assertEquals(2000, scooter.shfw[P1 + 8]);
        waitFor(() -> text(R.id.include_slider_brakeBoost).equals("40"));
    }

    @Test
    public void motorStartSpeedAndAutoholdAreWritten() throws Exception {
        slide(R.id.include_slider_motor_start_speed, 3);
        waitFor(() -> scooter.shfw[P1 + 19] == 3);
        tap(R.id.autohold_switch);
        // Autohold is bit 14 of field 21, and negative start speed is bit 5 of field 33.
        waitFor(() -> scooter.shfw[P1 + 21] == 1 << 14);
        tap(R.id.negStartSpeed_switch);
        waitFor(() -> scooter.shfw[P1 + 33] == 1 << 5);
        waitFor(() -> ((CompoundButton) view(R.id.autohold_switch)).isChecked() && text(R.id.include_slider_motor_start_speed).equals("3"));
    }

    @Test
    public void theModelWithoutHallSensorsKeepsTwoKmhStartSpeedAnd700mASmoothness() throws Exception {
        close();
        open("f");
        slide(R.id.include_slider_motor_start_speed, 1);
        assertTrue(Ui.message(Ui.latest()).startsWith("Due to the motor without hall sensor a motor start speed below 2 km/h"));
        // A start speed of 1 is shown a warning and written as 2.
        waitFor(() -> scooter.shfw[P1 + 19] == 2);
        slide(R.id.include_slider_speed_based_current_raising, 1500);
        // Smoothness of 1500 is capped at 700 for this model, which puts 7 in the high byte.
        waitFor(() -> scooter.shfw[P1 + 16] == (25 | 7 << 8));
    }

    @Test
    public void fieldWeakeningWarnsAndWritesItsFlagsAndCurrents() throws Exception {
        tap(R.id.fwk_eco_switch);
        // The warning is shown, and the flag, bit 13 of field 21, is still written.
        assertTrue(Ui.message(Ui.latest()).startsWith("Be careful. Field weakening"));
        waitFor(() -> scooter.shfw[P1 + 21] == 1 << 13);
        slide(R.id.include_slider_fwk_min_speed, 30);
        waitFor(() -> scooter.shfw[P1 + 29] == (30 | 10 << 8));
        slide(R.id.include_slider_fwk_var_current, 800);
        // Variable current is stored divided by 10, so 800 becomes 80.
        waitFor(() -> scooter.shfw[P1 + 30] == 80);
        slide(R.id.include_slider_iqMax, 70);
        // iqMax 70 is the high byte of field 31, beside 30.
        waitFor(() -> scooter.shfw[P1 + 31] == (30 | 70 << 8));
        waitFor(() -> text(R.id.include_slider_fwk_var_current).equals("800"));
    }

    @Test
    public void cruiseControlModeDelayAndSwitchesAreWritten() throws Exception {
        pick(R.id.cc_mode_dialog, 1);
        // After picking position 1, field 24 is expected to read 1 | 1 << 8, and the delay slider
        // then appears.
        waitFor(() -> scooter.shfw[P1 + 24] == (1 | 1 << 8));
        waitFor(() -> view(R.id.include_slider_cc_delay).getVisibility() == View.VISIBLE);
        slide(R.id.include_slider_cc_delay, 8);
        // Delay 8 goes in the low byte of field 25.
        waitFor(() -> scooter.shfw[P1 + 25] == (8 | 1 << 8));
        slide(R.id.include_slider_increase_time, 1.2f);
        // Increase time is stored times 10, so 1.2 becomes 12 in the low byte of field 28, beside
        // 5.
        waitFor(() -> scooter.shfw[P1 + 28] == (12 | 5 << 8));
        tap(R.id.inc_dec_cc);
        // The increase/decrease switch is bit 9 of field 21.
        waitFor(() -> scooter.shfw[P1 + 21] == 1 << 9);
        waitFor(() -> view(R.id.include_slider_increase_time).getVisibility() == View.VISIBLE && text(R.id.include_slider_increase_time).equals("1.2"));
    }

    @Test
    public void modesLightsAndTheDashboardAreWritten() throws Exception {
        // Each write that shares its register with the next waits for the read-back, as a user
        // sees it before the next tap.
        SettingsStore store = SettingsStore.getInstance();
        pick(R.id.init_mode_dialog, 2);
        // Position 2 is written to the low byte of field 26 and shown as Sports.
        waitFor(() -> scooter.shfw[P1 + 26] == (2 | 1 << 8) && store.initMode().getValue() == 2);
        tap(R.id.s_mode_only);
        waitFor(() -> scooter.shfw[P1 + 21] == 1 << 4 && store.profileFlags().getValue() == 1 << 4);
        pick(R.id.brake_light_mode, 3);
        // Brake light mode 3 goes in the high byte of field 20.
        waitFor(() -> scooter.shfw[P1 + 20] == (20 | 3 << 8) && store.brakeLightMode().getValue() == 3);
        slide(R.id.include_slider_brake_light_frequency, 200);
        waitFor(() -> scooter.shfw[P1 + 20] == (55 | 3 << 8));
        tap(R.id.always_on_headlight);
        // The headlight flag, bit 2, joins the S-mode-only flag, bit 4, already set in field 21.
        waitFor(() -> scooter.shfw[P1 + 21] == (1 << 4 | 1 << 2));
        // The main dash sends the label's place in the scooter's list: "Speed (km/h)" is 8.
        pick(R.id.main_dash_data, 0);
        waitFor(() -> scooter.shfw[P1 + 22] == 8 << 8);
        pick(R.id.profile_beep_type, 4);
        // Beep type 4 replaces the high byte of field 26, and init mode 2 stays.
        waitFor(() -> scooter.shfw[P1 + 26] == (2 | 4 << 8));
        waitFor(() -> text(R.id.brake_light_mode).equals("Strobe") && text(R.id.main_dash_data).equals("Speed (km/h)"));
        assertEquals("Sports", text(R.id.init_mode_dialog));
    }

    @Test
    public void profileTriggersAndTheCustomSequenceAreWritten() {
        // The sequence spans two registers. 0xBA holds the low 16 bits, profile byte 0x01 and
        // inputs 1 and 2, and 0xBB holds the next bits, input 3, which together make 0x32101.
        scooter.shfw[0xBA] = 0x2101;
        scooter.shfw[0xBB] = 0x03;
        pick(R.id.active_profile, 1);
        // Profile triggers live in global registers, not in profile fields.
        waitFor(() -> scooter.shfw[0xB2] == 2);
        pick(R.id.boot_brake_profile, 3);
        waitFor(() -> scooter.shfw[0xB4] == 3);
        waitFor(() -> text(R.id.active_profile).equals("Profile 2") && text(R.id.boot_brake_profile).equals("Profile 3"));

        view(R.id.configure_custom_sequence).performClick();
        Ui.idle();
        AlertDialog sequence = Ui.latest();
        sequence.findViewById(R.id.add_element).performClick();
        // Option 3 adds code 4 as the fourth input, so 0xBB becomes 0x43 and 0xBA stays 0x2101.
        Ui.clickItem(Ui.latest(), 3);
        Ui.click(sequence, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> scooter.shfw[0xBB] == 0x43);
        assertEquals(0x2101, scooter.shfw[0xBA]);
    }

    @Test
    public void systemSettingsAreWrittenAndAnOutOfRangeAdcVoltageIsRefused() throws Exception {
        slide(R.id.include_slider_auto_shutdown_idle, 15);
        waitFor(() -> scooter.shfw[0xF7] == 15);
        tap(R.id.bms_temp_errors_switch);
        waitFor(() -> scooter.shfw[0xED] == 1 << 1 && SettingsStore.getInstance().globalFlags().getValue() == 1 << 1);
        tap(R.id.throttle_brake_errors_switch);
        // Error-suppression flags are in 0xED: BMS temperature is bit 1 and throttle/brake is bit
        // 7.
        waitFor(() -> scooter.shfw[0xED] == (1 << 1 | 1 << 7));
        tap(R.id.spoof_ble_version_switch);
        waitFor(() -> scooter.shfw[0xFE] == 1 << 3);
        enter(view(R.id.maxADCvolts), "48.5");
        // Volts are stored times 100, so 48.5 becomes 4850.
        waitFor(() -> scooter.shfw[0xFB] == 4850);
        // A lone dot fails to parse and 20 is below 30. Both show the same toast, and the field
        // returns to 48.5.
        enter(view(R.id.maxADCvolts), ".");
        assertEquals("Max ADC voltage must be between 30V and 100V", ShadowToast.getTextOfLatestToast());
        enter(view(R.id.maxADCvolts), "20");
        assertEquals("Max ADC voltage must be between 30V and 100V", ShadowToast.getTextOfLatestToast());
        waitFor(() -> ((TextView) view(R.id.maxADCvolts)).getText().toString().equals("48.5"));
        assertEquals(4850, scooter.shfw[0xFB]);
        assertTrue(((CompoundButton) view(R.id.throttle_brake_errors_switch)).isChecked());
    }

    @Test
    public void motorSettingsAreWrittenAndTheNewMaxMotorsSwitchIsForTheMaxOnly() throws Exception {
        // The switch is hidden on the default pro model.
        assertEquals(View.GONE, view(R.id.enableNewMaxMotors).getVisibility());
        slide(R.id.include_slider_wheel_size, 10);
        // Wheel size is stored times 10, so 10 becomes 100 and reads back as 10.0.
        waitFor(() -> scooter.shfw[0xF9] == 100);
        slide(R.id.include_slider_pwm_frequency, 12);
        waitFor(() -> scooter.shfw[0xF1] == 12);
        tap(R.id.switch_off_motor_no_input);
        // Motor off without input is bit 4 of 0xFE, and the max model's new-motor switch is bit 8.
        waitFor(() -> scooter.shfw[0xFE] == 1 << 4);
        waitFor(() -> text(R.id.include_slider_wheel_size).equals("10.0"));

        close();
        open("max");
        assertEquals(View.VISIBLE, view(R.id.enableNewMaxMotors).getVisibility());
        tap(R.id.enableNewMaxMotors);
        waitFor(() -> scooter.shfw[0xFE] == 1 << 8);
    }

    @Test
    public void hallSensorLimitsAreWrittenAndAMinimumAtOrAboveTheMaximumIsRefused() throws Exception {
        slide(R.id.include_slider_min_throttle_value, 50);
        // Min throttle 50 goes in the low byte of 0xF5, beside max 185.
        waitFor(() -> scooter.shfw[0xF5] == (50 | 185 << 8));
        // A minimum equal to the maximum is refused too, and 0xF5 keeps 50.
        slide(R.id.include_slider_min_throttle_value, 185);
        assertEquals("Min value needs to be smaller than max value", Ui.message(Ui.latest()));
        // 40 as the brake maximum is refused because it is not above the brake minimum.
        slide(R.id.include_slider_max_brake_value, 40);
        assertEquals("Max value needs to be bigger than min value", Ui.message(Ui.latest()));
        slide(R.id.include_slider_max_brake_value, 200);
        // Going above 195 only warns, and 200 is still written.
        assertTrue(Ui.message(Ui.latest()).startsWith("You selected a value bigger than 195."));
        waitFor(() -> scooter.shfw[0xF4] == (40 | 200 << 8));
        assertEquals(50 | 185 << 8, scooter.shfw[0xF5]);
    }

    @Test
    public void speedControlAndBmsEmulationAreWritten() throws Exception {
        slide(R.id.include_speed_control_kp_slider, 25);
        // Kp 25 goes in the low byte of 0xF3, beside 50.
        waitFor(() -> scooter.shfw[0xF3] == (25 | 50 << 8));
        slide(R.id.include_speed_control_lower_limit, 12);
        // Lower limit 12 goes in the high byte of 0xF2, beside 5.
        waitFor(() -> scooter.shfw[0xF2] == (5 | 12 << 8));
        pick(R.id.bms_emu_batt_config, 3);
        // Position 3 is written as 3 and shown as 12S.
        waitFor(() -> scooter.shfw[0xFA] == 3);
        slide(R.id.include_slider_bms_emu_max_cell_voltage, 4.1f);
        waitFor(() -> scooter.shfw[0xFD] == (30 | 50 << 8));
        enter(view(R.id.bms_emu_batt_cap), "9000");
        // Capacity is stored unscaled. Values above 32000, or too long to parse as an int, are
        // refused, and the field returns to 9000.
        waitFor(() -> scooter.shfw[0xFC] == 9000);
        enter(view(R.id.bms_emu_batt_cap), "40000");
        assertEquals("Emulated battery capacity must be between 0 and 32000mAh", Ui.message(Ui.latest()));
        enter(view(R.id.bms_emu_batt_cap), "12345678901");
        assertEquals("Emulated battery capacity must be between 0 and 32000mAh", Ui.message(Ui.latest()));
        waitFor(() -> text(R.id.bms_emu_batt_config).equals("12S") && ((TextView) view(R.id.bms_emu_batt_cap)).getText().toString().equals("9000"));
    }

    @Test
    public void expertModeShowsItsRowsAndTellsTheActivity() {
        assertEquals(View.GONE, view(R.id.include_slider_accBoost).getVisibility());
        tap(R.id.expert_mode);
        assertEquals(View.VISIBLE, view(R.id.include_slider_accBoost).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.include_speed_control_kp_slider).getVisibility());
        // The switch also sets the activity's expert flag, which isExpertMode reads back.
        assertTrue(controller.get().isExpertMode());
        tap(R.id.expert_mode);
        assertEquals(View.GONE, view(R.id.include_speed_control_kp_slider).getVisibility());
        assertFalse(controller.get().isExpertMode());
    }

    @Test
    public void everyInfoTitleOpensItsDialog() {
        Object[][] infos = {{R.id.profileHeader, "Profiles"}, {R.id.selectModeHeader, "Mode to edit"}, {R.id.titleThrottleMode, "Throttle mode"},
                {R.id.mainDashDataTitle, "User interface"}, {R.id.cc_header, "Cruise control mode"}, {R.id.fwk_header, "Field weakening"},
                {R.id.brakeLightHeader, "Brake light mode"}, {R.id.mode_header_textView, "Modes"}, {R.id.activeProfileTitle, "Profile triggers"},
                {R.id.hallSensorTitle, "Hall sensor limits"}, {R.id.speed_control_title, "Speed control"}, {R.id.bmsEmuTitle, "BMS emulation"},
                {R.id.shutdownTimeTitle, "Auto-shutdown"}, {R.id.adc_resistor_divider_voltage, "Max ADC voltage"},
                {R.id.other_motor_settings, "Other motor settings"}, {R.id.errorSuppressionTitle, "Error suppression"}};
        // Each header's click must open a dialog whose title is the paired text.
        for (Object[] info : infos) {
            view((Integer) info[0]).performClick();
            assertEquals(info[1], ((TextView) Ui.latest().findViewById(R.id.alertTitle)).getText().toString());
        }
        // A slider row's hint opens a message rather than a titled dialog.
        view(R.id.include_slider_wheel_size).findViewById(R.id.hint).performClick();
        assertTrue(Ui.message(Ui.latest()).endsWith("stock wheel is 8.5 inches."));
    }

    // The pickers' options, as the picker for this row lists them.
    private String options(int row) {
        root.findViewById(row).performClick();
        AlertDialog picker = Ui.latest();
        StringBuilder items = new StringBuilder();
        // Each adapter item is followed by a semicolon, so endsWith checks the last entries of a
        // list.
        for (int i = 0; i < picker.getListView().getAdapter().getCount(); i++) {
            items.append(picker.getListView().getAdapter().getItem(i)).append(';');
        }
        // Dismissed so that the next Ui.latest() finds the next picker.
        picker.dismiss();
        return items.toString();
    }

    @Test
    public void theOptionListsFollowTheModel() {
        // The pro model's main-dash list has no ESC temp, and its beep types end with Extra long.
        assertFalse(options(R.id.main_dash_data).contains("ESC temp"));
        assertTrue(options(R.id.profile_beep_type).endsWith("Double;Extra long;"));
        close();
        // The esx lists ESC and battery temperature and ends its beep types at Double.
        open("esx");
        assertTrue(options(R.id.main_dash_data).contains(";ESC temperature;Battery temperature;"));
        assertTrue(options(R.id.profile_beep_type).endsWith("Double;"));
        close();
        open("g2");
        assertTrue(options(R.id.alt_dash_data).endsWith("Rem. Mi.(km) BETA;Motor temp.;ESC temp.;"));
        close();
        Scooter camiBle = new Scooter("AA:BB:CC:00:11:22", "Scooter", "pro");
        // 74 in regular register 0x19 makes the screen show a detection message and cut the
        // main-dash list to two speed units and the battery-bar list to Off.
        camiBle.regular[0x19] = 74;
        open(camiBle);
        assertTrue(Ui.message(Ui.latest()).startsWith("CamiBLE detected!"));
        assertEquals("Speed (km/h);Speed (mph);", options(R.id.main_dash_data));
        assertEquals("Off;", options(R.id.battery_bar_data));
    }
}
