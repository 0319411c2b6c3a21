/*
 * Builds JSON text into an in-memory string buffer; toString returns that text only once the
 * writer's mode is 'd', and null otherwise.
 */
package cn.renrevan.hezuapp.json;

import java.io.StringWriter;

/**
 * JSON文本构建类
 * 其功能更倾向于“编码”。
 * JSONStringer的使用与JSONWriter的使用完全一样
 */
public class JSONStringer extends JSONWriter {

    /**
     * 创建输出流对字符流StringWriter(抽象类Writer实现类)
     */
    public JSONStringer() {
        super(new StringWriter());
    }

    /**
     * 获取StringWriter对象中缓冲区的字符内容
     * 
     */
    @Override
    public String toString() {
        return this.mode == 'd' ? this.writer.toString() : null;
    }
}
