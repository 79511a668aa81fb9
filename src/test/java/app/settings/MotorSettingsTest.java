package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.Ui.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

import java.lang.reflect.Field;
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

import sh.cfw.utility.R;
import sh.cfw.utility.activities.ScooterActivity;
import standin.Scooter;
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
        scooter = new Scooter("AA:BB:CC:00:11:22", "Scooter Pro", "pro").advertise();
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
}
