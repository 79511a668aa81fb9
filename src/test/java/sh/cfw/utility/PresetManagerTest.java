/*
 * Exercises the preset manager end to end through its screen, talking to the local WebServer. A
 * preset is built by feeding a result back to the builder request, then named and saved into
 * per-model SharedPreferences lists. It is then shown, renamed, deleted, refreshed from the server
 * and returned to the caller. Names, addresses and revisions sit in parallel lists at the same
 * index, which the delete test checks. The static helpers take any Activity, so the version-two
 * test reuses them. Saves and loads run off the main thread, so checks wait with waitFor.
 */
package sh.cfw.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.click;
import static testing.Ui.clickItem;
import static testing.Ui.editText;
import static testing.Ui.latest;
import static testing.Ui.message;
import static testing.Ui.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebServer;

// The CFW Manager in sh.cfw.utility: presets made with the builder, kept per model.
@RunWith(RobolectricTestRunner.class)
public class PresetManagerTest {
    /**
     * Its query becomes the preset's parameter list, one entry per pair, as the first test shows.
     */
    static final String BUILT = "https://dl.example/pro.zip?speed=25&brake=on";

    @Before
    public void setUp() throws Exception {
        // The manager fetches revisions from this server; each test starts it and stops it
        // afterwards, so a server stopped by one test does not carry over.
        WebServer.start();
    }

    @After
    public void tearDown() {
        WebServer.stop();
    }

