package app.settings;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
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

import com.google.android.material.slider.Slider;
import com.jjoe64.graphview.GraphView;

import data.ScooterData;
import device.ScooterInfo;
import sh.cfw.utility.R;
import util.BitUtils;
import z1.b_2;
import z1.d_2;

/**
 * Settings for configuring throttle profiles, user-interface options and braking settings.
 */
public class MotorSettingsFragment extends Fragment {
    private ScooterInfo scooterModel;
    private View rootView;
    private View overmodulationPage, brakePage, batteryPage, dashPage, accelSection, curvePage, brakeCurveSection, limitPane;

    private boolean dataLoaded = true;

    private final String[] beepOptions = {"None", "Single", "Long", "Double", "Extra long"};
    private final String[] profileNames = {"Sports", "Drive", "Eco"};
    /**
     * The lever mode must match the strings in the handlers' switch cases; any other value makes
     * the slider handlers send nothing. It starts as "Sports", the same as the label set from
     * profileNames[0].
     */
    private String currentLeverMode = "Sports";
    /**
     * This is the index of the selected throttle curve point, 0 to 3.
     */
    int curveIndex = 0;
    int brakeCurveIndex = 0;

    private void setupThrottleSection() {
        overmodulationPage = inflateCard(
                (CardView) rootView.findViewById(R.id.card_throttle),
                "Throttle",
                "Configure power and speed",
                R.layout.include_content_profile_throttle
        );

        curvePage = overmodulationPage.findViewById(R.id.include_dpc_section);
        limitPane = overmodulationPage.findViewById(R.id.include_speedbased_section);

        ConstraintLayout modeBlock = overmodulationPage.findViewById(R.id.mode_dialog);
        TextView modeText = modeBlock.findViewById(R.id.confirmation_dialog_textView);
        modeText.setText(profileNames[0]);
        modeBlock.setOnClickListener(v ->
                onLeverModeClicked(modeText, "Select mode", v)
        );

        RadioGroup modeGroup = overmodulationPage.findViewById(R.id.radioGroup_throttle_mode);
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> onDriveModeChanged(group, checkedId));

        // Curve building
        Button buildCurveButton = curvePage.findViewById(R.id.build_curve);
        buildCurveButton.setOnClickListener(v -> onBuildCurveClicked(v));
        Switch lockTouchSwitch = curvePage.findViewById(R.id.lock_curve_touch);
        TextView selectedPointText = curvePage.findViewById(R.id.selected_p);
        EditText pointValueText = curvePage.findViewById(R.id.value_p);
        pointValueText.setOnFocusChangeListener((v, hasFocus) -> onCurveValueFocusChanged(v, hasFocus));
        Button previousButton = curvePage.findViewById(R.id.previous_p);
        previousButton.setOnClickListener(v -> previousPoint(v));
        Button nextButton = curvePage.findViewById(R.id.next_p);
        nextButton.setOnClickListener(v -> nextPoint(v));
        Switch autoAdvancedSwitch = curvePage.findViewById(R.id.switch_auto_advanced);
        autoAdvancedSwitch.setOnCheckedChangeListener((button, checked) -> onAutoAdvancedToggled(autoAdvancedSwitch,
                buildCurveButton, lockTouchSwitch, selectedPointText, pointValueText, previousButton, nextButton, button,
                checked));
        ((GraphView) curvePage.findViewById(R.id.curve)).setOnTouchListener((v, event) -> onCurveTouched(v, event));

