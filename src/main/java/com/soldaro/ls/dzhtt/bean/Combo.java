/*
 * Holds one package record: its id, name, start and end of validity, and the keyword and topic
 * counts it includes, with plain accessors for each.
 */
package com.soldaro.ls.dzhtt.bean;

public class Combo {
	/** 套餐有效期 开始*/     
    private String begintime; 
	/** 套餐id */     
    private String id; 
	/** 套餐名称 */     
    private String name; 
    /** 套餐有效期 结束*/     
    private String expiretime; 
	/** 套餐包含的关键词数量 */     
    private String keywordnumber; 
	/** 套餐包含的关键话题  */     
    private String topicnumber; 
	/**
	 * Accessors store and return the text as given with no checks, so counts and times stay
	 * strings and any parsing falls to the caller.
	 */
	public String getExpiretime() {
		return expiretime;
	}
	public void setExpiretime(String expiretime) {
		this.expiretime = expiretime;
	}
	public String getBegintime() {
		return begintime;
	}
	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getKeywordnumber() {
		return keywordnumber;
	}
	public void setKeywordnumber(String keywordnumber) {
		this.keywordnumber = keywordnumber;
	}
	public String getTopicnumber() {
		return topicnumber;
	}
	public void setTopicnumber(String topicnumber) {
		this.topicnumber = topicnumber;
	}
}