    static <T extends Activity> T open(Class<T> manager, boolean offline) {
        // The model extra picks which per-model lists are used, here "pro". The offline flag makes
        // the manager refuse to return a saved preset.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), manager).putExtra("model", "pro").putExtra("offline", offline);
        return Robolectric.buildActivity(manager, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String stored(String list, int index) {
        // Each list is a SharedPreferences file named after the list, with entries keyed by their
        // index as a string; a missing entry gives null.
        return RuntimeEnvironment.getApplication().getSharedPreferences(list, Context.MODE_PRIVATE).getString(String.valueOf(index), null);
    }

    static int storedCount() {
        // The "size" entry of the name list is the preset count, 0 when nothing was saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("pro", Context.MODE_PRIVATE).getInt("size", 0);
    }

    // Plays the builder's answer, then Create and a name, as the user does.
    static void build(Activity activity, String address) {
        activity.findViewById(R.id.createCFW).performClick();
        // peek leaves the builder request queued, so later reads of started activities still see
        // it.
        Intent started = shadowOf(activity).peekNextStartedActivity();
        assertEquals("pro", started.getStringExtra("model"));
        // Answers that request as the builder would, with the built address under "result"; this
        // opens the new-CFW dialog.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("result", address));
    }

    static void create(Activity activity, String address, String name) {
        // Taken before building, so the wait below ends only when this save adds an entry.
        int before = storedCount();
        build(activity, address);
        AlertDialog made = latest();
        assertTrue(message(made).startsWith("You've made a new CFW!"));
        // The negative button leads to naming and saving, unlike the neutral one, which flashes.
        click(made, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog naming = latest();
        editText(naming.getWindow().getDecorView()).setText(name);
        click(naming, DialogInterface.BUTTON_POSITIVE);
        // Saving is asynchronous; the count grows only once the preset is stored.
        waitFor(() -> storedCount() > before);
    }

    static void rename(Activity activity, String name) {
        activity.findViewById(R.id.renamePreset).performClick();
        AlertDialog dialog = latest();
        editText(dialog.getWindow().getDecorView()).setText(name);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void createsShowsRenamesAndReturnsAPreset() {
        ManagerActivity activity = open(ManagerActivity.class, false);
        create(activity, BUILT, "Daily");
        // The new preset becomes the one shown once its load finishes.
        waitFor(() -> text(activity, R.id.name_manager).equals("Daily"));
        ListView params = activity.findViewById(R.id.paramsList);
        assertEquals("speed=25", params.getAdapter().getItem(0));
        assertEquals("brake=on", params.getAdapter().getItem(1));
        assertEquals("r2411-pro", text(activity, R.id.prod_manager));

        rename(activity, "Sport");
        // The new name is stored at the same index by the time the dialog closes, while the
        // display updates later.
        assertEquals("Sport", stored("pro", 0));
        waitFor(() -> text(activity, R.id.name_manager).equals("Sport"));
        // The cached zip is named "pro-" plus the hex of the name, so the file follows the new
        // name.
        assertTrue(new File(activity.getFilesDir(), "pro-" + ManagerActivity.toHex("Sport".getBytes()) + ".zip").exists());

        activity.findViewById(R.id.returnPreset).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        // A saved preset is returned by its cached file name with type "preset", not by its
        // address.
        assertEquals("pro-53706F7274.zip", result.getStringExtra("result"));
        assertEquals("preset", result.getStringExtra("type"));
    }

    @Test
    public void deleteKeepsTheListsAlignedAndUpdateRefetches() throws Exception {
        ManagerActivity activity = open(ManagerActivity.class, false);
        create(activity, BUILT, "A");
        create(activity, "https://dl.example/pro.zip?speed=30", "B");
        // The first preset stays selected after the second is added.
        waitFor(() -> text(activity, R.id.name_manager).equals("A"));
        // Every list refresh reloads the selected preset on a thread: let those loads land first.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        activity.findViewById(R.id.deletePreset).performClick();
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        // The name and address lists both shift down, so B sits at index 0 in each and the count
        // drops to 1.
        assertEquals(1, storedCount());
        assertEquals("B", stored("pro", 0));
        assertEquals("https://dl.example/pro.zip?speed=30", stored("pro_address", 0));
        // Deleting also removes the deleted preset's cached zip.
        assertFalse(new File(activity.getFilesDir(), "pro-41.zip").exists());

        waitFor(() -> text(activity, R.id.name_manager).equals("B"));
        // Changes the revision the server reports for pro, so the next update has a new one to
        // store.
        WebServer.start().data.getJSONObject("revisions").put("pro", "r2412-pro");
        activity.findViewById(R.id.updCached).performClick();
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        // The refreshed revision is written into the revision list at the selected preset's index.
        waitFor(() -> "r2412-pro".equals(stored("pro_rev", 0)));
        updateOfflineKeepsTheCache(activity, "pro-42.zip");
    }

    // With the network down, Update cache leaves the preset's cached zip as it was.
    static void updateOfflineKeepsTheCache(Activity activity, String file) {
        // The file must already exist with content, else an unchanged size would prove nothing.
        File cached = new File(activity.getFilesDir(), file);
        long size = cached.length();
        assertTrue(size > 0);
        // With the server down the update fails; the short wait lets any background write land
        // before the size is compared.
        WebServer.stop();
        activity.findViewById(R.id.updCached).performClick();
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(size, cached.length());
    }

    @Test
    public void flashReturnsTheAddressAndDetachedModeRefusesToReturn() {
        ManagerActivity activity = open(ManagerActivity.class, false);
        build(activity, BUILT);
        // The neutral button flashes the fresh build directly: the raw address comes back with
        // type "URL".
        click(latest(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(BUILT, shadowOf(activity).getResultIntent().getStringExtra("result"));
        assertEquals("URL", shadowOf(activity).getResultIntent().getStringExtra("type"));

        ManagerActivity detached = open(ManagerActivity.class, true);
        create(detached, BUILT, "Daily");
        detached.findViewById(R.id.returnPreset).performClick();
        // A manager opened offline refuses to return the preset and stays open.
        assertEquals("Please connect to your scooter and try again.", message(latest()));
        assertFalse(detached.isFinishing());
    }

    // Deletes the only preset, then Load, Rename and Update cache: none opens anything or writes a file.
    static void deleteTheLastPresetAndTryTheRest(Activity activity) {
        create(activity, BUILT, "Daily");
        waitFor(() -> text(activity, R.id.name_manager).equals("Daily"));
        activity.findViewById(R.id.deletePreset).performClick();
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        // With no presets left, the name field shows N/C.
        waitFor(() -> storedCount() == 0 && text(activity, R.id.name_manager).equals("N/C"));
        AlertDialog deleting = latest();
        for (int button : new int[]{R.id.returnPreset, R.id.renamePreset, R.id.updCached}) {
            activity.findViewById(button).performClick();
        }
        // The same dialog is still the latest, so none of the three buttons opened another.
        assertSame(deleting, latest());
        assertFalse(activity.isFinishing());
        assertFalse(new File(activity.getFilesDir(), "pro-4461696C79.zip").exists());
    }

    @Test
    public void afterTheLastPresetIsDeletedLoadRenameAndUpdateDoNothing() {
        deleteTheLastPresetAndTryTheRest(open(ManagerActivity.class, false));
    }
}
