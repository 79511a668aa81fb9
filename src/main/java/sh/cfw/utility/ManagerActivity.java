/*
 * Manages named firmware presets for one model. Each preset is a zip cached in app-private storage
 * as model + "-" + hex(name) + ".zip". Its name, modification date, revision and download address
 * are kept in four lists matched by index, which are saved in SharedPreferences files named after
 * the model. Picking a preset in the spinner reads params.txt from its zip on a worker thread and
 * posts the entries to the list view. A firmware built by BuilderActivity can be saved as a new
 * preset, can replace an existing one, or can be handed back for flashing. Downloads, saves and
 * cache updates run on plain threads, then save all four lists and rebuild the spinner on the main
 * looper.
 */
package sh.cfw.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.BitUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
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

public class ManagerActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Model key used in preference file names, cache zip names and the revision API path. It stays
     * "unknown" when the launching intent carries no extras.
     */
    String model = "unknown";
    /**
     * Name of the preset the buttons act on. When it is null, the update, delete and rename
     * dialogs and returnSelectedPreset return early. It is set by loadPresetLists, loadParams and
     * showParams, and cleared when the last preset is deleted.
     */
    String selectedPreset = null;
    Spinner spinner;
    /**
     * Position i in presetNames, presetDates, presetRevisions and presetAddresses describes the
     * same preset. loadPresetLists replaces all four.
     */
    List<String> presetNames = new ArrayList<>();
    List<String> presetDates = new ArrayList<>();
    List<String> presetRevisions = new ArrayList<>();
    List<String> presetAddresses = new ArrayList<>();
    /**
     * Set from the "offline" extra. It adds " (detached)" to the title, makes Load show a connect
     * error, and hides the Flash choice after a build.
     */
    boolean offline = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied after super.onCreate but before setContentView, so the layout is inflated with
        // this theme.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_manager);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_manager);
        setSupportActionBar(myToolbar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            model = extras.getString("model");
            offline =  extras.getBoolean("offline");
        }
        if (getSupportActionBar() != null) {
            String toolbarTitle;
            if (offline) {
                toolbarTitle = "CFW Manager" + " (detached)";
            } else {
                toolbarTitle = "CFW Manager";
            }

            getSupportActionBar().setTitle(toolbarTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        View createCFWButton = findViewById(R.id.createCFW);
        View deletePresetButton = findViewById(R.id.deletePreset);
        View renamePresetButton = findViewById(R.id.renamePreset);
        View returnPresetButton = findViewById(R.id.returnPreset);
        View cachedButton = findViewById(R.id.updCached);
        createCFWButton.setOnClickListener(this::onCreateClicked);
        deletePresetButton.setOnClickListener(this::onDeleteClicked);
        renamePresetButton.setOnClickListener(this::onRenameClicked);
        returnPresetButton.setOnClickListener(this::onReturnClicked);
        cachedButton.setOnClickListener(this::onUpdateClicked);

        // The lists must be loaded before the spinner adapter is built from presetNames.
        loadPresetLists();

        spinner = (Spinner) findViewById(R.id.spinnerpresets);
        spinner.setOnItemSelectedListener(this);
        // The adapter gets a copy of presetNames, so later list changes only reach the spinner
        // through refreshSpinner.
        List<String> list = new ArrayList<>(presetNames);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, list);
        adapter.setNotifyOnChange(true);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Asks for confirmation before downloading the selected preset's zip again from its stored
     * address. The positive button hands the work to a worker thread through startCachedUpdate.
     */
    public void showUpdateDialog() {
        if (selectedPreset == null) {
            return;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("Update preset " +  selectedPreset)
                .setMessage("The cached file will be updated to latest patcher version. This cannot be undone.")
                .setPositiveButton("Update", (DialogInterface dialog, int id) ->
                        startCachedUpdate(dialog, id))
                .setNegativeButton("Cancel", (DialogInterface dialog, int id) -> {});
        builder.show();
    }
    private void onUpdateClicked(View view) {
        showUpdateDialog();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The switch has only the home case, so the missing break just falls through to the super
        // call after finish().
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onNothingSelected(AdapterView<?> adapterView) {}

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        // Each spinner item is a preset name, because the adapter holds a copy of presetNames.
        // Reading the zip happens on a new thread.
        openPreset((String) adapterView.getItemAtPosition(pos));
    }

    private void onReturnClicked(View view) {
        returnSelectedPreset();
    }

    private void onDeleteClicked(View view) {
        showDeleteDialog();
    }

    private void onRenameClicked(View view) {
        showRenameDialog();
    }

    private void onCreateClicked(View view) {
        openBuilder();
    }

    /**
     * Reads the four lists from the preference files model, model_modified, model_address and
     * model_rev. For example, with model "x", names come from "x" and dates from "x_modified". The
     * first name becomes the selection when any exist. Otherwise selectedPreset keeps its current
     * value.
     */
    public void loadPresetLists() {
        presetNames = readPresetList(model);
        presetDates = readPresetList(model + "_modified");
        presetAddresses = readPresetList(model + "_address");
        presetRevisions = readPresetList(model + "_rev");
        if (presetNames.size() > 0) {
            selectedPreset = presetNames.get(0);
        }
    }

    public void openBuilder() {
        Intent intent = new Intent(this, BuilderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("model", model);
        intent.putExtras(bundle);
        // Request code 64175 is matched in onActivityResult to pick up the address of the built
        // firmware.
        startActivityForResult(intent, 64175);
    }

    public void savePresetInBackground(String name, String address) {
        // savePreset downloads over the network, so it runs on its own thread rather than the main
        // thread.
        Thread t = new Thread(() -> {
            savePreset(name, address);
        });
        t.start();
    }

    public void showRenameDialog() {
        if (selectedPreset == null) {
            return;
        }
        // The field is pre-filled with the current name. The LengthFilter stops typing at 25
        // chars, and renamePreset checks the same limit again.
        EditText editText = new EditText(this);
        int maxLength = 25;
        editText.setHint("");
        editText.setText(selectedPreset);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("Rename preset " + selectedPreset)
                .setMessage("Enter new name, max " + maxLength +  " chars.")
                .setView(editText)
                .setPositiveButton("Rename",
                        (DialogInterface dialog, int id) -> renamePreset(editText, maxLength, dialog, id))
                .setNegativeButton("Cancel", (DialogInterface dialog, int id) -> {});
        builder.show();
    }

    void showEmptyState() {
        // Posts showEmptyParams to the main looper so the views are only changed on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> showEmptyParams());
    }

    public void showDeleteDialog() {
        if (selectedPreset == null) {
            return;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("Delete preset " + selectedPreset)
                .setMessage("Are you sure? This cannot be undone.")
                .setPositiveButton("I'm sure", (DialogInterface dialog, int id) -> deletePreset(dialog, id))
                .setNegativeButton("No", (DialogInterface dialog, int id) -> {});
        builder.show();
    }

    private void deletePreset(DialogInterface dialog, int id) {
        // indexOf is called again for each list. Names are removed last, so every earlier lookup
        // still finds the same index. For example, with names [a, b, c] and b selected, index 1 is
        // removed from revisions, dates and addresses, and then from names.
        if (presetNames.size() > 0 && presetNames.indexOf(selectedPreset) > -1) {
            presetRevisions.remove(presetNames.indexOf(selectedPreset));
            presetDates.remove(presetNames.indexOf(selectedPreset));
            presetAddresses.remove(presetNames.indexOf(selectedPreset));
            presetNames.remove(presetNames.indexOf(selectedPreset));
            File dir = getFilesDir();
            // The cache file name uses the hex of the name's bytes, so any name maps to letters
            // and digits. For example, "ab" gives model + "-6162.zip".
            new File(dir, model + "-" + toHex(selectedPreset.getBytes()) + ".zip").delete();
        }
        if (presetNames.size() <= 0) {
            showEmptyState();
            // Nothing stays selected: Load, Rename and Update cache then do nothing.
            selectedPreset = null;
        }
        // The lists are written and the spinner rebuilt even when nothing matched the selection.
        saveAllLists();
    }

    /**
     * Gives the caller the cached zip's file name, not the download address. The "type" extra
     * ("preset" here, "URL" in flashPreset) tells the two kinds of result apart, and both carry
     * requestCode 47791.
     */
    public void returnSelectedPreset() {
        if (offline) {
            // In offline mode nothing is returned; an error dialog is posted to the main looper
            // instead.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> showConnectError());
            return;
        }
        // Both null and an empty name stop here before the file name is built.
        if (selectedPreset == null || selectedPreset.equals("")) {
            return;
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", model + "-" + toHex(selectedPreset.getBytes()) + ".zip");
        resultIntent.putExtra("name", selectedPreset);
        resultIntent.putExtra("type", "preset");
        resultIntent.putExtra("requestCode", 47791);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Stored layout is an int "size" plus strings under the keys "0" to "size-1". A missing key
     * gives a null entry, so the list length always equals size. A file that was never written
     * gives size 0 and an empty list. The result is copied into an ArrayList because Arrays.asList
     * alone is fixed-size and callers add and remove.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<String> readPresetList(String filename) {
        SharedPreferences prefs = getSharedPreferences(filename, Context.MODE_PRIVATE);
        int size = prefs.getInt("size", 0);
        String [] list = new String[size];
        for(int i=0; i < size; i++)
        {
            list[i]= prefs.getString(String.valueOf(i), null);
        }
        return new ArrayList<>(Arrays.asList(list));
    }

    /**
     * Keys beyond the new size are left in the file but never read, because readers stop at
     * "size". For example, writing [a] over [a, b] sets size 1 and leaves key "1" unused. apply()
     * commits in the background.
     */
    public void writePresetList(String filename, List<String> list) {
        SharedPreferences.Editor editor = getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
        editor.putInt("size", list.size());
        for(int i=0; i < list.size(); i++)
        {
            editor.putString(String.valueOf(i), list.get(i));
        }
        editor.apply();
    }

    /**
     * A new name is appended to all four lists. An existing name has its date, revision and
     * address overwritten in place, which is how Replace works. The revision comes from
     * fetchRevision, which gives "" when the request fails.
     */
    private void savePreset(String name, String newAddress) {
        String modifiedDate;
        String versionHash;
        URL url;
        try {
            if(!presetNames.contains(name)) {
                presetNames.add(name);
                modifiedDate = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
                presetDates.add(modifiedDate);

                versionHash = fetchRevision();
                presetRevisions.add(versionHash);
                presetAddresses.add(newAddress);
            } else {
                int index = presetNames.indexOf(name);

                modifiedDate = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
                presetDates.set(index, modifiedDate);

                versionHash = fetchRevision();
                presetRevisions.set(index, versionHash);
                presetAddresses.set(index, newAddress);
            }

            // saveAllLists runs only after the zip has been written. A failed download or write
            // therefore leaves the stored lists unchanged.
            url = new URL(newAddress);

            InputStream inputStream = url.openStream();
            // Downloaded before the file is opened, so a failed download leaves the cached zip as it was.
            byte[] zip = readAllBytes(inputStream);
            // Private mode replaces any existing file for this name, so saving under an existing
            // name overwrites its cached zip.
            try (FileOutputStream fileOutputStream = openFileOutput((model + "-" + toHex(name.getBytes()) + ".zip"), Context.MODE_PRIVATE)) {
                fileOutputStream.write(zip);
            }
            saveAllLists();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the last line of the response is kept. An empty response, a bad URL or an I/O failure
     * all return "".
     */
    public String fetchRevision() {
        String rev = "";
        try {
            String apiModel = model;
            // Model "m365" is queried under the API path "pro"; every other model uses its own
            // key.
            if(model.equals("m365")) {
                apiModel = "pro";
            }
            URL url = new URL("https://api.builder.example/"+apiModel+"?get_rev=on");
            try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
                String line;
                while ((line = in.readLine()) != null) {
                    rev = line;
                }
            }
        } catch (MalformedURLException me) {
            System.out.println("Malformed URL: " + me.getMessage());
        } catch (IOException ioe) {
            System.out.println("I/O Error: " + ioe.getMessage());
        }
        return rev;
    }

    /**
     * Called from worker threads as well as the UI thread, so the spinner rebuild is posted to the
     * main looper.
     */
    public void saveAllLists() {
        writePresetList(model, presetNames);
        writePresetList(model + "_modified", presetDates);
        writePresetList(model + "_rev", presetRevisions);
        writePresetList(model + "_address", presetAddresses);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> refreshSpinner());

    }

    public void openPreset(String preset) {
        // Reading the zip is file I/O, so it runs on a new thread. The result comes back to the UI
        // through a post in loadParams.
        Thread t = new Thread(() -> loadParams(preset));
        t.start();
    }

    /**
     * Reads in 4096-byte chunks (4 * 0x400) until read returns -1, and closes the input stream on
     * both success and failure. If reading fails and closing then also fails, the close error is
     * attached as suppressed, so the read error is the one thrown.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        final int bufLen = 4 * 0x400;
        byte[] buf = new byte[bufLen];
        int readLen;
        IOException exception = null;

        try {
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                while ((readLen = inputStream.read(buf, 0, bufLen)) != -1)
                    outputStream.write(buf, 0, readLen);

                return outputStream.toByteArray();
            }
        } catch (IOException e) {
            exception = e;
            throw e;
        } finally {
            if (exception == null) inputStream.close();
            else try {
                inputStream.close();
            } catch (IOException e) {
                exception.addSuppressed(e);
            }
        }
    }

    final private static char[] hexDigits = "0123456789ABCDEF".toCharArray();
    /**
     * Each byte becomes two uppercase digits, high nibble first. For example, byte 0xA7 gives v =
     * 167; 167 >>> 4 = 10 picks 'A' and 167 & 0x0F = 7 picks '7'. The & 0xFF turns a negative byte
     * into 0 to 255, so the shift stays inside the table.
     */
    public static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexDigits[v >>> 4];
            hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
        }
        return new String(hexChars);
    }

    // Reads params.txt from the preset's cached zip and shows its entries
    private void loadParams(String preset){
        String line;
        Boolean firstline;
        try {

            // The selection is set before the zip is opened, so the buttons act on this preset
            // even if reading fails.
            selectedPreset = preset;

            FileInputStream fileInputStream = openFileInput(model + "-" + toHex(selectedPreset.getBytes()) + ".zip");
            ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
            // The reader wraps the zip stream, so reading it to null consumes only the current
            // entry's data before getNextEntry moves on.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(zipInputStream));
            try {
                ZipEntry ze;
                while((ze = zipInputStream.getNextEntry()) != null) {
                    String fileName = ze.getName();
                    Log.e("entry", fileName);
                    // getSize returns -1 when the entry header does not record the size, and such
                    // entries are skipped.
                    if(ze.getSize() >= 0) {

                        if (fileName.equals("params.txt")) {
                            StringBuilder stringBuilder = new StringBuilder();
                            firstline = true;
                            while ((line = bufferedReader.readLine()) != null) {
                                if (firstline) {
                                    stringBuilder.append(line);
                                    firstline = false;
                                } else {
                                    stringBuilder.append("\n").append(line);
                                }
                            }
                            // Lines are joined again with "\n" and the first character is dropped,
                            // then the text is split wherever a line starts with '-'. For example,
                            // "-a\n-b" becomes "a\n-b", which splits into ["a", "b"].
                            String params = stringBuilder.toString().substring(1); // Skip the first character

                            String[] list = params.split("\\n" + "-"); // one entry per line starting with '-'

                            Handler handler = new Handler(Looper.getMainLooper());

                            // The views can only be changed on the main thread. showParams also
                            // sets the selection again there.
                            handler.post(() -> showParams(preset, list));
                        }
                    }
                }       } catch(IOException ex){
                ex.printStackTrace();
            } finally{
                bufferedReader.close();
            }
        } catch(IOException ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from openBuilder are handled here. Other request codes go no further than
        // the super call.
        if (requestCode == 64175) {
            if (data != null) {
                String result = data.getStringExtra("result");
                if (result == null) {
                    return;
                }
                // Addresses are accepted only when they start with the prefix of the built firmware
                // that BuilderActivity returns, and also parse as a URL.
                if (result.startsWith("https://dl.example/")) {
                    try {
                        new URL(result);
                        Log.e("got it", result);
                        String flashMessage;
                        // Offline mode offers only Create and Replace. Connected mode adds Flash,
                        // which returns the address straight to the caller.
                        if (offline) {
                            flashMessage = "Would like to create a preset, or replace an existing one?";
                        } else {
                            flashMessage = "Would like to flash now, or create/replace a preset?";
                        }
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                        builder.setMessage("You've made a new CFW! \n" + flashMessage).setCancelable(true)
                                .setNegativeButton("Create",
                                        (DialogInterface dialog, int id) -> showNameDialog(result, dialog, id))
                                .setPositiveButton("Replace",
                                        (DialogInterface dialog, int id) -> showReplaceDialog(result, dialog, id));
                        if (!offline) {
                            builder.setNeutralButton("Flash",
                                    (DialogInterface dialog, int id) -> flashPreset(result, dialog, id));
                        }

                        builder.show();
                    } catch (Exception e) { // url creation fail
                    }
                }
            }
        }
    }

    /**
     * Only the length is checked again. A name that already exists is not refused, so savePreset
     * takes its replace branch and overwrites that preset's zip, date, revision and address.
     */
    private void checkNameAndSave(EditText editText, int maxLength, String address, DialogInterface dialog, int id) {
        if(editText.getText().toString().length() > maxLength) {
            return;
        }

        savePresetInBackground(editText.getText().toString(), address);
    }

    /**
     * Names over the limit, or already in use, are refused, so two presets never map to the same
     * cache file. The zip is renamed first, then the list entry. Dates, revisions and addresses
     * keep their index, so they stay with the renamed preset.
     */
    private void renamePreset(EditText editText, int maxLength, DialogInterface dialog, int id) {
        if(editText.getText().toString().length() > maxLength) {
            return;
        }
        if(presetNames.contains(editText.getText().toString())) {
            return;
        }
        File dir = getFilesDir();
        File newname = new File(dir, model + "-" + toHex(editText.getText().toString().getBytes()) + ".zip");
        File oldname = new File(dir, model + "-" + toHex(selectedPreset.getBytes()) + ".zip");
        oldname.renameTo(newname);
        presetNames.set(presetNames.indexOf(selectedPreset), editText.getText().toString());
        saveAllLists();
    }

    private void showNameDialog(String address, DialogInterface dialog, int id) {
        // The same 25-char limit as renaming. It is enforced by the LengthFilter while typing and
        // checked again in checkNameAndSave.
        final int maxPresetNameLength = 25;
        final EditText editText = new EditText(this);
        editText.setHint("");
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxPresetNameLength)});
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("Save preset as")
                .setMessage("Max " + maxPresetNameLength + " chars.").setView(editText)
                .setPositiveButton("Add preset", (DialogInterface dlg, int ident) -> checkNameAndSave(editText, maxPresetNameLength, address, dlg, ident))
                .setNegativeButton("Cancel", (DialogInterface dlg, int ident) -> {});

        builder.show();
    }

    private void showReplaceDialog(String address, DialogInterface dialog, int id) {
        // "Cancel" is appended after the names, so its index equals presetNames.size().
        // replaceChosenPreset skips any item whose text is "Cancel".
        List<String> options = new ArrayList<>(presetNames);
        options.add("Cancel");
        final String[] opts = options.toArray(new String[0]);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("Replace preset")
                .setItems(opts, (DialogInterface dlg, int ident) -> replaceChosenPreset(opts, address, dlg, ident));
        builder.show();
    }

    private void showConnectError() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("Error")
                .setMessage("Please connect to your scooter and try again.");
        builder.show();
    }

    /**
     * This parameter hides the field. It is the opts array with "Cancel" appended, and id is the
     * index of the tapped item. The chosen name is saved again with the new address through
     * savePreset's replace branch.
     */
    private void replaceChosenPreset(String[] presetNames, String address, DialogInterface dialog, int id) {
        if(!presetNames[id].equals("Cancel")) {
            savePresetInBackground(presetNames[id], address);
        }
    }

    private void showEmptyParams() {
        // An empty adapter clears the parameter list, and the three header fields show "N/C".
        ListAdapter paramsListAdapter = new ArrayAdapter<>(this, R.layout.params_listview, new String[0]);
        ListView paramsListView = (ListView) findViewById(R.id.paramsList);
        paramsListView.setAdapter(paramsListAdapter);
        BitUtils.resizeListView(paramsListView, -1);

        TextView paramName = findViewById(R.id.name_manager);
        paramName.setText("N/C");

        TextView paramTS = findViewById(R.id.ts_manager);
        paramTS.setText("N/C");

        TextView paramProd = findViewById(R.id.prod_manager);
        paramProd.setText("N/C");
    }

    private void refreshSpinner () {
        // A new adapter is built over a fresh copy of presetNames, so the spinner shows the lists
        // as they are after the latest change.
        List<String> list = new ArrayList<>(presetNames);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, list);
        adapter.setNotifyOnChange(true);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }
    private void flashPreset(String address, DialogInterface dialog, int id) {
        // Returns the built firmware's download address with type "URL", with no preset saved. The
        // name extra is a fixed string.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("type", "URL");
        resultIntent.putExtra("result", address);
        resultIntent.putExtra("name", "if you see this i fucked up");
        resultIntent.putExtra("requestCode", 47791);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void startCachedUpdate(DialogInterface dialog, int id) {
        // The download must not run on the UI thread, so updateCachedFile runs on its own thread.
        Thread thread = new Thread(this::updateCachedFile);
        thread.start();
    }

    /**
     * Runs on a worker thread. openFileOutput in private mode replaces the existing cache file
     * once the download has come in whole.
     */
    private void updateCachedFile() {
        try{

            // The address, file name, revision slot and date slot are all found through
            // selectedPreset, which this thread reads again at each step.
            URL url = new URL(presetAddresses.get(presetNames.indexOf(selectedPreset)));

            InputStream inputStream = url.openStream();
            // The whole download is read into memory before openFileOutput opens the cache file.
            byte[] zip = readAllBytes(inputStream);
            try (FileOutputStream fileOutputStream = openFileOutput((model + "-" + toHex(selectedPreset.getBytes()) + ".zip"), Context.MODE_PRIVATE)) {
                fileOutputStream.write(zip);
            }
            // Revision and date are refreshed only after the new zip has been written. An
            // exception before that skips them.
            String versionHash = fetchRevision();
            presetRevisions.set(presetNames.indexOf(selectedPreset), versionHash);
            String modifiedDate = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
            presetDates.set(presetNames.indexOf(selectedPreset), modifiedDate);
            saveAllLists();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        saveAllLists();
    }

    private void showParams(String preset, String[] list) {
        // The selection is set again on the UI thread to the preset whose parameters are shown.
        selectedPreset = preset;

        ListAdapter paramsListAdapter = new ArrayAdapter<>(this, R.layout.params_listview, list);
        ListView paramsListView = (ListView) findViewById(R.id.paramsList);
        paramsListView.setAdapter(paramsListAdapter);
        BitUtils.resizeListView(paramsListView, -1);

        TextView paramName = findViewById(R.id.name_manager);
        paramName.setText(preset);

        TextView paramTS = findViewById(R.id.ts_manager);
        // Date and revision are found by this preset's index in presetNames, which relies on the
        // four lists staying matched by index.
        paramTS.setText(presetDates.get(presetNames.indexOf(preset)));

        TextView paramProd = findViewById(R.id.prod_manager);
        paramProd.setText(presetRevisions.get(presetNames.indexOf(preset)));

    }
}
