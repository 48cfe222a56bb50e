/*
 * Holds one stored questionnaire as a plain mutable record, with a getter and a setter for each
 * field and no checks, so null strings and zero numbers are kept as given. QuestionnaireDBHelper
 * writes these rows and reads them back. The client tests change mShowCount and mShowTimestamp
 * through the helper's own update calls to drive the show rules.
 */
package com.gardedex.sdk.dao;

/**
 * One stored questionnaire, as QuestionnaireClient and QuestionnaireDBHelper pass it between them.
 */
public class QuestionClientData {
    private String mQuestionnaireId;
    /**
     * In the tests' data, 1 is a bubble prompt and 2 a score dialog.
     */
    private int mType;
    private String mTitle;
    private String mUrl;
    private int mMaxScore;
    private String mMaxDesc;
    private String mMinDesc;
    private String mSuccessTip;
    private String mFailTip;
    /**
     * A free-form trigger name, such as "launch" or "pay" in the tests' data; nothing here checks
     * it.
     */
    private String mTriggerCond;
    /**
     * The cap on shows. The client test expects 3 to be the cap when the questionnaire gives none,
     * and a show count of 3 to hold the questionnaire back.
     */
    private int mMaxShow;
    /**
     * The number of shows counted so far; the client test expects closing a prompt to raise it by
     * one.
     */
    private int mShowCount;
    // 显示时间戳，毫秒
    private long mShowTimestamp;

    public String getQuestionnaireId() {
        return mQuestionnaireId;
    }

    public void setQuestionnaireId(String id) {
        this.mQuestionnaireId = id;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public int getMaxScore() {
        return mMaxScore;
    }

    public void setMaxScore(int maxScore) {
        this.mMaxScore = maxScore;
    }

    public String getMaxDesc() {
        return mMaxDesc;
    }

    public void setMaxDesc(String maxDesc) {
        this.mMaxDesc = maxDesc;
    }

    public String getMinDesc() {
        return mMinDesc;
    }

    public void setMinDesc(String minDesc) {
        this.mMinDesc = minDesc;
    }

    public String getSuccessTip() {
        return mSuccessTip;
    }

    public void setSuccessTip(String successTip) {
        this.mSuccessTip = successTip;
    }

    public String getFailTip() {
        return mFailTip;
    }

    public void setFailTip(String failTip) {
        this.mFailTip = failTip;
    }

    public String getTriggerCond() {
        return mTriggerCond;
    }

    public void setTriggerCond(String triggerCond) {
        this.mTriggerCond = triggerCond;
    }

    public int getMaxShow() {
        return mMaxShow;
    }

    public void setMaxShow(int maxShow) {
        this.mMaxShow = maxShow;
    }

    public int getShowCount() {
        return mShowCount;
    }

    public void setShowCount(int showCount) {
        this.mShowCount = showCount;
    }

    public long getShowTimestamp() {
        return mShowTimestamp;
    }

    public void setShowTimestamp(long showTimestamp) {
        this.mShowTimestamp = showTimestamp;
    }
}
