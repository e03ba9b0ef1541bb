/*
 * Talks to the backend. request runs an HTTP call on the AsyncTask thread pool and tags the URL
 * with the deviceId result and source=android. It sends the buildQuery string as a form body, and
 * in onPostExecute it splits the JSON envelope into an "error" object or a "response" object for
 * the ResponseCallback. deviceId reads and saves an identifier in AppSettings preferences and
 * hashes it with md5. isPremium combines PurchaseManager purchases with the out-of-app flag and
 * expiry that callbacks such as ActivationCallback keep in AppSettings.
 */
package app.backend;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class ApiRequest {
    // Base of relative paths; the api.base property or a run or test points it at a stand-in server (see README).
    public static String baseUrl = System.getProperty("api.base", "https://api.tinylearnabacus.example/");

    // Uses the serial number on older devices, otherwise a stored Android id.
    public static String deviceId() {
        AppSettings settings = AppSettings.INSTANCE;
        String str;
        // The short-circuit matters: Build.SERIAL is only read below API 28. From API 28 on, or
        // when the serial is "unknown", str is set inside the block instead.
        if (Build.VERSION.SDK_INT >= 28 || StringUtils.equals(str = Build.SERIAL, "unknown")) {
            String androidId;
            try {
                androidId = Settings.Secure.getString(settings.context.getContentResolver(), "android_id");
            } catch (Exception e) {
                // A random fallback still ends up stable, because once it is saved the stored
                // deviceId is returned on later calls.
                androidId = UUID.randomUUID().toString();
            }
            str = settings.prefs.getString("deviceId", androidId);
            // The stored value equals androidId only when the pref was absent (so the default came
            // back) or already held it, so the first id seen is kept and an earlier different one
            // is not overwritten.
            if (StringUtils.equals(androidId, str)) {
                settings.getEditor().putString("deviceId", str).commit();
            }
        }
        // Example: model "Pixel 3" gives "android_Pixel_3_" followed by the 32-character md5 of
        // "key_" plus the id.
        StringBuilder builder = new StringBuilder("android_");
        builder.append(Build.MODEL.replace(" ", "_"));
        builder.append("_");
        builder.append(md5("key_" + str));
        return builder.toString();
    }

    public static boolean isPremium() {
        boolean purchased = PurchaseManager.IN_APP.hasPurchases() || PurchaseManager.SUBS.hasPurchases();
        if (!purchased) {
            AppSettings settings = AppSettings.INSTANCE;
            long time = settings.expiresAt.getTime();
            // Without purchases, premium needs the out-of-app flag and an expiry that is either -1
            // (no limit) or later than now.
            if (settings.outAppFull && (time == -1 || time > new Date().getTime())) {
                return true;
            }
        }
        return purchased;
    }

    public static String buildQuery(HashMap<String, String> hashMap) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            // Null values are dropped, so a null activate_code sends no key at all. The first flag
            // keeps a leading "&" out even when earlier entries were skipped.
            if (entry.getValue() != null) {
                if (first) {
                    first = false;
                } else {
                    sb.append("&");
                }
                // Both sides are form-encoded; key "a b" with value "x&y" becomes "a+b=x%26y".
                // HashMap order is unspecified, so the order of pairs can vary.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    public static final String md5(String str) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // it.
            instance.update(str.getBytes());
            byte[] digest = instance.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 255 turns a signed byte such as -1 into 255 ("ff"). Padding keeps
                // each byte at two digits (10 gives "0a"), so the result is always 32 characters.
                String hexString = Integer.toHexString(b & 255);
                while (hexString.length() < 2) {
                    hexString = "0" + hexString;
                }
                sb.append(hexString);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // With no MD5 provider the hash part is empty, and deviceId then ends with "_".
            return "";
        }
    }

    // Sends a GET request, or a form POST when there are parameters, and reports the parsed response.
    public static void request(String path, final HashMap<String, String> hashMap, final ResponseCallback responseCallback) {
        new AsyncTask<Void, Void, Void>() {
            // Written on the background thread and read in onPostExecute; stays null if a non-IO
            // exception ends the request.
            String responseBody;

            @Override // android.os.AsyncTask
            public Void doInBackground(Void... args) {
                String url = path;
                // Joins with "&" when the path already has a query, so "lessons?id=3" becomes
                // "lessons?id=3&device=...&source=android".
                if (url.contains("?")) {
                    url = url + "&";
                } else {
                    url = url + "?";
                }
                String withDevice = new StringBuilder().append(url).append("device=").append(Uri.encode(deviceId(), "utf-8")).toString();
                StringBuilder sb = new StringBuilder();
                sb.append(withDevice);
                sb.append("&source=");
                sb.append("android");
                String fullUrl = sb.toString();
                HashMap<String, String> fields = hashMap;
                // A null map is treated as empty, which selects GET below.
                if (fields == null) {
                    fields = new HashMap<>();
                }
                DataOutputStream dataOutputStream = null;
                try {
                    byte[] bytes = ApiRequest.buildQuery(fields).getBytes(Charset.defaultCharset());
                    int length = bytes.length;
                    // The scheme test runs on the full URL; anything without an http or https
                    // prefix is taken as relative to baseUrl.
                    if (!fullUrl.startsWith("https://") && !fullUrl.startsWith("http://")) {
                        fullUrl = baseUrl + fullUrl;
                    }
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(fullUrl).openConnection();
                    if (fields.size() == 0) {
                        httpURLConnection.setRequestMethod("GET");
                    } else {
                        httpURLConnection.setDoOutput(true);
                        // POSTs do not follow redirects, so a 3xx answer is read as the body
                        // below.
                        httpURLConnection.setInstanceFollowRedirects(false);
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        httpURLConnection.setRequestProperty("charset", "utf-8");
                        httpURLConnection.setRequestProperty("Content-Length", Integer.toString(length));
                        httpURLConnection.setUseCaches(false);
                        dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                        dataOutputStream.write(bytes);
                        dataOutputStream.flush();
                    }
                    try {
                        // Codes of 400 and up are read from the error stream, so a JSON error body
                        // from the server still reaches the callback.
                        InputStream inputStream = httpURLConnection.getResponseCode() < 400 ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder body = new StringBuilder();
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine != null) {
                                body.append(readLine);
                            } else {
                                AppUtils.closeQuietly(bufferedReader);
                                AppUtils.closeQuietly(inputStreamReader);
                                AppUtils.closeQuietly(inputStream);
                                this.responseBody = body.toString();
                                return null;
                            }
                        }
                    } finally {
                        httpURLConnection.disconnect();
                    }
                } catch (Exception e) {
                    if (e instanceof IOException) {
                        // Network failures become a synthetic error envelope with code -1, which
                        // onPostExecute reports like a server error.
                        this.responseBody = '{' + "\"error\":{\"code\":-1,\"message\":\"Không thể kết nối tới máy chủ, vui lòng kiểm tra kết nối internet và thử lại\"}" + '}';
                    }
                    return null;
                } finally {
                    if (dataOutputStream != null) {
                        try {
                            dataOutputStream.close();
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    // Runs on the main thread. A top-level "error" takes precedence over
                    // "response", and the error object must carry both code and message.
                    JSONObject json = new JSONObject(this.responseBody);
                    if (json.has("error")) {
                        JSONObject error = json.getJSONObject("error");
                        responseCallback.onError(error.getInt("code"), error.getString("message"));
                    } else {
                        JSONObject response = json.getJSONObject("response");
                        responseCallback.onSuccess(response.toString());
                    }
                } catch (Exception e) {
                    // Any parsing failure is reported as code 17: a non-JSON body, a missing
                    // response object, or a null body after a non-IO exception.
                    responseCallback.onError(17, "Lỗi phân tích dữ liệu");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null});
    }

    /**
     * Gets one call per request. onSuccess receives the "response" object re-serialized as a JSON
     * string; onError receives the code and message.
     */
    public interface ResponseCallback {
        void onError(int code, String message);

        void onSuccess(String str);
    }
}
