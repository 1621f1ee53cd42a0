/*
 * Parses one JSON text and hands out its four named arrays as lists of objects. When the text
 * fails to parse, the failure is logged and an empty object takes its place, so every getter then
 * returns an empty list.
 */
package bd.quantum.quantapedia.scripts;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server's answer: {"results":[...],"featured":[...],"popular":[...],"sticky":[...]}.
 * A list that is absent, or text that is not JSON, gives empty lists.
 */
public class JsonParser {
    private static final String TAG = "JsonParser";
    private JSONObject root;

    public JsonParser(String data) {
        try {
            root = new JSONObject(data);
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage());
            // Swapping in an empty object lets getObjects run without null checks on root.
            root = new JSONObject();
        }
    }

    public List<JSONObject> getResultObjects() {
        return getObjects("results");
    }

    public List<JSONObject> getFeaturedObjects() {
        return getObjects("featured");
    }

    public List<JSONObject> getPopularObjects() {
        return getObjects("popular");
    }

    public List<JSONObject> getStickyObjects() {
        return getObjects("sticky");
    }

    private List<JSONObject> getObjects(String key) {
        List<JSONObject> objects = new ArrayList<>();
        // optJSONArray gives null when the key is absent or is not an array, and such a key yields
        // an empty list.
        JSONArray array = root.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // Entries that are not objects are skipped, so for [{...}, 3, {...}] the list
                // holds two objects.
                if (object != null) objects.add(object);
            }
        }
        return objects;
    }
}
