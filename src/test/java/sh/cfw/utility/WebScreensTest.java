/*
 * Drives three screens under Robolectric through their intents and checks what they show and
 * return. The builder host is built with a model, fed WebViewClient callbacks by hand, and judged
 * by whether it finishes and what result it returns. The enrolment screen is rebuilt several times
 * with different flags, so what one instance saved must be seen by the next. The parameter viewer
 * is built twice from one intent, the second time with the changelog flag added. Dialogs and
 * toasts are read only after the main looper has run, through the helpers in Ui.
 */
package sh.cfw.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.idle;
import static testing.Ui.latest;
import static testing.Ui.message;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import sh.cfw.utility.activities.ParamsViewerActivity;

// The web-side screens: the builder page's host, SHFW enrolment and the parameter viewer.
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * Runs the full create, start and resume sequence with model "pro". The first test expects
     * that value as the last path segment of the page the screen loads.
     */
    private static BuilderActivity builder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuilderActivity.class).putExtra("model", "pro");
        return Robolectric.buildActivity(BuilderActivity.class, intent).setup().get();
    }

    @Test
    public void builderReturnsTheFirstBuiltFirmwareThePageLoads() {
        BuilderActivity activity = builder();
        WebView page = activity.findViewById(R.id.builder);
        assertEquals("https://builder.example/android_view/pro/", shadowOf(page).getLastLoadedUrl());

        // This is the client the activity installed on the WebView. Calling it directly plays the
        // page's resource loads and errors without any network.
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A script of the page and the bare root of the download host must both leave the screen
        // open. Only a URL naming a file on that host ends it, and that exact URL, query included,
        // comes back under the "result" extra.
        client.onLoadResource(page, "https://builder.example/app.js");
        client.onLoadResource(page, "https://dl.example/");
        assertFalse(activity.isFinishing());
        client.onLoadResource(page, "https://dl.example/pro.zip?speed=25");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://dl.example/pro.zip?speed=25", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void builderLoadErrorsShowOneToastAndCancel() {
        BuilderActivity activity = builder();
        WebView page = activity.findViewById(R.id.builder);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Two errors arrive in a row, but the test expects a single toast, so the second error
        // must not show another one; the result is cancelled.
        client.onReceivedError(page, null, null);
        client.onReceivedError(page, null, null);
        // Toasts are counted only after the main looper runs the work the errors posted.
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /**
     * Each call builds a new activity from scratch. What the enrolment test sees across calls can
     * come only from state the screen keeps outside the activity instance.
     */
    private static ActivityController<EnrollActivity> enroll(boolean usingShfw, boolean eligible) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnrollActivity.class)
                .putExtra("usingSHFW", usingShfw).putExtra("eligibleSHFW", eligible);
        return Robolectric.buildActivity(EnrollActivity.class, intent).setup();
    }

    @Test
    public void enrolmentNeedsEligibilityAndAgreementAndSurvivesARestart() {
        // When the model is not eligible, a click answers with a dialog and leaves the button on
        // Opt-In.
        EnrollActivity ineligible = enroll(false, false).get();
        Button button = ineligible.findViewById(R.id.shfwenroll);
        button.performClick();
        assertTrue(message(latest()).startsWith("This model is not eligible"));
        assertEquals("Opt-In", button.getText().toString());

        // When the model is eligible but the agreement box is unticked, the click is refused;
        // ticking the box and clicking again opts in.
        EnrollActivity activity = enroll(true, true).get();
        button = activity.findViewById(R.id.shfwenroll);
        button.performClick();
        assertEquals("You must read & agree first.", message(latest()));
        ((CheckBox) activity.findViewById(R.id.shfwagreed)).setChecked(true);
        button.performClick();
        assertEquals("Opt-Out", button.getText().toString());

        // A fresh instance with the same flags must start opted in, with the agreement box locked,
        // which shows the opt-in outlived the activity that made it. While usingSHFW is true, a
        // click only asks for removal and stays on Opt-Out.
        EnrollActivity restarted = enroll(true, true).get();
        button = restarted.findViewById(R.id.shfwenroll);
        assertEquals("Opt-Out", button.getText().toString());
        assertFalse(restarted.findViewById(R.id.shfwagreed).isEnabled());
        button.performClick();
        assertEquals("Opt-Out", button.getText().toString());
        assertTrue(message(latest()).startsWith("Please remove SHFW"));

        // With usingSHFW false, the same click opts out. Each step depends on the state left by
        // the one before, so the order must stay as it is.
        EnrollActivity removed = enroll(false, true).get();
        button = removed.findViewById(R.id.shfwenroll);
        button.performClick();
        assertEquals("Opt-In", button.getText().toString());
    }

    @Test
    public void paramsViewerListsTheStringsUnderTheTitle() {
        // The "parameters" array fills the list in order, so item 1 is the second string.
        // "fileName" becomes the title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParamsViewerActivity.class)
                .putExtra("parameters", new String[]{"speed=25", "brake=on"}).putExtra("fileName", "pro-70.zip");
        ParamsViewerActivity activity = Robolectric.buildActivity(ParamsViewerActivity.class, intent).setup().get();
        assertEquals("pro-70.zip", ((TextView) activity.findViewById(R.id.fw_params_title)).getText().toString());
        ListView list = activity.findViewById(R.id.paramsListView);
        assertEquals("brake=on", list.getAdapter().getItem(1));
        assertEquals("Firmware parameters", ((TextView) activity.findViewById(R.id.params_activity_header)).getText().toString());

        // Adding "isChangelog" to the same intent changes only the header text; the button then
        // closes the screen.
        intent.putExtra("isChangelog", true);
        activity = Robolectric.buildActivity(ParamsViewerActivity.class, intent).setup().get();
        assertEquals("Firmware changelog", ((TextView) activity.findViewById(R.id.params_activity_header)).getText().toString());
        activity.findViewById(R.id.params_viewer_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
