// A small stand-in for the kosalgeek JSON converter library (com.kosalgeek.android.json),
// written for this project because no registry serves that library. It holds only what the
// app's code uses.
package com.kosalgeek.android.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Turns a JSON array of objects into a list of model objects with Gson, so the models'
 * SerializedName annotations apply.
 */
public class JsonConverter<T> {

    /**
     * One element per array entry, in order. An empty, "null", non-array or malformed body gives
     * an empty list; an entry that does not fit cls is left out.
     */
    public ArrayList<T> toArrayList(String json, Class<T> cls) {
        ArrayList<T> list = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) {
            return list;
        }
        JsonElement root;
        try {
            root = JsonParser.parseString(json);
        } catch (RuntimeException e) {
            // JsonParseException for a malformed body; nothing else is expected, but no caller
            // guards this call.
            return list;
        }
        if (!root.isJsonArray()) {
            return list;
        }
        Gson gson = new Gson();
        for (JsonElement element : root.getAsJsonArray()) {
            try {
                T item = gson.fromJson(element, cls);
                if (item != null) {
                    list.add(item);
                }
            } catch (RuntimeException e) {
                // Skip the entry that does not match the model (JsonParseException).
            }
        }
        return list;
    }
}
