package com.soldaro.ls.dzhtt.bean.news;

import java.io.Serializable;

/**
 * Paging data that the server may attach to a news item; the app reads none of it.
 */
public class PageParameter implements Serializable {
}
