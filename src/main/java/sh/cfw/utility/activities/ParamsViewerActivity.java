/*
 * Shows the string array passed in as "parameters" as a list, under a title taken from the
 * "fileName" extra. When "isChangelog" is true the header text changes to the changelog string.
 * The back button closes the screen.
 */
package sh.cfw.utility.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import sh.cfw.utility.R;

public class ParamsViewerActivity extends AppCompatActivity {

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_params_view);
        final String[] params = getIntent().getStringArrayExtra("parameters");
        final String zipName = getIntent().getStringExtra("fileName");
        boolean isChangelog = getIntent().getBooleanExtra("isChangelog", false);
        final ListView paramsList = findViewById(R.id.paramsListView);
        final TextView titleView = findViewById(R.id.fw_params_title);
        final Button backButton = findViewById(R.id.params_viewer_button);
        // done with findings

        titleView.setText(zipName);
        backButton.setOnClickListener(this::onBackClicked);

        final Toolbar toolbar = findViewById(R.id.toolbar_builder);
        // Each element of the array becomes one row in the params_listview layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.params_listview, params);
        paramsList.setAdapter(adapter);
        setSupportActionBar(toolbar);
        // The default false from getBooleanExtra keeps the layout's own header when the extra is
        // missing.
        if (isChangelog) {
            TextView actTitle = findViewById(R.id.params_activity_header);
            actTitle.setText(R.string.fw_changelog);
        }


    }
}
