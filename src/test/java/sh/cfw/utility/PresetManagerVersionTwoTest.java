/*
 * Repeats the preset jobs against sh.cfw.utility.activities.ManagerActivity through the helpers of
 * PresetManagerTest. It adds replacing a saved preset's build, and refusing a preset saved with
 * output=zip2 until Update cache rewrites it to zip3. It also covers flashing through
 * StreamHolder. When a test needs an older state, the preset is seeded straight into the per-model
 * SharedPreferences lists.
 */
package sh.cfw.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sh.cfw.utility.PresetManagerTest.BUILT;
import static sh.cfw.utility.PresetManagerTest.build;
import static sh.cfw.utility.PresetManagerTest.create;
import static sh.cfw.utility.PresetManagerTest.deleteTheLastPresetAndTryTheRest;
import static sh.cfw.utility.PresetManagerTest.open;
import static sh.cfw.utility.PresetManagerTest.stored;
import static sh.cfw.utility.PresetManagerTest.text;
import static sh.cfw.utility.PresetManagerTest.updateOfflineKeepsTheCache;
import static testing.Ui.click;
import static testing.Ui.clickItem;
import static testing.Ui.latest;
import static testing.Ui.message;
import static testing.Ui.waitFor;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.StreamHolder;
import sh.cfw.utility.activities.ManagerActivity;
import standin.WebServer;

// The CFW Manager in sh.cfw.utility.activities: the same jobs, plus Replace and the zip2 migration.
@RunWith(RobolectricTestRunner.class)
public class PresetManagerVersionTwoTest {
    @Before
    public void setUp() throws Exception {
        WebServer.start();
    }

    @After
    public void tearDown() {
        WebServer.stop();
    }

    @Test
    public void createsReplacesAndReturnsAPreset() {
        ManagerActivity activity = open(ManagerActivity.class, false);
        create(activity, BUILT, "Daily");
        waitFor(() -> text(activity, R.id.name_manager).equals("Daily"));
        assertEquals("r2411-mi", text(activity, R.id.prod_manager));

        build(activity, "https://dl.example/pro.zip?speed=30");
        // Positive on the new-CFW dialog means Replace; the next dialog lists the saved presets,
        // and item 0 is the one overwritten.
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        clickItem(latest(), 0);
        // Only the address at index 0 changes; the name stays Daily, as the reload by name below
        // shows.
        waitFor(() -> "https://dl.example/pro.zip?speed=30".equals(stored("pro_address", 0)));
        activity.loadPreset("Daily");
        // The reloaded preset shows the parameters of the replacing build.
        waitFor(() -> "speed=30".equals(((ListView) activity.findViewById(R.id.paramsList)).getAdapter().getItem(0)));
        updateOfflineKeepsTheCache(activity, "pro-4461696C79.zip");

        activity.findViewById(R.id.returnPreset).performClick();
        // The result is the cached file, whose name still follows the preset's name after the
        // replace.
        assertEquals("pro-4461696C79.zip", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void anOldZip2PresetIsRefusedUntilItsCacheIsUpdated() {
        // Seeds one preset into the four parallel lists, each with size 1 and entry "0", whose
        // address still asks for output=zip2.
        String[][] lists = {{"pro", "Old"}, {"pro_modified", "long ago"}, {"pro_rev", "r1"},
                {"pro_address", "https://dl.example/pro.zip?output=zip2&speed=20"}};
        for (String[] list : lists) {
            RuntimeEnvironment.getApplication().getSharedPreferences(list[0], Context.MODE_PRIVATE).edit()
                    .putInt("size", 1).putString("0", list[1]).commit();
        }
        ManagerActivity activity = open(ManagerActivity.class, false);
        activity.findViewById(R.id.returnPreset).performClick();
        // Returning such a preset is refused with a message instead of a result.
        assertTrue(message(latest()).startsWith("This custom firmware was made in an older version"));

        activity.findViewById(R.id.updCached).performClick();
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        // Update cache rewrites zip2 to zip3 in the stored address and takes the server's current
        // revision.
        waitFor(() -> "https://dl.example/pro.zip?output=zip3&speed=20".equals(stored("pro_address", 0)));
        assertEquals("r2411-mi", stored("pro_rev", 0));
        activity.loadPreset("Old");
        waitFor(() -> text(activity, R.id.name_manager).equals("Old"));
        assertEquals("output=zip3", ((ListView) activity.findViewById(R.id.paramsList)).getAdapter().getItem(0));

        activity.findViewById(R.id.returnPreset).performClick();
        // Once rewritten, the preset is returned and carries its name under "name".
        assertEquals("Old", shadowOf(activity).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void flashHandsBackTheNewBuildThroughStreamHolder() throws Exception {
        ManagerActivity activity = open(ManagerActivity.class, false);
        build(activity, BUILT);
        click(latest(), DialogInterface.BUTTON_NEUTRAL);
        // Type "stream" means the build is handed over in memory through StreamHolder, not as an
        // address or a file.
        assertEquals("stream", shadowOf(activity).getResultIntent().getStringExtra("type"));
        ZipInputStream zip = new ZipInputStream(StreamHolder.getInstance().getStream());
        assertEquals("params.txt", zip.getNextEntry().getName());
        // The speed=25 query pair shows up in params.txt as -speed=25.
        assertTrue(new String(ManagerActivity.readStreamFully(zip)).contains("-speed=25"));
    }

    @Test
    public void afterTheLastPresetIsDeletedLoadRenameAndUpdateDoNothing() {
        deleteTheLastPresetAndTryTheRest(open(ManagerActivity.class, false));
    }
}
