/*
 * Holds one news or warning item as plain fields with getter and setter pairs that do no checking:
 * text, image paths, counters, timestamps held as long, polarity, warning data and a checked flag
 * for list selection. WDShCAdapter reads title, website, summary, publishdate and polarity to fill
 * a row and writes isChecked when its checkbox changes. Several fields differ only by letter case,
 * such as pageId and pageid, channelId and channelid, userId and userid; each pair is two separate
 * fields with their own accessors, and setting one leaves the other unchanged.
 */
package com.soldaro.ls.dzhtt.bean.news;

import java.io.Serializable;

/**
 * Implements Serializable with no serialVersionUID, so Java derives one from the class structure;
 * adding, removing or retyping a field changes it, and instances serialized before the change then
 * fail to deserialize.
 */
public class NewsData implements Serializable {

    private String pageId;
    /**
     * 作者
     */
    private String author;
    /**
     * 大图路径
     */
    private String bigImage;
    private String caseRecommend;
    /**
     * 频道ID
     */
    private String channelId;
    /**
     * 是否有相关专题说明
     */
    private String isSubject;
    /**
     * 展示长图路径
     */
    private String longImage;
    /**
     * 原资讯主键ID
     */
    private int pubinfoId;
    /**
     * Serialized along with the rest of the item, so a non-null PageParameter must itself be
     * serializable or writing the object throws NotSerializableException.
     */
    private PageParameter pageParameter;
    /**
     * 小图路径
     */
    private String smallImage;
    /**
     * 专题推荐
     */
    private String subjectRecommend;
    private long time;
    /**
     * Selection state for list screens, false by default; it is not transient, so it is serialized
     * with the data.
     */
    private boolean isChecked = false;
    /**
     * 是否为重点关注信息 True:关注,False：未关注
     */
    private boolean attention;

    /**
     * 显示图片
     */
    private String image;
    private int channelid;
    private int clickcount;
    private long downloaddate;
    private int forwardcount;
    private String id;
    private String istop;
    /**
     * 新闻热度
     */
    private int newslevel;
    private long publishdate;

    private String summary;

    private String title;

    private String url;

    /**
     * 当前登录用户ID
     */
    private int userId;
    private String website;
    private int replycount;
    private int type;
    private int groupcount;
    private String groupseedid;
    private String isMaininfo;
    /**
     * isRead is an int, not a boolean; its values are not defined in this class.
     */
    private int isRead;
    /**
     * 网页版资讯ID
     */
    private String pageid;
    /**
     * 情感趋势 0:争议 1:正面 -1:负面
     */
    private int polarity;
    private int subjectid;
    private long updatetime;
    private int userid;
    private int topicid;

    private int pageSize;

    /**
     * The spelling waringType carries into getWaringType and setWaringType; renaming the field
     * alone leaves the accessors as they are.
     */
    private int waringType;
    private long warnTime;
    private String warningId;

    private long ptime;

    private int reply;
    private int visitcount;


    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * Named isChecked with setter setChecked, so tools that derive bean properties from accessor
     * names see the property as checked.
     */
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Called by WDShCAdapter when a row's checkbox changes, including changes caused by its own
     * setChecked during binding.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public PageParameter getPageParameter() {
        return pageParameter;
    }

    public void setPageParameter(PageParameter pageParameter) {
        this.pageParameter = pageParameter;
    }

    private int attentionInfoId;


    public int getAttentionInfoId() {
        return attentionInfoId;
    }

    public void setAttentionInfoId(int attentionInfoId) {
        this.attentionInfoId = attentionInfoId;
    }

    public int getNewslevel() {
        return newslevel;
    }

    public void setNewslevel(int newslevel) {
        this.newslevel = newslevel;
    }


    public long getPublishdate() {
        return publishdate;
    }

    public void setPublishdate(long publishdate) {
        this.publishdate = publishdate;
    }

    /**
     * Raw summary text; WDShCAdapter shows it as is or after OtherUtil.filter, depending on its
     * isSummary flag.
     */
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * attention is a primitive boolean, so it reads false until set.
     */
    public boolean isAttention() {
        return attention;
    }

