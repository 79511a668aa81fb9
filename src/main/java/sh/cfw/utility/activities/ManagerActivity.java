/*
 * Manages the locally cached firmware presets for one model. Each preset's name, modification
 * time, revision and download URL live in four parallel lists, each saved to its own
 * SharedPreferences file keyed by the model, while the preset's zip is stored in app-private
 * storage as model-HEX(name).zip. The builder activity hands back a download URL; onActivityResult
 * then starts a worker that holds the download stream in StreamHolder, and Save, Replace and Flash
 * join that worker before they use the stream. Choosing a preset in the spinner reads params.txt
 * from its zip on a worker thread and posts the display to the main thread. Load hands the zip's
 * file name back to the caller through setResult.
 */
package sh.cfw.utility.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.AlertDialogBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.util.StreamHolder;

import app.util.BitUtils;

import sh.cfw.utility.BuilderActivity;
import sh.cfw.utility.R;

/**
 * Registers itself as the spinner's listener, so every selection starts a background load of that
 * preset's parameters.
 */
public class ManagerActivity extends AppCompatActivity implements Spinner.OnItemSelectedListener {

    /**
     * Digit table indexed by a nibble value from 0 to 15.
     */
    final private static char[] hexArray = "0123456789ABCDEF".toCharArray();
    Spinner presetSpinner;

    /**
     * Turns each byte into two upper-case hex digits, high nibble first; for example the bytes
     * 0x5A 0x01 give "5A01", and an empty array gives "". Preset names pass through here to build
     * their zip file names.
     */
    public static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF lifts negative bytes into 0–255 so the shift reads the right
            // nibble; (byte) -1 becomes 255, which gives "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Replaced from the intent extras in onCreate; it prefixes every preferences key and zip file
     * name, which keeps each model's presets apart.
     */
    String model = "unknown";
    /**
     * Stays null until a preset exists or is chosen; Delete, Rename and Update return at once
     * while it is null.
     */
    String selectedPreset = null;
    /**
     * The four lists are parallel: index i in each one describes the same preset, so every add,
     * set and remove has to touch all four at the same index.
     */
    List presetNames = new ArrayList();
    List modifiedTimes = new ArrayList();
    List revisions = new ArrayList();
    List presetUrls = new ArrayList();
    /**
     * When true, the Flash choice is hidden and Load shows a connect error instead of returning a
     * preset.
     */
    boolean offline = false;
    // Opens the stream of the build the builder last returned.
    private Thread buildHolder;

