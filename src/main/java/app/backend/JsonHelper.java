/*
 * Wraps one shared Gson instance behind a lazily created singleton, and turns parse and serialize
 * errors into null results.
 */
package app.backend;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonHelper {
    public Gson gson;
    public static JsonHelper instance;

    public JsonHelper() {
        this.gson = new Gson();
    }

    public static JsonHelper getInstance() {
        if (instance == null) {
            instance = new JsonHelper();
        }
        return instance;
    }

    public <T> T fromJson(String str, Class<T> cls) {
        try {
            return this.gson.fromJson(str, cls);
        } catch (JsonSyntaxException exception) {
            // Malformed JSON gives null, so callers receive null rather than an exception.
            return null;
        }
    }

    public String toJson(Object obj) {
        // Null input gives null output, and any serialization exception also gives null.
        if (obj == null) {
            return null;
        }
        try {
            return this.gson.toJson(obj);
        } catch (Exception exception) {
            return null;
        }
    }
}
