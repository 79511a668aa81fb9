/*
 * Hosts a web-based firmware builder for one model and hands back a firmware download link that
 * the page loads. The model comes from the launching intent's "model" extra and is put into the
 * builder page path. A WebViewClient watches each resource the page loads, and one whose URL
 * begins with the download prefix is returned as the "result" extra with RESULT_OK before the
 * activity finishes. A load error instead shows a toast and goes back, and the shared
 * resultDelivered flag keeps the error path from firing after either exit.
 */
package sh.cfw.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class BuilderActivity extends AppCompatActivity {
    // This is the activity used for building custom firmware.
    // Displays a WebView that loads the builder page dynamically.

    String modelName;
    /**
     * Set once the activity has returned a link or reacted to an error. Only onReceivedError
     * checks it, so any error after either exit is ignored.
     */
    boolean resultDelivered = false;

    void showUnavailableToast() {
        Toast.makeText(this, "The toolkit is not available right now. Please try again later or " +
                                     "check your internet connection.", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_builder);
        setSupportActionBar(findViewById(R.id.toolbar_builder));

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle("CFW Builder");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            modelName = b.getString("model");
        }

        WebView view = (WebView) findViewById(R.id.builder);
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        view.getSettings().setDatabaseEnabled(true);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                if (url.length() <= 19) // not right length for firmware url
                    return;
                if (url.substring(0,19).equals("https://dl.example/")) { // valid url
                    Log.e("fw", url);
                    // The link goes back in the "result" extra along with a fixed "requestCode"
                    // extra. resultDelivered is set before finish() so a later load error does not
                    // also show the unavailable toast.
                    Intent result = new Intent();
                    result.putExtra("result", url);
                    result.putExtra("requestCode", 64175);
                    setResult(Activity.RESULT_OK, result);
                    resultDelivered = true;
                    finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Any failed resource load ends the screen, not just a failure of the main page,
                // but the toast and back navigation happen only once.
                if (!resultDelivered) {
                    resultDelivered = true;
                    showUnavailableToast();
                    onBackPressed();
                }
            }
        });

        view.loadUrl("https://builder.example/android_view/" + modelName + "/");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