    /**
     * Runs on a worker thread through savePresetAsync, because fetchRevision and the stream read
     * use the network. A new name appends to all four lists, while an existing name overwrites its
     * own index, which is how Replace reuses an entry.
     */
    private void savePreset(final String presetName, final String url) {
        try {
            // to prevent duplicates
            if (!presetNames.contains(presetName)) {
                presetNames.add(presetName);
                modifiedTimes.add(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
                revisions.add(fetchRevision());
                presetUrls.add(url);
            } else {
                int i = presetNames.indexOf(presetName);
                modifiedTimes.set(i, DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
                revisions.set(i, fetchRevision());
                presetUrls.set(i, url);
            }

            // The zip is whatever StreamHolder currently holds, written under model-HEX(name).zip
            // once it is read whole. Writing to the same name replaces the earlier file.
            awaitBuild();
            // readStreamFully closes the held stream, so the downloaded build can be read only
            // once.
            byte[] zip = readStreamFully(StreamHolder.getInstance().getStream());
            try (FileOutputStream outputStream = openFileOutput(model + "-" + toHex(presetName.getBytes()) + ".zip", MODE_PRIVATE)) {
                outputStream.write(zip);
            }

            // save the presets list with the above data added
            saveAllPresets();


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, and closes the input in the
     * finally block even when a read throws. An empty stream gives an empty array.
     */
    public static byte[] readStreamFully(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[0x1000];
        try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            int count;
            while ((count = inputStream.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, count);
            }

            return output.toByteArray();
        } finally {
            inputStream.close();
        }
    }

    // Holds the new build's stream in StreamHolder; runs on a worker, as the download is network I/O.
    private void holdBuild(URL url) {
        try {
            StreamHolder.getInstance().setStream(url.openStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Save, Replace and Flash use the new build's stream once it is held.
    private void awaitBuild() {
        try {
            buildHolder.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Fire and forget: the thread reports nothing back, and any IOException is only printed inside
     * savePreset.
     */
    public void savePresetAsync(final String presetName, final String url) {
        Thread thread = new Thread(() -> savePreset(presetName, url));
        thread.start();
    }

    /**
     * Only asks for confirmation; the removal itself happens in the positive-button callback.
     */
    public void confirmDelete() {
        if (selectedPreset == null) return;
        new AlertDialogBuilder(this)
                .setTitle("Delete preset " + selectedPreset)
                .setMessage("Are you sure? This cannot be undone.")
                .setPositiveButton("I'm sure", (dialog, which) -> deleteSelectedPreset(dialog, which))
                .setNegativeButton("No", (dialog, which) -> {

                })
                .setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg))
                .show();
    }

    /**
     * Inverse of savePresetList: reads the "size" count and then the entries stored under the keys
     * "0", "1" and so on. A preferences file that was never written gives size 0 and so an empty
     * list.
     */
    public ArrayList loadPresetList(final String key) {
        SharedPreferences prefs = getSharedPreferences(key, MODE_PRIVATE);
        final int size = prefs.getInt("size", 0);
        String[] stringArray = new String[size];
        for (int i = 0; i < size; i++) {
            stringArray[i] = prefs.getString(String.valueOf(i), null);
        }
        return new ArrayList<>(Arrays.asList(stringArray));
    }

    public String fetchRevision() {
        // Several model names share the "mi" endpoint; any other model queries the endpoint named
        // after itself.
        final String apiModel = Arrays.asList("pro","pro2","1s","lite","m365","mi3").contains(model) ? "mi" : model;
        String revision = "";

        try {
            URL url = new URL("https://api.builder.example/" + apiModel + "?get_rev=on");
            String inputLine;
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(url.openStream()))) {
                // Only the last line of the response is kept; an empty response or a failed
                // request leaves the revision as "".
                while ((inputLine = in.readLine()) != null) {
                    revision = inputLine;
                }
            }
            return revision;
        } catch (MalformedURLException e) {
            System.out.println("Malformed URL: " + e.getMessage());
        } catch (IOException e) {
            System.out.println("I/O Error: " + e.getMessage());
        }
        return revision;
    }

    /**
     * Each list is read from the key suffix saveAllPresets writes it under, and because they are
     * always saved together the indexes stay aligned.
     */
    public void loadPresets() {
        presetNames = loadPresetList(model);
        modifiedTimes = loadPresetList(model + "_modified");
        presetUrls = loadPresetList(model + "_address");
        revisions = loadPresetList(model + "_rev");
        if (presetNames.size() > 0) { // auto-select the first preset
            selectedPreset = (String) presetNames.get(0);
        }
    }

    /**
     * Each of the three index-based removes looks the name up in presetNames before presetNames
     * itself is changed, so the name is removed from presetNames last; in any other order the
     * later lookups would return -1.
     */
    private void deleteSelectedPreset(DialogInterface dialog, int which) {
        if (presetNames.size() > 0) {
            if (presetNames.indexOf(selectedPreset) > -1) {
                revisions.remove(presetNames.indexOf(selectedPreset));
                modifiedTimes.remove(presetNames.indexOf(selectedPreset));
                presetUrls.remove(presetNames.indexOf(selectedPreset));
                presetNames.remove(selectedPreset);
                final String filesDir = getFilesDir().getAbsolutePath();
                // Built the same way as in savePreset, so it names the same zip that was written
                // for this preset.
                File fileToDelete = new File(filesDir, model + "-" + toHex(selectedPreset.getBytes()) + ".zip");
                fileToDelete.delete(); // deletes the actual zip file
            }
        }
        if (presetNames.size() <= 0) {
            // Posts the reset to the main thread, so the view is cleared even when the delete runs
            // off it.
            resetParamsView();
            // Nor does any preset stay selected: Load, Rename and Update cache then do nothing.
            selectedPreset = null;
        }
        saveAllPresets();
    }

    /**
     * The result comes back in onActivityResult under this same request code.
     */
    public void openBuilder() { // opens the builder activity.
        final Intent intent = new Intent(this, BuilderActivity.class);
        final Bundle extras = new Bundle();
        extras.putString("model", model);
        intent.putExtras(extras);
        startActivityForResult(intent, 64175);
    }

    /**
     * The LengthFilter caps typed input at maxlen characters; renamePreset checks the length once
     * more before acting.
     */
    public void showRenameDialog() {
        if (selectedPreset == null) return; // this prevents crash if no preset exists / is selected
        final int maxlen = 25;
        final EditText et = new EditText(this);
        et.setHint("");
        et.setText(selectedPreset);
        et.setInputType(InputType.TYPE_CLASS_TEXT);
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlen)});

        new AlertDialogBuilder(this)
                .setTitle("Rename preset " + selectedPreset)
                .setMessage("Enter new name, max " + maxlen + " chars.")
                .setView(et)
                .setPositiveButton("Rename", (dialog, which) -> renamePreset(et, maxlen, dialog, which))
                .setNegativeButton("Cancel", (dialog, which) -> {
                })
                .setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg))
                .show();
    }

    /**
     * Rejects a name already in the list so that names and zip files stay one-to-one. The zip is
     * renamed before the list entry, so the file carries the new hex name by the time the list is
     * saved.
     */
    private void renamePreset(final EditText et, final int maxlen, DialogInterface dialog, int which) {
        if (et.getText().toString().length() > maxlen) return;
        if (presetNames.contains(et.getText().toString())) return;

        final String filesDir = getFilesDir().getAbsolutePath();
        File fileToRename = new File(filesDir, model + "-" + toHex(selectedPreset.getBytes()) + ".zip");
        File newfileName = new File(filesDir, model + "-" + toHex(et.getText().toString().getBytes()) + ".zip");
        fileToRename.renameTo(newfileName); // rename actual zip file

        presetNames.set(presetNames.indexOf(selectedPreset), et.getText().toString());

        saveAllPresets(); // update config
    }

    /**
     * Posts to the main looper so that worker threads can call it.
     */
    void resetParamsView() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(this::clearParamsView);
    }

    /**
     * Empties the parameter list and shows "N/C" in the name, time and revision fields.
     */
    private void clearParamsView() {
        final String[] paramStrings = {};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.params_listview, paramStrings);
        ListView paramsList = findViewById(R.id.paramsList);
        paramsList.setAdapter(adapter);
        BitUtils.resizeListView(paramsList, -1);

        TextView nameView = (TextView) findViewById(R.id.name_manager);
        nameView.setText("N/C");
        TextView timeView = (TextView) findViewById(R.id.ts_manager);
        timeView.setText("N/C");
        TextView revisionView = (TextView) findViewById(R.id.prod_manager);
        revisionView.setText("N/C");
    }

    /**
     * The checks run in order: offline first, then no selection, then a legacy URL. A stored URL
     * with output=zip2 marks a cache that cannot be loaded until Update cache rewrites it to
     * output=zip3.
     */
    public void returnSelectedPreset() {
        if (offline) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(this::showConnectError);
            return;
        }
        if (selectedPreset == null || selectedPreset.equals("")) return;
        if (((String) presetUrls.get(presetNames.indexOf(selectedPreset))).contains("output=zip2")) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(this::showOldCacheError);
            return;
        }
        final Intent finishintent = new Intent();
        // Only the file name is returned, built the same way as when the zip was saved.
        finishintent.putExtra("result", model + "-" + toHex(selectedPreset.getBytes()) + ".zip");
        finishintent.putExtra("name", selectedPreset);
        finishintent.putExtra("type", "preset");
        finishintent.putExtra("requestCode", 47791);
        setResult(RESULT_OK, finishintent);
        finish();
    }

    private void showConnectError() {
        new AlertDialogBuilder(this)
                .setTitle("Error")
                .setMessage("Please connect to your scooter and try again.")
                .setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg))
                .show();
    }

    private void showOldCacheError() {
        new AlertDialogBuilder(this)
                .setTitle("Error")
                .setMessage(Html.fromHtml("This custom firmware was made in an older version of the app and cannot be loaded " +
                        "unless you update the locally cached version. <br />Please click the <b>Update cache</b> button. " +
                        "Your settings won't be lost."))
                .setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg))
                .show();
    }

    /**
     * Writes the count under "size" and each element under its index. Keys beyond a shrunk size
     * stay in the file but are never read, since loadPresetList stops at size. apply commits in
     * the background.
     */
    public void savePresetList(final String key, List list) {
        SharedPreferences prefs = getSharedPreferences(key, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("size", list.size());
        for (int i = 0; i < list.size(); i++) {
            editor.putString(String.valueOf(i), (String) list.get(i));
        }
        editor.apply();
    }

    /**
     * The key suffixes must match the ones loadPresets reads. The spinner refresh is posted
     * because this runs on worker threads as well.
     */
    public void saveAllPresets() {
        savePresetList(model, presetNames);
        savePresetList(model + "_modified", modifiedTimes);
        savePresetList(model + "_rev", revisions);
        savePresetList(model + "_address", presetUrls);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(this::refreshPresetSpinner);
    }

    private void refreshPresetSpinner() {
        // Copies the names so that the adapter does not share the list that worker threads keep
        // changing.
        ArrayList<String> presetList = new ArrayList<>(presetNames);
        ArrayAdapter<String> presetAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, presetList);
        presetAdapter.setNotifyOnChange(true);
        presetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presetSpinner.setAdapter(presetAdapter);
    }

    /**
     * The zip is read off the main thread; the results are posted back from loadPresetParams.
     */
    public void loadPreset(String presetName) {
        Thread thread = new Thread(() -> loadPresetParams(presetName));
        thread.start();
    }

    /**
     * The length is checked again in case the text got past the input filter; a name that is too
     * long closes the dialog without saving.
     */
    private void savePresetIfWithinLimit(final EditText et, final int maxlen, final String url, DialogInterface dialog, int which) {
        if (et.getText().toString().length() > maxlen) return;
        savePresetAsync(et.getText().toString(), url);
    }

    private void onCreateClicked(View view) {
        openBuilder();
    }

    private void onDeleteClicked(View view) {
        confirmDelete();
    }

    private void onRenameClicked(View view) {
        showRenameDialog();
    }

    private void onReturnClicked(View view) {
        returnSelectedPreset();
    }

    private void onUpdateClicked(View view) {
        showUpdateDialog();
    }

    /**
     * Only asks for confirmation; the download starts in confirmUpdate on its own thread.
     */
    public void showUpdateDialog() {
        if (selectedPreset == null) return;
        new AlertDialogBuilder(this)
                .setTitle("Update preset " + selectedPreset)
                .setMessage("The cached file will be updated to latest patcher version. This cannot be undone.")
                .setPositiveButton("Update", (dialog, which) -> confirmUpdate(dialog, which))
                .setNegativeButton("Cancel", (dialog, which) -> {
                })
                .setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg))
                .show();
    }

    private void confirmUpdate(DialogInterface dialog, int which) {
        Thread thread = new Thread(this::downloadPresetFile);
        thread.start();
    }

    /**
     * Runs on a worker. A legacy output=zip2 URL is first changed in memory to output=zip3, then
     * the whole file is downloaded from the stored URL and written over the cached zip. Revision
     * and time change only after the write succeeds.
     */
    private void downloadPresetFile() {
        try {
            if (((String) presetUrls.get(presetNames.indexOf(selectedPreset))).contains("output=zip2")) {
                // migrate output=zip2 URLs to output=zip3
                presetUrls.set(presetNames.indexOf(selectedPreset), ((String) presetUrls.get(presetNames.indexOf(selectedPreset))).replace("output=zip2", "output=zip3"));
            }

            URL website = new URL((String) presetUrls.get(presetNames.indexOf(selectedPreset)));
            // Downloaded before the file is opened, so a failed download leaves the cached zip as it was.
            byte[] zip = readStreamFully(website.openStream());
            try (FileOutputStream outputStream = openFileOutput(model + "-" + toHex(selectedPreset.getBytes()) + ".zip", MODE_PRIVATE)) {
                outputStream.write(zip);
            }
            //save the updated rev
            revisions.set(presetNames.indexOf(selectedPreset), fetchRevision());
            modifiedTimes.set(presetNames.indexOf(selectedPreset), DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
            saveAllPresets();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs after both success and failure, so the URL change above is stored even when the
        // download throws.
        saveAllPresets();
    }

    /**
     * The Cancel button's handler; the dialog simply closes.
     */
    private static void ignoreSaveCancel(DialogInterface dialog, int which) {

    }

    /**
     * Asks for the name of a new preset; the download URL is passed on for savePreset to store.
     */
    private void showSavePresetDialog(final String url, DialogInterface dialog, int which) {
        final int maxlen = 25;
        final EditText et = new EditText(this);
        et.setHint("");
        et.setInputType(InputType.TYPE_CLASS_TEXT);
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlen)});

        new AlertDialogBuilder(this)
                .setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg))
                .setTitle("Save preset as")
                .setMessage("Max " + maxlen + " chars.")
                .setView(et)
                .setPositiveButton("Add preset", (dialog1, which1) -> savePresetIfWithinLimit(et, maxlen, url, dialog1, which1))
                .setNegativeButton("Cancel", (dialog12, which12) -> ignoreSaveCancel(dialog12, which12))
                .show();
    }

    /**
     * "Cancel" is the last option added by showReplacePresetDialog and returns without saving.
     * Choosing a name reaches savePreset's existing-name branch, which overwrites that entry and
     * its zip.
     */
    private void replacePresetIfChosen(final String[] options, final String url, DialogInterface dialog, int which) {
        if (options[which].equals("Cancel")) return;
        savePresetAsync(options[which], url);
    }

    /**
     * The list offers every preset name followed by a "Cancel" entry.
     */
    private void showReplacePresetDialog(final String url, DialogInterface dialog, int which) {
        List optionList = new ArrayList(presetNames);
        optionList.add("Cancel");
        final String[] options = (String[]) optionList.toArray(new String[0]);
        new AlertDialogBuilder(this)
                .setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg))
                .setTitle("Replace preset")
                .setItems(options, (dialog1, which1) -> replacePresetIfChosen(options, url, dialog1, which1))
                .show();
    }

    /**
     * Joins the download worker first, so StreamHolder holds the stream before the result is
     * returned. Type "stream" marks the result as the held stream and not a cached file name.
     */
    private void flashWithoutSaving(DialogInterface dialog, int which) {
        awaitBuild();
        Intent finishintent = new Intent();
        finishintent.putExtra("type", "stream");
        finishintent.putExtra("name", "if you see this i fucked up");
        finishintent.putExtra("requestCode", 47791);
        setResult(RESULT_OK, finishintent);
        finish();
    }

    /**
     * Handles only the builder's request code and ignores a missing intent or a missing "result"
     * extra.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 64175) {
            if (data == null) return;
            final String result = data.getStringExtra("result");
            if (result == null) return;

            // Only results from the built-firmware host are handled. new URL checks the format; a malformed
            // result is dropped without a dialog.
            if (result.startsWith("https://dl.example/")) {
                try {
                    URL url = new URL(result);
                    Log.e("got it", result);
                    // The download starts at once, so it runs while the user is still choosing;
                    // awaitBuild later joins this thread.
                    buildHolder = new Thread(() -> holdBuild(url));
                    buildHolder.start();

                    // The message changes with offline so that it only mentions the buttons that
                    // are actually added.
                    final String message = offline ? "Would like to create a preset, or replace an existing one?" :
                            "Would like to flash now, or create/replace a preset?";
                    AlertDialogBuilder builder = new AlertDialogBuilder(this)
                            .setMessage("You've made a new CFW! \n" + message)
                            .setCancelable(true)
                            .setBackground(getResources().getDrawable(R.drawable.alert_dialog_bg))
                            .setNegativeButton("Create", (dialog, which) -> showSavePresetDialog(result, dialog, which));
                    // Replace is offered only when at least one preset exists.
                    if (presetNames.size() > 0) {
                        builder.setPositiveButton("Replace", (dialog, which) -> showReplacePresetDialog(result, dialog, which));
                    }
                    // Flash is left out when offline.
                    if (!offline) builder.setNeutralButton("Flash", (dialog, which) -> flashWithoutSaving(dialog, which));
                    builder.show();


                } catch (Exception ignored) {

                }

            }
        }

    }

    /**
     * Reads the extras before loadPresets, since every preferences key depends on model; without
     * extras model stays "unknown". Wires the five buttons and fills the spinner with the loaded
     * names.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_manager);
        final Toolbar toolbar = findViewById(R.id.toolbar_manager);
        setSupportActionBar(toolbar);
        // get intent extras
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            model = extras.getString("model");
            offline = extras.getBoolean("offline");
        }
        if (getSupportActionBar() != null) {
            String title = "CFW Manager";
            if (offline) {
                title += " (detached)";
            }
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // buttons
        final View builder = findViewById(R.id.createCFW);
        final View deleter = findViewById(R.id.deletePreset);
        final View rename = findViewById(R.id.renamePreset);
        final View returner = findViewById(R.id.returnPreset);
        final View updater = findViewById(R.id.updCached);
        builder.setOnClickListener(this::onCreateClicked);
        deleter.setOnClickListener(this::onDeleteClicked);
        rename.setOnClickListener(this::onRenameClicked);
        returner.setOnClickListener(this::onReturnClicked);
        updater.setOnClickListener(this::onUpdateClicked);
        // end of buttons
        loadPresets();

        // Setting the adapter lets the spinner report a selection, which starts the first
        // parameter load.
        presetSpinner = findViewById(R.id.spinnerpresets);
        presetSpinner.setOnItemSelectedListener(this);
        ArrayList<String> presetList = new ArrayList<>(presetNames);
        ArrayAdapter<String> presetAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, presetList);
        presetAdapter.setNotifyOnChange(true);
        presetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presetSpinner.setAdapter(presetAdapter);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        loadPreset((String) parent.getItemAtPosition(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sets selectedPreset on the worker thread, then walks the zip entries looking for params.txt.
     * While an entry is open, ZipInputStream returns only that entry's bytes, so the reader sees
     * only that file's text. Lines are joined again with "\n" and no trailing newline.
     */
    private void loadPresetParams(final String presetName) {
        try {
            selectedPreset = presetName;
            InputStream input = openFileInput(model + "-" + toHex(selectedPreset.getBytes()) + ".zip");
            ZipInputStream zipStream = new ZipInputStream(input);

            BufferedReader in = new BufferedReader(new InputStreamReader(zipStream));

            try {
                String line;
                while (true) {
                    ZipEntry ze = zipStream.getNextEntry();
                    if (ze == null) break;
                    String fileName = ze.getName();
                    Log.e("entry", fileName);
                    // Entries whose size is unknown (getSize returns -1) are skipped even when
                    // their name is params.txt.
                    if (ze.getSize() >= 0 && fileName.equals("params.txt")) {
                        StringBuilder sb = new StringBuilder();
                        Boolean line1 = true;
                        while ((line = in.readLine()) != null) {
                            if (line1) {
                                sb.append(line);
                                line1 = false;
                            } else {
                                sb.append("\n");
                                sb.append(line);
                            }

                        }

                        // For example, the text "-speed\n-brake" becomes "speed\n-brake" and then
                        // splits into "speed" and "brake".
                        final String[] paramStrings = sb.toString().substring(1).split("\\n-"); // drops the first character, then splits entries on "\n-"
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> showPresetParams(presetName, paramStrings));

                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing the reader also closes the zip stream and file stream beneath it.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * Runs on the main thread and finds the time and revision at the name's index in the parallel
     * lists.
     */
    private void showPresetParams(String presetName, String[] paramStrings) {
        selectedPreset = presetName;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.params_listview, paramStrings);
        ListView paramsList = findViewById(R.id.paramsList);
        paramsList.setAdapter(adapter);
        BitUtils.resizeListView(paramsList, -1);


        TextView nameView = (TextView) findViewById(R.id.name_manager);
        nameView.setText(presetName);
        TextView timeView = (TextView) findViewById(R.id.ts_manager);
        timeView.setText((String) modifiedTimes.get(presetNames.indexOf(selectedPreset)));
        TextView revisionView = (TextView) findViewById(R.id.prod_manager);

        revisionView.setText((String) revisions.get(presetNames.indexOf(selectedPreset)));


    }

    /**
     * The home button closes the activity; the case has no break and ends in the call to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish(); // close this activity
        }
        return super.onOptionsItemSelected(item);
    }
}
