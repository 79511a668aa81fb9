package sh.cfw.utility.activities;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.device.DeviceInfo;
import app.firmware.ScooterLink;
import app.settings.MotorSettingsFragment;
import sh.cfw.utility.R;
import store.SettingsStore;

/**
 * The screen of one scooter: connects to the scooter picked in the device list ("address" and
 * "name" extras), then hosts its settings (MotorSettingsFragment) and keeps their expert-mode flag.
 */
public class ScooterActivity extends AppCompatActivity {
    ScooterLink link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_scooter);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_scooter));
        String address = getIntent().getStringExtra("address");
        DeviceInfo device = new DeviceInfo();
        device.setAddress(address);
        device.setName(getIntent().getStringExtra("name"));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(device.getName());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        SettingsStore.getInstance().setDevice(device);
        BluetoothManager bluetooth = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        link = new ScooterLink(this, bluetooth.getAdapter().getRemoteDevice(address), this::showSettings);
        link.connect();
    }

    // The scooter's SHFW settings, once the link knows what scooter it is.
    private void showSettings() {
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.scooter_fragment, new MotorSettingsFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        link.disconnect();
        super.onDestroy();
    }

    public boolean isExpertMode() {
        return getSharedPreferences("settings", MODE_PRIVATE).getBoolean("expert_mode", false);
    }

    public void setExpertMode(boolean expertMode) {
        getSharedPreferences("settings", MODE_PRIVATE).edit().putBoolean("expert_mode", expertMode).apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
