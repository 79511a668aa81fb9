package sh.cfw.utility;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;

import app.util.BitUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// Web fetches, the SHFW enrolment flag and messages for the screens.
public class ShfwHelper {
    private static final OkHttpClient client = new OkHttpClient();
    private final Context context;
    private final BitUtils messenger;

    public ShfwHelper(Context context, Activity activity) {
        this.context = context;
        this.messenger = new BitUtils(activity, context);
    }

    // Blocking GET: returns the body, or throws when the page cannot be had.
    public String fetchUrl(String url) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().string().trim();
        }
    }

    public boolean isShfwEnrolled() {
        return context.getSharedPreferences("shfw", Context.MODE_PRIVATE).getBoolean("enrolled", false);
    }

    public void setShfwEnrolled(boolean enrolled) {
        context.getSharedPreferences("shfw", Context.MODE_PRIVATE).edit().putBoolean("enrolled", enrolled).apply();
    }

    public void showMessage(String message, boolean cancelable) {
        messenger.showMessage(message, cancelable);
    }
}
