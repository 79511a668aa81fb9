/*
 * Static request helpers for a remote release service. Each builds a small JSON object, encrypts
 * it with the shared APICrypto, POSTs it, decrypts the reply and pulls out one field. Calls run
 * synchronously on the caller's thread, so on Android they must be made off the main thread. Any
 * failure, such as a network error, bad reply or missing field, is printed and turned into null,
 * so every caller must check for null.
 */
package app.firmware;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.BitUtils;

import sh.cfw.utility.classes.APICrypto;

abstract public class DistribApi {  
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * One instance serves every request; it encrypts request payloads and decrypts replies.
     */
    private static final APICrypto crypto = new APICrypto(); 
    
    public static byte[] fetchRelease(String uid, String dev, String pkg, String board) {
        try {
            // A new client is created for each call.
            OkHttpClient client = new OkHttpClient();
            // String.valueOf turns a null argument into the text "null", so missing values are
            // still sent as fields.
            String json = new JSONObject()
                    .put("uid", String.valueOf(uid))
                    .put("dev", String.valueOf(dev))
                    .put("board", String.valueOf(board))
                    .put("package", String.valueOf(pkg))
                    .toString();

            // Only the encrypted text is sent, labelled as JSON.
            String jsonPayload = crypto.encrypt(json);

            RequestBody body = RequestBody.create(jsonPayload, JSON_TYPE);
            Request request = new Request.Builder()
                    .url("https://api.example/v7/releases/fetch")
                    .post(body)
                    .build();
            // try-with-resources closes the response. The HTTP status is not checked: any reply
            // body is decrypted and parsed, and one that cannot be ends as null.
            try (Response response = client.newCall(request).execute()) {
                String responseJson = response.body().string();
                JSONObject jsonResponse = new JSONObject(crypto.decrypt(responseJson));
                // The data field is decoded by BitUtils.decodeBase64 into the returned bytes.
                byte[] fwBytes = BitUtils.decodeBase64(jsonResponse.getString("data"));

                return fwBytes;
            }
        } catch (Exception e) {
            // Catches everything, including a JSONException from a missing key.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends the same fields as fetchRelease and returns the changelog field.
     */
    public static String fetchChangelog(String uid, String dev, String pkg, String board) {
        try {
            OkHttpClient client = new OkHttpClient();
            String json = new JSONObject()
                    .put("uid", String.valueOf(uid))
                    .put("dev", String.valueOf(dev))
                    .put("board", String.valueOf(board))
                    .put("package", String.valueOf(pkg))
                    .toString();

            String jsonPayload = crypto.encrypt(json);

            RequestBody body = RequestBody.create(jsonPayload, JSON_TYPE);
            Request request = new Request.Builder()
                    .url("https://api.example/v7/releases/changelog")
                    .post(body)
                    .build();
            try (Response response = client.newCall(request).execute()) {
                String responseJson = response.body().string();
                JSONObject jsonResponse = new JSONObject(crypto.decrypt(responseJson));
                String changeLog = jsonResponse.getString("changelog");

                return changeLog;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Only uid and dev are sent; the result is the app_version field.
     */
    public static String fetchAppVersion(String uid, String dev) {
        try {
            OkHttpClient client = new OkHttpClient();
            String json = new JSONObject()
                    .put("uid", String.valueOf(uid))
                    .put("dev", String.valueOf(dev))
                    .toString();

            String jsonPayload = crypto.encrypt(json);

            RequestBody body = RequestBody.create(jsonPayload, JSON_TYPE);
            Request request = new Request.Builder()
                    .url("https://api.example/v7/version/app")
                    .post(body)
                    .build();
            try (Response response = client.newCall(request).execute()) {
                String responseJson = response.body().string();
                JSONObject jsonResponse = new JSONObject(crypto.decrypt(responseJson));
                String appVersion = jsonResponse.getString("app_version");

                return appVersion;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the version field for the given device.
     */
    public static String fetchFirmwareVersion(String uid, String dev) {
        try {
            OkHttpClient client = new OkHttpClient();
            String json = new JSONObject()
                    .put("uid", String.valueOf(uid))
                    .put("dev", String.valueOf(dev))
                    .toString();

            String jsonPayload = crypto.encrypt(json);

            RequestBody body = RequestBody.create(jsonPayload, JSON_TYPE);
            Request request = new Request.Builder()
                    .url("https://api.example/v7/version/firmware")
                    .post(body)
                    .build();
            try (Response response = client.newCall(request).execute()) {
                String responseJson = response.body().string();
                JSONObject jsonResponse = new JSONObject(crypto.decrypt(responseJson));
                String firmVersion = jsonResponse.getString("version");

                return firmVersion;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Here the decrypted body is itself a JSON array and is returned whole.
     */
    public static JSONArray fetchPlatforms(String uid) {
        try {
            OkHttpClient client = new OkHttpClient();
            String json = new JSONObject()
                    .put("uid", String.valueOf(uid))
                    .toString();

            String jsonPayload = crypto.encrypt(json);

            RequestBody body = RequestBody.create(jsonPayload, JSON_TYPE);
            Request request = new Request.Builder()
                    .url("https://api.example/v7/list-platforms")
                    .post(body)
                    .build();
            try (Response response = client.newCall(request).execute()) {
                String responseJson = response.body().string();
                JSONArray platforms = new JSONArray(crypto.decrypt(responseJson));

                return platforms;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String fetchReleaseList(String uid, String dev, String board) {
        try {
            OkHttpClient client = new OkHttpClient();
            String json = new JSONObject()
                    .put("uid", String.valueOf(uid))
                    .put("dev", String.valueOf(dev))
                    .put("board", String.valueOf(board))
                    .toString();

            String jsonPayload = crypto.encrypt(json);

            RequestBody body = RequestBody.create(jsonPayload, JSON_TYPE);
            Request request = new Request.Builder()
                    .url("https://api.example/v7/releases/list")
                    .post(body)
                    .build();
            try (Response response = client.newCall(request).execute()) {
                String responseJson = response.body().string();
                JSONObject jsonResponse = new JSONObject(crypto.decrypt(responseJson));
                // The releases array is serialised back to text, so callers receive a JSON string
                // to parse again.
                String releases = jsonResponse.getJSONArray("releases").toString();

                return releases;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
