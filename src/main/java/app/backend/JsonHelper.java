package app.backend;

import java.util.ArrayList;
import java.util.HashMap;

public class JsonHelper {
    public e.e.c.j_2 gson;
    public static JsonHelper instance;

    public JsonHelper() {
        e.e.c.j_2 created = new e.e.c.j_2(e.e.c.c0.o.d, e.e.c.c_2.IDENTITY, new HashMap(), false, false, false, true, false, false, false, e.e.c.x.DEFAULT, null, 2, 2, new ArrayList(), new ArrayList(), new ArrayList());
        this.gson = created;
    }

    public static JsonHelper getInstance() {
        if (instance == null) {
            instance = new JsonHelper();
        }
        return instance;
    }

    public <T> T fromJson(String str, Class<T> cls) {
        try {
            return this.gson.b(str, cls);
        } catch (e.e.c.w exception) {
            return null;
        }
    }

    public String toJson(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            return this.gson.g(obj);
        } catch (Exception exception) {
            return null;
        }
    }
}
