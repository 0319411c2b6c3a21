/*
 * Parses reply text shaped like the server's envelope of code, msg and data through the app's own
 * JSONObject and JSONArray, then reads values back with the typed getters. Numbers often arrive as
 * strings, so the getters must convert in both directions. The last two tests require a
 * JSONException for absent keys, null or wrong-typed values, and text that is malformed or not an
 * object.
 */
package cn.renrevan.hezuapp.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Iterator;

import org.junit.Test;

public class JSONObjectTest {

    @Test
    public void envelopeWithStringTypedNumbers() throws Exception {
        JSONObject json = new JSONObject("{\"code\":0,\"msg\":\"\\u767b\\u5f55\\u6210\\u529f\","
                + "\"data\":{\"token\":\"ab\\/c\",\"uid\":\"42\",\"mid\":7}}");
        assertEquals(0, json.getInt("code"));
        assertEquals("\u767b\u5f55\u6210\u529f", json.getString("msg"));
        JSONObject data = json.getJSONObject("data");
        assertEquals("ab/c", data.getString("token"));
        // uid arrives as the string "42", so it is read as text and converted, the way a caller
        // turns a string id into a long.
        assertEquals(42L, Long.valueOf(data.getString("uid")).longValue());
        assertEquals(7, data.getInt("mid"));
        // mid is the number 7, yet getString must still give its text "7".
        assertEquals("7", data.getString("mid"));
        // getInt also takes a numeric string, as for isFriend/hasMore
        assertEquals(42, data.getInt("uid"));
        // toString gives JSON text that parses back to the same values
        assertEquals("ab/c", new JSONObject(json.toString()).getJSONObject("data").getString("token"));
    }

    @Test
    public void nestedArraysAndKeys() throws Exception {
        // Two posts: the first has one photo and a distance, and the second has an empty photos
        // array and no distance key at all.
        JSONObject list = new JSONObject("{\"code\":0,\"msg\":\"\",\"data\":[{\"aid\":\"3\",\"place_lat\":\"39.91\","
                + "\"photos\":[{\"ori\":\"http://s/o.jpg\",\"sm\":\"http://s/s.jpg\"}],\"distance\":\"1.2km\"},"
                + "{\"aid\":\"4\",\"place_lat\":\"40\",\"photos\":[]}]}");
        JSONArray posts = list.getJSONArray("data");
        assertEquals(2, posts.length());
        JSONObject first = posts.getJSONObject(0);
        assertEquals(39.91, Double.valueOf(first.getString("place_lat")), 1e-9);
        assertEquals("http://s/s.jpg", first.getJSONArray("photos").getJSONObject(0).getString("sm"));
        assertTrue(first.has("distance"));
        assertFalse(posts.getJSONObject(1).has("distance"));
        assertEquals(0, posts.getJSONObject(1).getJSONArray("photos").length());

        JSONObject comments = new JSONObject("{\"code\":0,\"msg\":\"\",\"data\":{\"comments\":[],\"hasMore\":1}}");
        assertEquals(1, comments.getJSONObject("data").getInt("hasMore"));

        // global/school: keys in reply order, values read with JSONArray.getString
        JSONObject schools = new JSONObject("{\"code\":0,\"msg\":\"\",\"data\":{\"\u5317\u4eac\":[\"a\",\"b\"],\"\u4e0a\u6d77\":[\"c\"]}}")
                .getJSONObject("data");
        // The iterator must follow the order the keys appear in the text, not a hash order.
        Iterator<String> keys = schools.keys();
        assertEquals("\u5317\u4eac", keys.next());
        assertEquals("b", schools.getJSONArray("\u5317\u4eac").getString(1));
        assertEquals("\u4e0a\u6d77", keys.next());
        assertFalse(keys.hasNext());
    }

    @Test
    public void missingOrWrongTypedValuesThrow() throws Exception {
        // data is present but null, and age is the non-numeric string "-", so each kind of bad
        // value is covered.
        JSONObject json = new JSONObject("{\"code\":-1,\"msg\":\"fail\",\"data\":null,\"age\":\"-\"}");
        assertTrue(json.has("data"));
        expectThrow(json, "data");   // null is not an object
        expectThrow(json, "token");  // missing key
        try {
            // A non-numeric string must fail getInt rather than yield 0.
            json.getInt("age");
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void malformedReplyThrows() {
        // Each entry breaks a different rule: an HTML error page, an unclosed object, a trailing
        // comma, text after the closing brace, a top-level array, and empty input.
        String[] bad = {"<html>502 Bad Gateway</html>", "{\"code\":0,\"msg\":\"x\"", "{\"code\":0,}",
                "{\"msg\":\"x\"} trailing", "[1,2]", ""};
        for (String text : bad) {
            try {
                new JSONObject(text);
                fail(text);
            } catch (JSONException expected) {
            }
        }
    }

    /**
     * Fails unless getJSONObject throws a JSONException for the key.
     */
    private static void expectThrow(JSONObject json, String key) {
        try {
            json.getJSONObject(key);
            fail(key);
        } catch (JSONException expected) {
        }
    }
}
