/*
 * Read-only list of parsed JSON values. Only code in this package builds one, from the JSONObject
 * parser. Readers fetch items by index and get a JSONException rather than an index error.
 */
package cn.renrevan.hezuapp.json;

import java.util.List;

/**
 * 有序的JSON值序列，由JSONObject解析得到
 */
public class JSONArray {

    private final List<Object> values;

    JSONArray(List<Object> values) {
        this.values = values;
    }

    public int length() {
        return values.size();
    }

    /**
     * Checks the range itself so callers get a JSONException naming the index. For example, index
     * 2 on a two-item array fails here.
     */
    private Object get(int index) throws JSONException {
        if (index < 0 || index >= values.size()) {
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        return values.get(index);
    }

    public String getString(int index) throws JSONException {
        // A non-string item comes back as its text, and a JSON null comes back as "null".
        return String.valueOf(get(index));
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        Object value = get(index);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) sb.append(',');
            // Strings are quoted and escaped, and other values use their own toString, so nested
            // arrays and objects serialize recursively.
            JSONObject.write(sb, values.get(i));
        }
        return sb.append(']').toString();
    }
}