    public void setAttention(boolean attention) {
        this.attention = attention;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public String getCaseRecommend() {
        return caseRecommend;
    }

    public void setCaseRecommend(String caseRecommend) {
        this.caseRecommend = caseRecommend;
    }

    /**
     * Returns the String channelId, not the int channelid read by getChannelid.
     */
    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }


    public String getIsSubject() {
        return isSubject;
    }

    public void setIsSubject(String isSubject) {
        this.isSubject = isSubject;
    }

    public String getLongImage() {
        return longImage;
    }

    public void setLongImage(String longImage) {
        this.longImage = longImage;
    }

    /**
     * pubinfoId is a primitive int, so an item without one reads 0, not null.
     */
    public int getPubinfoId() {
        return pubinfoId;
    }

    public void setPubinfoId(int pubinfoId) {
        this.pubinfoId = pubinfoId;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getSubjectRecommend() {
        return subjectRecommend;
    }

    public void setSubjectRecommend(String subjectRecommend) {
        this.subjectRecommend = subjectRecommend;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Returns the int channelid; an unset value reads 0.
     */
    public int getChannelid() {
        return channelid;
    }

    public void setChannelid(int channelid) {
        this.channelid = channelid;
    }

    public int getClickcount() {
        return clickcount;
    }

    public void setClickcount(int clickcount) {
        this.clickcount = clickcount;
    }

    public long getDownloaddate() {
        return downloaddate;
    }

    public void setDownloaddate(long downloaddate) {
        this.downloaddate = downloaddate;
    }

    public int getForwardcount() {
        return forwardcount;
    }

    public void setForwardcount(int forwardcount) {
        this.forwardcount = forwardcount;
    }

    /**
     * id is a String, while related ids such as subjectid and topicid are ints.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIstop() {
        return istop;
    }

    public void setIstop(String istop) {
        this.istop = istop;
    }

    public int getReplycount() {
        return replycount;
    }

    public void setReplycount(int replycount) {
        this.replycount = replycount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGroupcount() {
        return groupcount;
    }

    public void setGroupcount(int groupcount) {
        this.groupcount = groupcount;
    }

    public String getGroupseedid() {
        return groupseedid;
    }

    public void setGroupseedid(String groupseedid) {
        this.groupseedid = groupseedid;
    }

    public String getIsMaininfo() {
        return isMaininfo;
    }

    public void setIsMaininfo(String isMaininfo) {
        this.isMaininfo = isMaininfo;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * Returns the lower-case pageid, separate from the pageId used by getPageId.
     */
    public String getPageid() {
        return pageid;
    }

    public void setPageid(String pageid) {
        this.pageid = pageid;
    }

    /**
     * Expected codes are 0, 1 and -1 as the field comment states; the setter accepts any int, and
     * an unset item reads 0, which WDShCAdapter would label 争议.
     */
    public int getPolarity() {
        return polarity;
    }

    public void setPolarity(int polarity) {
        this.polarity = polarity;
    }

    public int getSubjectid() {
        return subjectid;
    }

    public void setSubjectid(int subjectid) {
        this.subjectid = subjectid;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * Returns userid, a separate field from userId and its getUserId accessor.
     */
    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getTopicid() {
        return topicid;
    }

    public void setTopicid(int topicid) {
        this.topicid = topicid;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getWaringType() {
        return waringType;
    }

    public void setWaringType(int waringType) {
        this.waringType = waringType;
    }

    /**
     * warnTime is a long like publishdate and ptime; this class does no conversion between them.
     */
    public long getWarnTime() {
        return warnTime;
    }

    public void setWarnTime(long warnTime) {
        this.warnTime = warnTime;
    }

    public String getWarningId() {
        return warningId;
    }

    public void setWarningId(String warningId) {
        this.warningId = warningId;
    }

    public long getPtime() {
        return ptime;
    }

    public void setPtime(long ptime) {
        this.ptime = ptime;
    }

    public int getReply() {
        return reply;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    /**
     * visitcount and the replycount, reply, clickcount and forwardcount counters are plain ints
     * that start at 0; there is no increment logic here, only their setters change them.
     */
    public int getVisitcount() {
        return visitcount;
    }

    public void setVisitcount(int visitcount) {
        this.visitcount = visitcount;
    }
}
