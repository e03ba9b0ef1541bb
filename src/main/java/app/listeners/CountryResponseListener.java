/*
 * Parses a JSON response as a string-to-string map and, when it holds a "country" entry, saves
 * that value in the app settings and logs it as an event. Errors are ignored.
 */
package app.listeners;

import com.obrivio.math.soroban.activity.MainActivity;

import app.backend.ApiRequest;
import app.backend.AppSettings;
import app.backend.EventLogger;

import java.util.HashMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * The listener that reads the country from a JSON response and stores it.
 *
 */
public class CountryResponseListener implements ApiRequest.ResponseCallback {
    /**
     * Config the CountryResponseListener.
     *
     * @param activity The MainActivity.
     */
    public CountryResponseListener(MainActivity activity) {
    }

    @Override
    public void onError(int errorCode, String message) {

    }

    @Override
    public void onSuccess(String message) {
        // The whole body must be a flat JSON object of string values to fit this map type.
        HashMap<String, String> data = new Gson().fromJson(message, new TypeToken<HashMap<String, String>>() {
        }.getType());

        // Responses without a country key change nothing.
        if (data.containsKey("country")) {
            String country = data.get("country");
            AppSettings.INSTANCE.setUserCountry(country);
            EventLogger.instance.logEvent("country", country);
        }
    }
}
