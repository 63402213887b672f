package com.soldaro.ls.dzhtt.bean;

/**
 * 栏目: one column of a tab strip.
 */
public class NewsClassify {
    /**
     * Shown as the column's text.
     */
    private final String title;

    public NewsClassify(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
