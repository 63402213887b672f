package com.soldaro.ls.dzhtt.bean.news;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.util.List;

/**
 * A list reply of the server: {code, message, data: [NewsData]}.
 */
public class NewsEntity {
    /**
     * The reply fields as fastjson fills them. data stays null when the reply has no data field.
     */
    private String code;
    private String message;
    private List<NewsData> data;

    /** The reply parsed, or null when the body is not one (an error page, say). */
    public static NewsEntity parse(String body) {
        try {
            // Only JSONException is caught. Any other exception reaches the caller.
            return JSON.parseObject(body, NewsEntity.class);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<NewsData> getData() {
        return data;
    }

    public void setData(List<NewsData> data) {
        this.data = data;
    }
}
