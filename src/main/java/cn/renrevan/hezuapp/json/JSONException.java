/*
 * A checked error raised when JSON text cannot be parsed, or a value is missing or has the wrong
 * type.
 */
package cn.renrevan.hezuapp.json;

/**
 * 解析或读取JSON失败时抛出
 */
public class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }
}
