/*
 * Fills itself with the standard request fields (device, activation code, profile language and
 * level, OS and app version) in the key-value form that ApiRequest.buildQuery encodes.
 */
package app.backend;

import android.os.Build;

import java.util.HashMap;

public final class DeviceParams extends HashMap<String, String> {
    public DeviceParams() {
        put("device", ApiRequest.deviceId());
        // May be null, in which case buildQuery leaves the key out.
        put("activate_code", AppSettings.INSTANCE.activateCode);
        put("language", AppStore.INSTANCE.profile.getLanguage());
        put("lessonIndex", "" + AppStore.INSTANCE.profile.getLevel());
        put("os", "android");
        put("osVersion", Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")");
        put("v", "1.0.17.28");
    }
}
