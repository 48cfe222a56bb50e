/*
 * Describes one questionnaire for an app: its id, its questions, the tips shown after a submit
 * succeeds or fails, a trigger condition string, a display limit and a type code. Every accessor
 * is a plain getter or setter with no checks, and the questions list is stored as given. As a
 * result, later changes the caller makes to that list appear here too. The class is Serializable,
 * so each QuestionDetailBean in the list is serialized along with it.
 */
package com.gardedex.sdk;

import java.io.Serializable;
import java.util.List;

public class QuestionTitleBean implements Serializable
{
    private String appName;//   app名称
    private String  id;//   问卷id
    private List<QuestionDetailBean> questions;//问题
    private String  submitSuccTip;//   问卷提交成功提示
    private String  submitFailTip;//   问卷提交失败提示
    private String  triggerCond;//   问卷触发条件
    /**
     * These int fields stay 0 when never set, and nothing here limits their range.
     */
    private int maxShow;//   最多展示次数
    private int type;//   问题类型

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public List<QuestionDetailBean> getQuestions()
    {
        return questions;
    }

    public void setQuestions(List<QuestionDetailBean> questions)
    {
        this.questions = questions;
    }

    public String getSubmitSuccTip()
    {
        return submitSuccTip;
    }

    public void setSubmitSuccTip(String submitSuccTip)
    {
        this.submitSuccTip = submitSuccTip;
    }

    public String getSubmitFailTip()
    {
        return submitFailTip;
    }

    public void setSubmitFailTip(String submitFailTip)
    {
        this.submitFailTip = submitFailTip;
    }

    public String getTriggerCond()
    {
        return triggerCond;
    }

    public void setTriggerCond(String triggerCond)
    {
        this.triggerCond = triggerCond;
    }

    public int getMaxShow()
    {
        return maxShow;
    }

    public void setMaxShow(int maxShow)
    {
        this.maxShow = maxShow;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }
}
