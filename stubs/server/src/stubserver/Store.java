package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Server stand-in: its in-memory state, collections of JSON objects (users, cards, devices,
 * fences, alarms, instruction log ...) found by the values of their fields. Seeded from seed.json.
 */
public class Store {
    private final Map<String, List<JsonObject>> colls = new LinkedHashMap<>();
    private int nextId = 1000;

    public Store(String seedResource) {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                Store.class.getResourceAsStream(seedResource), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                for (JsonElement o : e.getValue().getAsJsonArray()) {
                    add(e.getKey(), o.getAsJsonObject());
                }
            } else {
                add(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
    }

    public synchronized List<JsonObject> all(String coll) {
        return colls.computeIfAbsent(coll, k -> new ArrayList<>());
    }

    /** The objects of coll whose fields equal the given field/value pairs; a null value matches any. */
    public synchronized List<JsonObject> find(String coll, String... fieldValues) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(coll)) {
            if (matches(o, fieldValues)) {
                out.add(o);
            }
        }
        return out;
    }

    public synchronized JsonObject first(String coll, String... fieldValues) {
        List<JsonObject> l = find(coll, fieldValues);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Adds o to coll, giving it an "id" when it has none; returns o. */
    public synchronized JsonObject add(String coll, JsonObject o) {
        if (!o.has("id")) {
            o.addProperty("id", String.valueOf(nextId++));
        }
        all(coll).add(o);
        return o;
    }

    public synchronized int remove(String coll, String... fieldValues) {
        int n = 0;
        for (Iterator<JsonObject> it = all(coll).iterator(); it.hasNext(); ) {
            if (matches(it.next(), fieldValues)) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static double num(JsonObject o, String field) {
        String s = str(o, field);
        try {
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    private static boolean matches(JsonObject o, String... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            if (fieldValues[i + 1] != null && !fieldValues[i + 1].equals(str(o, fieldValues[i]))) {
                return false;
            }
        }
        return true;
    }
}
