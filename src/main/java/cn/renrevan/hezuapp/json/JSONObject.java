/*
 * Parses one JSON object text into nested maps and lists and reads typed values back out by key.
 * The public constructor runs the private recursive-descent Parser over the whole text. The Parser
 * fills each object's map directly and wraps each array in a JSONArray. Getters turn a missing key
 * or a wrong type into a JSONException. toString and the package-level write and quote helpers
 * serialize back to compact JSON, and JSONArray uses the same helpers.
 */
package cn.renrevan.hezuapp.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 无序的键值对集合，由JSON文本解析得到
 * 值可以是String, Long, Double, Boolean, JSONObject, JSONArray 或 null
 */
public class JSONObject {

    /**
     * Insertion order is kept, so keys() and toString follow the order in the source text. A
     * repeated key keeps its first position but takes the later value.
     */
    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    /**
     * Used only by the parser to make empty nested objects, which it then fills.
     */
    private JSONObject() {
    }

    /**
     * 解析一段JSON对象文本，格式错误时抛出JSONException
     */
    public JSONObject(String source) throws JSONException {
        // The parser's pos starts at 0, and after readObject it points just past the closing
        // brace.
        Parser parser = new Parser(source);
        parser.readObject(this);
        parser.skipWhitespace();
        // Only whitespace may follow the object. For "{} x", pos is 3 after skipping the space, so
        // this throws "Unexpected text after JSON object at 3".
        if (parser.pos < source.length()) {
            throw parser.error("Unexpected text after JSON object");
        }
    }

    /**
     * Tells a missing key, which throws, apart from a key that holds JSON null, which returns
     * null. has() is true in both of those present-key cases.
     */
    private Object get(String key) throws JSONException {
        if (!map.containsKey(key)) {
            throw new JSONException("JSONObject[" + quote(key) + "] not found.");
        }
        return map.get(key);
    }

    public boolean has(String key) {
        return map.containsKey(key);
    }

    public Iterator<String> keys() {
        return map.keySet().iterator();
    }

    /** 非字符串的值按其文本返回，例如数字 5 返回 "5" */
    public String getString(String key) throws JSONException {
        // A key holding JSON null yields the text "null", not a Java null.
        return String.valueOf(get(key));
    }

