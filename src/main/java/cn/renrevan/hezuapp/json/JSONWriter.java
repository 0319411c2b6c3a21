/*
 * Base for writers producing JSON text. It holds the output Writer and a one-character mode that
 * starts as 'i'.
 */
package cn.renrevan.hezuapp.json;

import java.io.Writer;

/**
 * JSON文本输出的基类，JSONStringer只用到输出流和当前模式
 * mode: 'i' 初始, 'o' 对象, 'a' 数组, 'k' 键, 'd' 完成
 */
public class JSONWriter {

    protected char mode;

    protected Writer writer;

    public JSONWriter(Writer w) {
        this.mode = 'i';
        this.writer = w;
    }
}
