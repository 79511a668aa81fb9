/*
 * Runs the main screen: a fragment container first filled with DeviceListFragment, a toolbar whose
 * up arrow follows the fragment back stack, and two background checks started in onCreate. One
 * check fetches the app version and platform list into fields. The other fetches the latest build
 * number, caches it in shared preferences, and, when it is above this app's build, posts an update
 * dialog to the main thread. That dialog can be dismissed when the app is one build behind and
 * otherwise blocks; its update button opens the store or an APK page and ends the process.
 * Activity results are passed on to the fragment in the container.
 */
package sh.cfw.utility;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

import app.firmware.DisclaimerDialog;

public class MainActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

    public String[] models = {"pro", "pro2", "m365", "max"};
    public int appVersion = 0, buildVersion = 0;
    List<String> platforms = new ArrayList<>();
    public boolean optionsEnabled = true;
    public boolean updateRequired = false;

    /**
     * Each check runs on its own plain thread so its fetches stay off the main thread. The two run
     * in parallel and neither waits for the other.
     */
    private void startBuildCheck() {
        new Thread(this::fetchLatestBuild).start();
    }
    private void startVersionCheck() {
        new Thread(this::fetchPlatforms).start();
    }

    // Opens the store page (or the APK download page) and closes the app.
    private void openMarketUpdate(DialogInterface dialog, int which) {
        // Store installs try the market: link first and fall back to the browser page if no app
        // handles it. Either way the activity finishes and System.exit(0) ends the whole process.
        if (isInstalledFromStore(this)) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=sh.cfw.utility"));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                openApkPage();
            }
        } else {
            openApkPage();
        }
        finish();
        System.exit(0);
    }

    /**
     * The target build is shown in upper-case hex, so build 48 appears as 0x30.
     */
    private void showUpdateDialog(int buildLag) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this).setTitle("App update available")
                .setMessage("You are " + buildLag + " build(s) behind!\nPlease update your app to build 0x" + Integer.toHexString(buildVersion).toUpperCase())
                .setPositiveButton("Update now", this::openMarketUpdate)
                .setCancelable(false);
        // A lag under 2 gets a Later button that only closes the dialog. With a lag of 2 or more
        // there is no way out except Update now, since the dialog is not cancelable. For example,
        // build 48 gives lag 1 and a Later button, while build 50 gives lag 3 and sets
        // updateRequired.
        if(buildLag < 2) {
            builder.setNegativeButton("Later", (dialog, which) -> {});
        } else {
            updateRequired = true;
        }
        builder.show();
    }

    private void fetchLatestBuild() {
        ShfwHelper shFwHelper = new ShfwHelper(this, this);
        try {
            // The reply is parsed as hex, so "30" becomes 48. Any failure in fetching or parsing
            // falls back to the last saved value, or to 0 if none was saved, and 0 shows no
            // dialog.
            buildVersion = Integer.parseInt(shFwHelper.fetchUrl("https://updates.example/get-latest.php?dl=build"), 16);
            SharedPreferences.Editor editor = getSharedPreferences("lastAppVersion", MODE_PRIVATE).edit();
            editor.putInt("last", buildVersion);
            // commit() writes synchronously, which only blocks this background thread.
            editor.commit();
        } catch(Exception e) {
            buildVersion = getSharedPreferences("lastAppVersion", MODE_PRIVATE).getInt("last", 0);
        }
        // 47 is the build number of this app
        if(buildVersion > 47 && buildVersion != 0) {
            // For example, a fetched build of 49 gives a lag of 2.
            int buildLag = buildVersion - 47;
            // Dialogs must be shown from the main thread, and only while this screen is still open.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!isFinishing() && !isDestroyed()) {
                    showUpdateDialog(buildLag);
                }
            });
        }
    }

    private void fetchPlatforms() {
        ShfwHelper shFwHelper = new ShfwHelper(this, this);
        try {
            // The app version is parsed as decimal, unlike the hex build number. The platform list
            // is filled locally and swapped into the field only after every entry has been read,
            // so a failure part-way leaves the previous list in place. Any failure resets
            // appVersion to 0.
            appVersion = Integer.parseInt(shFwHelper.fetchUrl("https://releases.example/?do=app_version"));
            String resp = shFwHelper.fetchUrl("https://releases.example/?do=platforms");
            JSONArray newPlatforms = new JSONArray(resp);
            List<String> platformsLocal = new ArrayList<>();
            for(int i = 0; i < newPlatforms.length(); i++) {
                // for loop to copy items to list
                platformsLocal.add(newPlatforms.getString(i));
            }
            this.platforms = platformsLocal;
        } catch(Exception e) {
            appVersion = 0;
        }
    }

    /**
     * Cycles the toolbar through black, red, green, blue and back to black while ok is true. Each
     * step posts a fade of the given length and then sleeps for that same time, so the next fade
     * starts as the previous one ends. ok is never changed inside, so a true value loops until the
     * thread is interrupted.
     */
    private void animateToolbar(boolean ok, int time, Toolbar bar) {
        try {
            while(ok) {
                animateToolbarColor(time, new int[] {0,0,0}, new int[] {255,0,0}, bar);
                Thread.sleep(time);
                animateToolbarColor(time, new int[] {255,0,0}, new int[] {0,255,0}, bar);
                Thread.sleep(time);
                animateToolbarColor(time, new int[] {0,255,0}, new int[] {0,0,255}, bar);
                Thread.sleep(time);
                animateToolbarColor(time, new int[] {0,0,255}, new int[] {0,0,0}, bar);
                Thread.sleep(time);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Callable from any thread, because the animator is created and started on the main looper. It
     * drives the view's backgroundColor property through its setter, with ArgbEvaluator blending
     * each channel. Alpha is always 255, and each array holds red, green and blue in the range 0
     * to 255.
     */
    public void animateToolbarColor(int time, int[] rgbin, int[] rgbout, Toolbar bar) {
        ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        new Handler(Looper.getMainLooper()).post (() -> {
            ObjectAnimator animator = ObjectAnimator.ofObject(bar, "backgroundColor", argbEvaluator,
                    Color.argb(255, rgbin[0], rgbin[1], rgbin[2]),
                    Color.argb(255, rgbout[0], rgbout[1], rgbout[2]));
            animator.setDuration(time);
            animator.start();
        });
    }

    void openApkPage() {
        // The browser selector makes the page open in a browser app rather than in any app that
        // claims the link.
        final Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
        intent.setData(Uri.parse("https://updates.example/apk"));
        startActivity(intent);
    }

    /**
     * Only the two listed installer packages count as the store. A null installer, as for a
     * sideloaded APK, gives false.
     */
    boolean isInstalledFromStore(Context context) {
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        return installer != null && validInstallers.contains(installer);
    }


    // Tapping outside of EditText will hide keyboard and remove focus from EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                // The focused field's on-screen rectangle is compared with the touch's raw screen
                // coordinates, which use the same global frame. The event is always passed on to
                // super, so the tap still reaches its target.
                Rect r = new Rect();
                v.getGlobalVisibleRect(r);
                if (!r.contains((int)event.getRawX(), (int)event.getRawY())) {
                    Log.d("focus", "touchevent");
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackStackChanged() {
        // The up arrow is shown only while at least one entry is on the fragment back stack.
        getSupportActionBar().setDisplayHomeAsUpEnabled(getSupportFragmentManager().getBackStackEntryCount() > 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Forwards every result to the fragment currently in the container, so that fragment
        // handles results of requests it started.
        getSupportFragmentManager().findFragmentById(R.id.fragment).onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main);
        Toolbar bar = findViewById(R.id.toolbar);
        setSupportActionBar(bar);

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // On first creation the device list is added. After recreation the fragment manager
        // restores the fragments itself, so only the up arrow state is refreshed.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment, new DeviceListFragment(), "devices");
            transaction.commit();
        } else {
            onBackStackChanged();
        }

        new DisclaimerDialog(this, this);

        // Both checks start each time the activity is created, including after recreation.
        startVersionCheck();
        startBuildCheck();

        new Thread(() -> animateToolbar(false, 2000, bar)).start();
    }
}