    /** 接受数字或数字字符串 */
    public int getInt(String key) throws JSONException {
        Object value = get(key);
        // Long and Double values are narrowed by intValue, so a fraction is dropped and a long
        // beyond the int range wraps.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // A numeric string is parsed as a double and then truncated, so "12.7" gives 12.
            // Boolean or null values fail the cast or the parse, and the catch reports them as not
            // a number.
            return (int) Double.parseDouble((String) value);
        } catch (Exception e) {
            throw new JSONException("JSONObject[" + quote(key) + "] is not a number.");
        }
    }

    public JSONObject getJSONObject(String key) throws JSONException {
        Object value = get(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject.");
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        Object value = get(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // A length above 1 means an entry already follows the "{", so every entry except the
            // first is preceded by a comma.
            if (sb.length() > 1) sb.append(',');
            sb.append(quote(entry.getKey())).append(':');
            write(sb, entry.getValue());
        }
        return sb.append('}').toString();
    }

    /**
     * Shared with JSONArray.toString. Null prints as null, numbers and booleans print as their
     * text, and nested containers print through their own toString.
     */
    static void write(StringBuilder sb, Object value) {
        if (value instanceof String) {
            sb.append(quote((String) value));
        } else {
            sb.append(String.valueOf(value));
        }
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < ' ') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    /** 递归下降解析器 */
    private static class Parser {
        private final String s;
        /**
         * The index of the next unread character. It is shared by all the recursive read calls,
         * and the JSONObject constructor reads it after parsing.
         */
        int pos;

        Parser(String source) throws JSONException {
            if (source == null) throw new JSONException("Null JSON text");
            this.s = source;
        }

        JSONException error(String message) {
            // Appends the current position, as in "Expected ':' after a key at 7".
            return new JSONException(message + " at " + pos);
        }

        void skipWhitespace() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        }

        /** 跳过空白后读取下一个字符 */
        char next() throws JSONException {
            // Consumes the character it returns, so callers that only peeked must step pos back.
            skipWhitespace();
            if (pos >= s.length()) throw error("Unexpected end of JSON text");
            return s.charAt(pos++);
        }

        void readObject(JSONObject target) throws JSONException {
            // The caller leaves pos before the opening brace (whitespace is allowed there), and
            // this method consumes the brace itself.
            if (next() != '{') throw error("A JSONObject text must begin with '{'");
            char c = next();
            if (c == '}') return;
            // Puts back the character that was not '}', so the loop's first next() reads it as the
            // key's opening quote. A trailing comma such as {"a":1,} therefore fails with
            // "Expected a string key".
            pos--;
            while (true) {
                if (next() != '"') throw error("Expected a string key");
                String key = readString();
                if (next() != ':') throw error("Expected ':' after a key");
                // A repeated key overwrites the earlier value, as the map's put does.
                target.map.put(key, readValue());
                c = next();
                if (c == '}') return;
                if (c != ',') throw error("Expected ',' or '}'");
            }
        }

        /**
         * Unlike readObject, this is entered after readValue has already consumed the '['.
         */
        JSONArray readArray() throws JSONException {
            List<Object> list = new ArrayList<Object>();
            char c = next();
            if (c == ']') return new JSONArray(list);
            // Steps back so readValue sees the first value's opening character.
            pos--;
            while (true) {
                list.add(readValue());
                c = next();
                if (c == ']') return new JSONArray(list);
                if (c != ',') throw error("Expected ',' or ']'");
            }
        }

        Object readValue() throws JSONException {
            char c = next();
            switch (c) {
                case '"':
                    return readString();
                case '{':
                    // Steps back onto the '{' because readObject consumes the brace itself.
                    pos--;
                    JSONObject obj = new JSONObject();
                    readObject(obj);
                    return obj;
                case '[':
                    return readArray();
                default:
                    // Steps back so the literal is scanned from its first character.
                    pos--;
                    return readLiteral();
            }
        }

        /** 读取引号之后直到结束引号的字符串 */
        String readString() throws JSONException {
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (pos >= s.length()) throw error("Unterminated string");
                char c = s.charAt(pos++);
                if (c == '"') return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                if (pos >= s.length()) throw error("Unterminated string");
                c = s.charAt(pos++);
                switch (c) {
                    case 'b': sb.append('\b'); break;
                    case 't': sb.append('\t'); break;
                    case 'n': sb.append('\n'); break;
                    case 'f': sb.append('\f'); break;
                    case 'r': sb.append('\r'); break;
                    case 'u':
                        try {
                            sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                        } catch (RuntimeException e) {
                            throw error("Illegal \\u escape");
                        }
                        pos += 4;
                        break;
                    case '"':
                    case '\\':
                    case '/':
                        sb.append(c);
                        break;
                    default:
                        throw error("Illegal escape");
                }
            }
        }

        /** true, false, null 或数字 */
        Object readLiteral() throws JSONException {
            int start = pos;
            while (pos < s.length() && "+-.0123456789eEtrufalsn".indexOf(s.charAt(pos)) >= 0) pos++;
            String text = s.substring(start, pos);
            if (text.equals("true")) return Boolean.TRUE;
            if (text.equals("false")) return Boolean.FALSE;
            if (text.equals("null")) return null;
            try {
                // Text with no point or exponent is tried as a Long first, so 5 becomes Long 5
                // while 5.0 and 1e3 become Double.
                if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
                    try {
                        return Long.valueOf(text);
                    } catch (NumberFormatException e) {
                        // 超出long范围的整数按double保存
                    }
                }
                // Also reached by integers beyond the long range, such as 99999999999999999999,
                // which are kept as Double.
                return Double.valueOf(text);
            } catch (NumberFormatException e) {
                // Rewinds pos so the error points at where the bad value begins, not where the
                // scan stopped.
                pos = start;
                throw error("Illegal value");
            }
        }
    }
}