        // Slider config
        configureSlider(R.id.include_slider_speed_limit, overmodulationPage, "Speed limit", "km/h", 1.0F, 0.0F, 100.0F);
        updateSliderValue(R.id.include_slider_speed_limit, overmodulationPage, 32.0F, true, false);
        findSlider(overmodulationPage, R.id.include_slider_speed_limit).g(new com.google.android.material.slider.a_2() {
            @Override
            public void a(Object o) {
                onStartTrackingTouch((Slider) o);
            }

            @Override
            public void b(Object o) {
                onStopTrackingTouch((Slider) o);
            }

            public void onStartTrackingTouch(Slider slider) {}

            public void onStopTrackingTouch(Slider slider) {
                String mode = getCurrentLeverMode(MotorSettingsFragment.this);
                int offset;
                // Sports, Drive and Eco use offsets 0, 1 and 2 from profile address + 16. Any
                // other lever mode sends nothing.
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
                // The slider spans 0 to 100 in whole steps, so the value fits a signed byte.
                byte speedLimit = (byte) (int) slider.getValue();
                MotorSettingsFragment fragment = MotorSettingsFragment.this;
                // Smoothness is sent in units of 100 mA, so a 300 mA reading becomes 3.
                byte smoothness = (byte) (int) (accessFindSlider(fragment, getLimitPane(fragment),
                        R.id.include_slider_speed_based_current_raising).getValue() / 100.0F);
                // For model code "f", smoothness is capped at 7, that is 700 mA, and the user is
                // told.
                if (getScooterModel(MotorSettingsFragment.this).getModelCode().equals("f") && smoothness > 7) {
                    getMessageHelper(MotorSettingsFragment.this)
                            .showMessage("Due to the motor without hall sensor current smoothening can't exceed 700mA.", true);
                    smoothness = 7;
                }
                View page = getOvermodulationPage(MotorSettingsFragment.this);
                // A speed limit of 0 disables the speed-based mode button. If that mode is already
                // selected, the change is refused: nothing is sent, and reloading the profile puts
                // the slider back.
                if (speedLimit <= 0) {
                    if (((RadioButton) page.findViewById(R.id.radioButton_speed)).isChecked()) {
                        getMessageHelper(MotorSettingsFragment.this)
                                .showMessage("You must set a speed limit to use speed-based throttle!", true);
                        accessLoadProfile(MotorSettingsFragment.this,
                                (Integer) ScooterData.getInstance().getProfileIndex().e());
                        return;
                    }
                    getOvermodulationPage(MotorSettingsFragment.this).findViewById(R.id.radioButton_speed).setEnabled(false);
                } else {
                    page.findViewById(R.id.radioButton_speed).setEnabled(true);
                }
                accessUpdateSliderValue(fragment, R.id.include_slider_speed_limit, getOvermodulationPage(fragment),
                        speedLimit, true, false);
                // Speed limit and smoothness go out together in one two-byte write at profile
                // address + 16 + offset. So this handler reads the smoothness slider for the
                // second byte, and the smoothness handler reads the speed slider for the first.
                byte[] data = {speedLimit, smoothness};
                accessSendRaw(fragment, (byte) (accessProfileAddress(fragment) + 16 + offset), data);
                // The active profile is reloaded after every write so all controls redraw from the
                // profile data.
                accessLoadProfile(fragment, (Integer) ScooterData.getInstance().getProfileIndex().e());
            }
        });
        configureSlider(R.id.include_slider_speed_based_power_limit, limitPane, "Power limit", "A", 1.0F, 0.0F, 100.0F);
        updateSliderValue(R.id.include_slider_speed_based_power_limit, limitPane, 32.0F, false, false);
        findSlider(limitPane, R.id.include_slider_speed_based_power_limit)
                .g(new com.google.android.material.slider.a_2() {
            @Override
            public void a(Object o) {
                onStartTrackingTouch((Slider) o);
            }

            @Override
            public void b(Object o) {
                onStopTrackingTouch((Slider) o);
            }

            public void onStartTrackingTouch(Slider slider) {}

            public void onStopTrackingTouch(Slider slider) {
                String mode = getCurrentLeverMode(MotorSettingsFragment.this);
                int offset;
                // Power limit offsets from the profile address are 11, 7 and 3 for Sports, Drive
                // and Eco. Any other mode sends nothing.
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
                accessUpdateSliderValue(fragment, R.id.include_slider_speed_based_power_limit, getLimitPane(fragment),
                        value, true, false);
                // Amperes are sent in hundredths, so 32 A becomes 3200 before conversion with
                // BitUtils.toBytes.
                byte[] data = BitUtils.toBytes((int) (value * 100.0F));
                accessSendRaw(fragment, (byte) (accessProfileAddress(fragment) + offset), data);
                accessLoadProfile(fragment, (Integer) ScooterData.getInstance().getProfileIndex().e());
            }
        });
        configureSlider(R.id.include_slider_speed_based_current_raising, limitPane, "Current smoothness", "mA", 100.0F,
                0.0F, 2500.0F);
        updateSliderValue(R.id.include_slider_speed_based_current_raising, limitPane, 300.0F, true, false);
        findSlider(limitPane, R.id.include_slider_speed_based_current_raising)
                .g(new com.google.android.material.slider.a_2() {
            @Override
            public void a(Object o) {
                onStartTrackingTouch((Slider) o);
            }

            @Override
            public void b(Object o) {
                onStopTrackingTouch((Slider) o);
            }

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
                // The slider steps by 100 mA over 0 to 2500, so the byte ranges from 0 to 25; 2500
                // mA becomes 25.
                byte smoothness = (byte) (int) (slider.getValue() / 100.0F);
                if (getScooterModel(MotorSettingsFragment.this).getModelCode().equals("f") && smoothness > 7) {
                    getMessageHelper(MotorSettingsFragment.this)
                            .showMessage("Due to the motor without hall sensor current smoothening can't exceed 700mA.", true);
                    smoothness = 7;
                }
                MotorSettingsFragment fragment = MotorSettingsFragment.this;
                // The speed limit byte is resent unchanged because it shares the write with
                // smoothness.
                byte speedLimit = (byte) (int) accessFindSlider(fragment, getOvermodulationPage(fragment),
                        R.id.include_slider_speed_limit).getValue();
                accessUpdateSliderValue(fragment, R.id.include_slider_speed_based_current_raising,
                        getLimitPane(fragment), smoothness, true, false);
                byte[] data = {speedLimit, smoothness};
                accessSendRaw(fragment, (byte) (accessProfileAddress(fragment) + 16 + offset), data);
                accessLoadProfile(fragment, (Integer) ScooterData.getInstance().getProfileIndex().e());
            }
        });
        configureSlider(R.id.include_slider_accBoost, overmodulationPage, "Acceleration Boost", "%", 10.0F, 0.0F, 100.0F);
        updateSliderValue(R.id.include_slider_accBoost, overmodulationPage, 0.0F, true, false);
        findSlider(overmodulationPage, R.id.include_slider_accBoost).g(new com.google.android.material.slider.a_2() {
            @Override
            public void a(Object o) {
                onStartTrackingTouch((Slider) o);
            }

            @Override
            public void b(Object o) {
                onStopTrackingTouch((Slider) o);
            }

            public void onStartTrackingTouch(Slider slider) {}

            public void onStopTrackingTouch(Slider slider) {
                float value = slider.getValue();
                MotorSettingsFragment fragment = MotorSettingsFragment.this;
                accessUpdateSliderValue(fragment, R.id.include_slider_accBoost, getOvermodulationPage(fragment), value,
                        true, false);
                // Acceleration and boost share the write at profile address + 32. The stored
                // acceleration value is resent as the first byte, with the boost percentage
                // second.
                byte[] data = {(byte) (int) (float) ((Integer) ScooterData.getInstance().getAccelerationValue().e()).intValue(),
                        (byte) (int) value};
                accessSendRaw(fragment, (byte) (accessProfileAddress(fragment) + 32), data);
                accessLoadProfile(fragment, (Integer) ScooterData.getInstance().getProfileIndex().e());
            }
        });
        ((Switch) overmodulationPage.findViewById(R.id.switchOvermodulationSports))
                .setOnCheckedChangeListener((button, checked) -> onSportsOvermodulationChanged(button, checked));
        ((Switch) overmodulationPage.findViewById(R.id.switchOvermodulationDrive))
                .setOnCheckedChangeListener((button, checked) -> onDriveOvermodulationChanged(button, checked));
        ((Switch) overmodulationPage.findViewById(R.id.switchOvermodulationEco))
                .setOnCheckedChangeListener((button, checked) -> onEcoOvermodulationChanged(button, checked));
        ((Switch) overmodulationPage.findViewById(R.id.dpc_smoothening_off))
                .setOnCheckedChangeListener((button, checked) -> onDpcSmootheningOffChanged(button, checked));

        // Model-dependent values shown in the info dialogs
        String model = scooterModel.getModelCode();
        // modelIndex stays -1 for an unlisted model code, which selects the default bounds below.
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
        int lowerValue = 0;
        int upperValue = 20;
        // Lower and upper bounds for the info dialogs start at 0 and 20. Index 11 shows 15 to 20,
        // and unlisted model codes end up with 0 and 0.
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
            // Indexes 1, 3, 6, 8 and 10 fall through to take lower value 20 from this case, so
            // they show 20 to 28. Model "f" keeps the starting upper value and shows 20 to 20.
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
        rootView.findViewById(R.id.selectModeHeader).setOnClickListener(v -> showSelectModeInfo(v));
        // These are effectively final copies so the click lambdas can capture the bounds.
        int finalLower = lowerValue;
        int finalUpper = upperValue;
        rootView.findViewById(R.id.titleThrottleMode).setOnClickListener(v -> showThrottleModeInfo(finalLower, finalUpper, v));
        rootView.findViewById(R.id.include_slider_speed_based_power_limit)
                .findViewById(R.id.hint).setOnClickListener(v -> showPowerLimitInfo(finalLower, finalUpper, v));
        rootView.findViewById(R.id.include_slider_speed_based_current_raising)
                .findViewById(R.id.hint).setOnClickListener(v -> showSmoothnessInfo(v));
        rootView.findViewById(R.id.include_slider_accBoost).findViewById(R.id.hint)
                .setOnClickListener(v -> showAccBoostInfo(v));
        rootView.findViewById(R.id.titleMotorPwmOvermodulation).setOnClickListener(v -> showOvermodulationInfo(v));
    }

    private void showWheelSizeInfo(float wheelSize, View v) {
        showInfoDialog(S(R.string.infoTitle_wheelSize),
                Html.fromHtml(String.format(S(R.string.info_wheelSize), wheelSize)));
    }

    private void nextPoint(View v) {
        // curveIndex stays within 0 to 3, the four editable points. Next on the last point does
        // nothing.
        if (curveIndex < 3) {
            curveIndex++;
            refreshCurve();
        }
    }

    private void refreshBrakeCurve() {
        int[] data = (int[]) ScooterData.getInstance().getBrakeCurve().e();

        updateExpertVisibility();
        updateSliderValue(R.id.include_slider_autobraking, brakePage, ((Integer) ScooterData.getInstance().getAutoBraking().e()).intValue(), true, false);
        updateSliderValue(R.id.include_slider_brakeMinSpeed, brakePage, ((Integer) ScooterData.getInstance().getBrakeMinSpeed().e()).intValue(), false, false);
        updateSliderValue(R.id.include_slider_brakeOvershootCurrent, brakePage, ((Integer) ScooterData.getInstance().getBrakeOvershootCurrent().e()).intValue(), false, false);
        updateSliderValue(R.id.include_slider_brakeBoost, brakePage, ((Integer) ScooterData.getInstance().getBrakeBoost().e()).intValue(), true, false);
        // Draw point
        TextView idx = brakeCurveSection.findViewById(R.id.selected_p);
        // brakeCurveIndex is 0-based but shown 1-based, out of four points.
        idx.setText("Selected: " + (brakeCurveIndex + 1) + "/4");

        EditText val = brakeCurveSection.findViewById(R.id.value_p);
        // The text box shows the raw stored value of the selected point, before the division used
        // for the graph.
        val.setText(String.valueOf(data[brakeCurveIndex]));

        // Draw graph
        d_2 boostSeries = new d_2(new b_2[]{
                new b_2(0.0, 0.0),
                new b_2(1.0, data[0] / 1000),
                new b_2(2.0, data[1] / 1000),
                new b_2(3.0, data[2] / 1000),
                new b_2(4.0, data[3] / 1000)
        });

        boostSeries.u(true);
        boostSeries.t(20f);

        GraphView graph = brakeCurveSection.findViewById(R.id.curve);
        graph.getViewport().E(false);
        graph.getViewport().F(false);
        graph.getViewport().G(true);
        graph.getViewport().C(0.0);
        graph.getViewport().A(4.0);

        graph.getViewport().H(true);
        graph.getViewport().D(0.0);
        graph.getViewport().B(100.0);

        graph.h();

        graph.a(boostSeries);

        graph.getGridLabelRenderer().N(Color.BLACK);
    }

    static View getCurrentSection(MotorSettingsFragment fragment) {
        return fragment.batteryPage;
    }

    private void setupUserInterfaceSection() {
        dashPage = inflateCard(
                (CardView) rootView.findViewById(R.id.card_user_interface),
                "User interface",
                "Change display and button behavior",
                R.layout.include_content_profile_user_interface
        );

        ConstraintLayout mainDashBlock = dashPage.findViewById(R.id.main_dash_data);
        TextView mainDashText = mainDashBlock.findViewById(R.id.confirmation_dialog_textView);
        mainDashText.setText(buildSpeedOptions()[0]);
        mainDashBlock.setOnClickListener(v -> showMainDashList(mainDashText, "Select main dash data", v));

        ConstraintLayout altDashBlock = dashPage.findViewById(R.id.alt_dash_data);
        TextView altDashText = altDashBlock.findViewById(R.id.confirmation_dialog_textView);
        altDashText.setText(buildMainDataOptions()[0]);
        altDashBlock.setOnClickListener(v -> showAltDashList(altDashText, "Select alternating dash data", v));

        ConstraintLayout batteryBarBlock = dashPage.findViewById(R.id.battery_bar_data);
        TextView batteryBarText = batteryBarBlock.findViewById(R.id.confirmation_dialog_textView);
        batteryBarText.setText(buildThrottleOptions()[0]);
        batteryBarBlock.setOnClickListener(v -> showBatteryBarList(batteryBarText, "Select battery bar data", v));

        ConstraintLayout idleDashBlock = dashPage.findViewById(R.id.idle_dash_data);
        TextView idleDashText = idleDashBlock.findViewById(R.id.confirmation_dialog_textView);
        idleDashText.setText(buildAltDataOptions()[0]);
        idleDashBlock.setOnClickListener(v -> showIdleDashList(idleDashText, "Select idle dash data", v));

        ConstraintLayout beepBlock = dashPage.findViewById(R.id.profile_beep_type);
        TextView beepText = beepBlock.findViewById(R.id.confirmation_dialog_textView);
        beepText.setText(beepOptions[0]);
        beepBlock.setOnClickListener(v -> showInitBeepPicker(beepText, "Select profile beep type", v));

        ((Switch) dashPage.findViewById(R.id.no_pwr_beep)).setOnCheckedChangeListener((btn, checked) -> onBrakeBoostToggled(btn, checked));

        ((Switch) dashPage.findViewById(R.id.swap_btn_fun)).setOnCheckedChangeListener((btn, checked) -> onBrakeBitToggled(btn, checked));

        TextView info = (TextView) rootView.findViewById(R.id.mainDashDataTitle);
        String uiTitle = S(R.string.infoTitle_ui);
        Spanned uiCaption = Html.fromHtml(S(R.string.info_ui));
        info.setOnClickListener(v -> showInfoPopup(uiTitle, uiCaption, v));
    }

    private void showPwmFrequencyInfo(View v) {
        showInfoDialog(S(R.string.infoTitle_pwmFrequency), Html.fromHtml(S(R.string.info_pwmFrequency)));
    }

    // Shows the manual curve editor while auto-advanced is on, otherwise the curve builder button
    private static void onAutoAdvancedToggled(Switch autoAdvancedSwitch, Button buildCurveButton, Switch lockTouchSwitch,
            TextView selectedPointText, EditText pointValueText, Button previousButton, Button nextButton,
            CompoundButton button, boolean checked) {
        // Only user presses change the layout. A checked state set from code, such as while
        // loading a profile, leaves visibility as it is.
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
        int[] points = readCurvePoints(view);
        d_2 series = new d_2(new b_2[]{
                new b_2(0.0, 0.0),
                new b_2(1.0, points[0] / 100),
                new b_2(2.0, points[1] / 100),
                new b_2(3.0, points[2] / 100),
                new b_2(4.0, points[3] / 100)
        });
        series.u(true);
        series.t(20f);

        GraphView graph = view.findViewById(R.id.curve_preview);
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
        graph.getGridLabelRenderer().N(Color.BLACK);
    }

    static View getAccelSection(MotorSettingsFragment fragment) {
        return fragment.accelSection;
    }

    /**
     * Returns true for an empty array.
     */
    public static boolean areAllZero(int[] array) {
        for (int value : array) {
            if (value != 0)
                return false;
        }

        return true;
    }

    private void showOtherMotorSettingsInfo(View v) {
        showInfoDialog(S(R.string.infoTitle_otherMotorSettings), Html.fromHtml(S(R.string.info_otherMotorSettings)));
    }

    private boolean onCurveTouched(View v, MotionEvent event) {
        boolean locked = ((Switch) curvePage.findViewById(R.id.lock_curve_touch)).isChecked();
        boolean autoAdvanced = ((Switch) curvePage.findViewById(R.id.switch_auto_advanced)).isChecked();
        int offset = 0;
        if (!locked && autoAdvanced) {
            // While editing is allowed, the parent is kept from taking the gesture as a scroll and
            // the event is consumed. Only the release writes a point. Otherwise the parent may
            // intercept again and the event is passed on.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The graph width holds five equal slots; slots 1 to 4 are the editable points
                float x = event.getX() / v.getWidth();
                // Screen y grows downward, so the value is inverted: a release a quarter of the
                // way down gives 0.75. Clamping keeps releases above or below the view within 0 to
                // 1.
                float y = Math.max(0.0F, Math.min(1.0F, 1.0F - event.getY() / v.getHeight()));
                // A release at half width gives 0.5 * 5 = 2.5, truncated to 2, so curveIndex
                // becomes 1. A release left of the view gives a negative x that truncates to 0,
                // and one right of it gives 5 or more. Both are ignored, as is the leftmost slot.
                int point = (int) (x * 5.0F);
                if (point >= 1 && point <= 4) {
                    curveIndex = point - 1;
                    // The point is sent as a fraction scaled to 0 to 10000, so 0.75 becomes 7500.
                    byte[] data = BitUtils.toBytes((int) (y * 10000.0F));
                    // Sports, Drive and Brake curves start 8, 4 and 12 past the profile address.
                    // Any other mode, Eco included, uses offset 0. The point index is added on
                    // top.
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
                    sendRaw((byte) (getProfileAddress() + offset + curveIndex), data);
                    loadProfile((Integer) ScooterData.getInstance().getProfileIndex().e());
                }
            }
            return true;
        }
        v.getParent().requestDisallowInterceptTouchEvent(false);
        return false;
    }
}
