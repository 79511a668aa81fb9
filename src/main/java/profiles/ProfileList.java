/*
 * Stores each name in a preferences file keyed by the scooter's address, under the keys "1" to
 * "3"; keys that are missing read back as the default names.
 */
package profiles;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import app.device.DeviceInfo;

// The names the user gives the scooter's three SHFW profiles, kept on the phone per scooter.
public class ProfileList {
    private final SharedPreferences prefs;

    public ProfileList(Activity activity, DeviceInfo device) {
        prefs = activity.getSharedPreferences("profiles_" + device.getAddress(), Context.MODE_PRIVATE);
    }

    // A fresh copy each call, in profile order.
    public List<String> getNames() {
        List<String> names = new ArrayList<>();
        for (int profile = 1; profile <= 3; profile++) {
            names.add(prefs.getString(String.valueOf(profile), "Profile " + profile));
        }
        return names;
    }

    public void setName(int profile, String name) {
        // apply writes in the background; profile numbers outside 1 to 3 are stored, but getNames
        // never reads them.
        prefs.edit().putString(String.valueOf(profile), name).apply();
    }

    // Back to "Profile 1" to "Profile 3".
    public void reset() {
        // Clears the whole file, so getNames falls back to the defaults.
        prefs.edit().clear().apply();
    }
}
