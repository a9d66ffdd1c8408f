// Stand-in for the video SDK's JSON support (com.aliyun.jasonparse): hands on to fastjson, field by field.
package com.aliyun.jasonparse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;

public class JSONSupportImpl {
    public String writeValue(Object value) {
        return JSON.toJSONString(value, new SerializeConfig(true));
    }

    public <T> T readValue(String text, Class<T> type) {
        return JSON.parseObject(text, type, new ParserConfig(true));
    }
}
