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

import com.google.android.material.slider.Slider;

import java.lang.reflect.Field;
import java.time.Duration;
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

import profiles.ProfileList;
import sh.cfw.utility.R;
import sh.cfw.utility.activities.ScooterActivity;
import standin.Scooter;
import store.SettingsStore;
import testing.Ui;

// The scooter's SHFW settings screen, hosted by ScooterActivity and connected to the stand-in scooter.
@RunWith(RobolectricTestRunner.class)
public class MotorSettingsTest {
    private static final int P1 = Scooter.offset(1);
    private Scooter scooter;
    private ActivityController<ScooterActivity> controller;
    private View root;

    @Before
    public void open() {
        open("pro");
    }

    // Opens the screen of a scooter of this model, once it has read all.
    private void open(String model) {
        scooter = new Scooter("AA:BB:CC:00:11:22", "Scooter", model).advertise();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScooterActivity.class)
                .putExtra("address", scooter.address).putExtra("name", scooter.name);
        controller = Robolectric.buildActivity(ScooterActivity.class, intent).setup();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.scooter_fragment) != null);
        Dialog reading = ShadowDialog.getLatestDialog();
        waitFor(() -> !reading.isShowing());
        root = controller.get().findViewById(R.id.scooter_fragment);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    // The text a row shows: a slider row's value, a picker row's choice.
    private String text(int row) {
        View view = root.findViewById(row);
        return ((TextView) view.findViewById(view.findViewById(R.id.value) != null ? R.id.value : R.id.confirmation_dialog_textView))
                .getText().toString();
    }

    // Moves a slider and lets go of it, as a finger does.
    @SuppressWarnings("unchecked")
    private void slide(int row, float value) throws Exception {
        Slider slider = root.findViewById(row).findViewById(R.id.slider);
        slider.setValue(value);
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void press(int button) {
        Ui.click(Ui.latest(), button);
    }

    private String profileName(int profile) {
        return new ProfileList(controller.get(), SettingsStore.getInstance().getDevice()).getNames().get(profile - 1);
    }


    private View view(int id) {
        return root.findViewById(id);
    }

    // Types into a field and leaves it.
    private void enter(View field, String text) {
        ((TextView) field).setText(text);
        field.getOnFocusChangeListener().onFocusChange(field, false);
        Ui.idle();
    }

    private int[] registers(int first, int count) {
        return java.util.Arrays.copyOfRange(scooter.shfw, first, first + count);
    }

    @Test
    public void openingReadsEverythingAndFillsTheCards() {
        assertEquals("Profile 1", text(R.id.profile_dialog));
        assertEquals("25", text(R.id.include_slider_speed_limit));
        assertEquals("8.5", text(R.id.include_slider_wheel_size));
    }

    @Test
    public void theSpeedLimitSliderWritesItsRegisterAndShowsTheValueReadBack() throws Exception {
        slide(R.id.include_slider_speed_limit, 30);
        waitFor(() -> (scooter.shfw[P1 + 16] & 0xFF) == 30);
        assertEquals(10, scooter.shfw[P1 + 16] >> 8);
        assertEquals("30", text(R.id.include_slider_speed_limit));
    }

    @Test
    public void pickingAProfileReadsItAndLaterWritesGoToItsRegisters() throws Exception {
        scooter.shfw[Scooter.offset(2) + 16] = 18 | 4 << 8;
        pick(R.id.profile_dialog, 1);
        waitFor(() -> text(R.id.include_slider_speed_limit).equals("18"));
        assertEquals("Profile 2", text(R.id.profile_dialog));

        slide(R.id.include_slider_speed_limit, 22);
        waitFor(() -> scooter.shfw[Scooter.offset(2) + 16] == (22 | 4 << 8));
        assertEquals(25 | 10 << 8, scooter.shfw[P1 + 16]);
    }

    @Test
    public void aProfileIsRenamedCopiedAndResetThroughManageProfile() {
        root.findViewById(R.id.manage_profile).performClick();
        Ui.clickItem(Ui.latest(), 0);
        Ui.editText(Ui.latest().getWindow().getDecorView()).setText("Hills");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Hills", text(R.id.profile_dialog));
        assertEquals("Hills", profileName(1));

        scooter.shfw[P1 + 19] = 9;
        root.findViewById(R.id.manage_profile).performClick();
        Ui.clickItem(Ui.latest(), 1);
        Ui.clickItem(Ui.latest(), 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(Ui.message(Ui.latest()).contains("copy the profile named Hills into the profile named Profile 3"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> Ui.message(Ui.latest()).equals("Profile copied successfully."));
        assertEquals(9, scooter.shfw[Scooter.offset(3) + 19]);
        assertEquals("Hills - Copy", profileName(3));

        root.findViewById(R.id.manage_profile).performClick();
        Ui.clickItem(Ui.latest(), 2);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> Ui.message(Ui.latest()).equals("Profile reset successfully."));
        assertEquals(Scooter.PROFILE_DEFAULTS[19], scooter.shfw[P1 + 19]);
        assertEquals("Profile 1", profileName(1));
    }

    @Test
    public void aProfileIsNotCopiedIntoItself() {
        root.findViewById(R.id.manage_profile).performClick();
        Ui.clickItem(Ui.latest(), 1);
        Ui.clickItem(Ui.latest(), 0);
        assertEquals("Cannot copy profile into itself", Ui.message(Ui.latest()));
    }

    @Test
    public void resetAllPutsTheScooterBackAndReadsItAgain() {
        scooter.shfw[0xF7] = 20;
        new ProfileList(controller.get(), SettingsStore.getInstance().getDevice()).setName(2, "Rain");
        root.findViewById(R.id.reset_shfw).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> scooter.shfw[0xF7] == 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> Ui.message(Ui.latest()).equals("Settings reset successfully."));
        assertEquals("Profile 2", profileName(2));
        waitFor(() -> text(R.id.include_slider_auto_shutdown_idle).equals("10"));
    }

    @Test
    public void theThrottleCardWritesModeLimitsBoostAndOvermodulation() throws Exception {
        view(R.id.radioButton_speed).performClick();
        Ui.idle();
        waitFor(() -> scooter.shfw[P1 + 21] == 1 << 7);
        slide(R.id.include_slider_speed_based_power_limit, 45);
        waitFor(() -> scooter.shfw[P1 + 11] == 4500);
        waitFor(() -> text(R.id.include_slider_speed_based_power_limit).equals("45"));
        slide(R.id.include_slider_speed_based_current_raising, 1500);
        waitFor(() -> scooter.shfw[P1 + 16] == (25 | 15 << 8));
        slide(R.id.include_slider_accBoost, 30);
        waitFor(() -> scooter.shfw[P1 + 32] == (10 | 30 << 8));
        tap(R.id.switchOvermodulationSports);
        waitFor(() -> scooter.shfw[P1 + 33] == 1);
        assertTrue(((RadioButton) view(R.id.radioButton_speed)).isChecked());
        assertEquals("1500", text(R.id.include_slider_speed_based_current_raising));
    }

    @Test
    public void theThrottleCurveIsBuiltEditedPointByPointAndTouched() throws Exception {
        View curve = view(R.id.include_dpc_section);
        curve.findViewById(R.id.build_curve).performClick();
        Ui.idle();
        Slider maxPower = Ui.latest().findViewById(R.id.include_slider_curve_max_power).findViewById(R.id.slider);
        maxPower.setValue(50);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> java.util.Arrays.equals(registers(P1 + 8, 4), new int[]{1250, 2500, 3750, 5000}));

        tap(R.id.switch_auto_advanced);
        assertEquals(View.VISIBLE, curve.findViewById(R.id.value_p).getVisibility());
        curve.findViewById(R.id.next_p).performClick();
        assertEquals("Selected: 2/4", ((TextView) curve.findViewById(R.id.selected_p)).getText().toString());
        enter(curve.findViewById(R.id.value_p), "45000");
        waitFor(() -> scooter.shfw[P1 + 9] == 4500);
        waitFor(() -> ((TextView) curve.findViewById(R.id.value_p)).getText().toString().equals("45000"));

        View graph = curve.findViewById(R.id.curve);
        graph.layout(0, 0, 500, 200);
        graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 450, 50, 0));
        waitFor(() -> scooter.shfw[P1 + 11] == 7500);
        waitFor(() -> ((TextView) curve.findViewById(R.id.selected_p)).getText().toString().equals("Selected: 4/4"));
    }

    @Test
    public void aCurvePointOutsideZeroTo100000OrEmptyIsRefused() {
        View curve = view(R.id.include_dpc_section);
        enter(curve.findViewById(R.id.value_p), "");
        assertEquals("Value cannot be empty", Ui.message(Ui.latest()));
        enter(curve.findViewById(R.id.value_p), "100001");
        assertEquals("Curve point value must be between 0 and 100000", Ui.message(Ui.latest()));
        View brakeCurve = view(R.id.include_dpc_brake_section);
        enter(brakeCurve.findViewById(R.id.value_p), "-1");
        assertEquals("Curve point value must be between 0 and 100000", Ui.message(Ui.latest()));
        Ui.idle();
        assertEquals(2000, scooter.shfw[P1 + 8]);
        assertEquals(500, scooter.shfw[P1 + 12]);
    }

    @Test
    public void theBrakeCardWritesItsSlidersAndItsOwnCurve() throws Exception {
        slide(R.id.include_slider_autobraking, 20);
        waitFor(() -> scooter.shfw[P1 + 28] == (7 | 20 << 8));
        slide(R.id.include_slider_brakeOvershootCurrent, 60);
        waitFor(() -> scooter.shfw[P1 + 27] == (3 | 60 << 8));
        slide(R.id.include_slider_brakeBoost, 40);
        waitFor(() -> scooter.shfw[P1 + 19] == (5 | 40 << 8));

        View curve = view(R.id.include_dpc_brake_section);
        curve.findViewById(R.id.build_curve).performClick();
        Ui.idle();
        ((Slider) Ui.latest().findViewById(R.id.include_slider_curve_max_power).findViewById(R.id.slider)).setValue(40);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> java.util.Arrays.equals(registers(P1 + 12, 4), new int[]{1000, 2000, 3000, 4000}));
        enter(curve.findViewById(R.id.value_p), "30000");
        waitFor(() -> scooter.shfw[P1 + 12] == 3000);
        assertEquals(2000, scooter.shfw[P1 + 8]);
        waitFor(() -> text(R.id.include_slider_brakeBoost).equals("40"));
    }
}
