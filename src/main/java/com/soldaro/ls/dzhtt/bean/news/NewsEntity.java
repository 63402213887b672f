package com.soldaro.ls.dzhtt.bean.news;

import java.util.List;

/**
 * A list reply of the server: {code, message, data: [NewsData]}.
 */
public class NewsEntity {
    private String code;
    private String message;
    private List<NewsData> data;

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
