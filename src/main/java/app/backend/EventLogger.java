/*
 * Sends diagnostics to Firebase Crashlytics: logEvent sets a custom key, and logBundle adds a log
 * line with a Bundle rendered as JSON. bundleToJsonString converts each bundle value with
 * toJsonValue, which recurses through toJsonArray for arrays, so nested arrays become nested JSON
 * arrays.
 */
package app.backend;

import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLogger {
    public static EventLogger instance = new EventLogger();
    public final String TAG = EventLogger.class.getCanonicalName();

    public void logEvent(String name, String value) {
        // A Crashlytics exception here does not reach the caller.
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(name, value);
        } catch (Exception e) {

        }
    }


    /**
     * Logs the message followed by the bundle converted to JSON.
     */
    public void logBundle(String msg, final Bundle bundle) {

        FirebaseCrashlytics reporter = FirebaseCrashlytics.getInstance();
        // A null bundle yields a null string, which the concatenation appends as the text null.
        String message = msg + " " + bundleToJsonString(bundle);
        reporter.log(message);

    }

    /**
     * Maps a value to something org.json accepts: null becomes JSONObject.NULL; JSON values, boxed
     * primitives and strings pass through; collections, maps and arrays are wrapped; other java.*
     * objects become their toString; anything else yields null.
     */
    public static Object toJsonValue(final Object val) {

        if (val == null) {

            return JSONObject.NULL;

        } else if (val instanceof JSONArray || val instanceof JSONObject || val.equals(JSONObject.NULL)) {

            return val;

        } else {

            try {

                if (val instanceof Collection) {

                    return new JSONArray((Collection<?>) val);

                } else if (val.getClass().isArray()) {

                    return toJsonArray(val);

                } else if (val instanceof Map) {

                    return new JSONObject((Map) val);

                } else if (val instanceof Boolean ||

                        val instanceof Byte ||

                        val instanceof Character ||

                        val instanceof Double ||

                        val instanceof Float ||

                        val instanceof Integer ||

                        val instanceof Long ||

                        val instanceof Short ||

                        val instanceof String) {

                    return val;

                } else if (val.getClass().getPackage().getName().startsWith("java.")) {

                    // For example, a java.util.Date becomes its toString text.
                    return val.toString();

                }

            } catch (Exception ignored) {
            }

            // Reached for classes outside java.* and after any exception above, such as a class
            // whose getPackage is null.
            return null;

        }
    }

    /**
     * Boxes each element through Array.get and converts it with toJsonValue, so an int[] {1, 2}
     * becomes [1, 2].
     */
    public static JSONArray toJsonArray(final Object array) throws JSONException {

        if (array.getClass().isArray()) {

            final JSONArray json = new JSONArray();

            final int length = Array.getLength(array);

            for (int i = 0; i < length; ++i) {

                final Object val = Array.get(array, i);

                json.put(toJsonValue(val));

            }

            return json;

        }

        throw new JSONException("Not a primitive array: " + array.getClass());

    }

    private String bundleToJsonString(final Bundle bundle) {

        String json = null;

        if (bundle != null) {

            final JSONObject jsonObject = new JSONObject();

            for (String key : bundle.keySet()) {

                try {

                    Object value = bundle.get(key);

                    // org.json's put removes the key for a null value, so entries that convert to
                    // null are left out of the output.
                    jsonObject.put(key, toJsonValue(value));

                } catch (JSONException e) {

                    e.printStackTrace();

                }

            }

            json = jsonObject.toString();

        }

        return json;
    }

}
