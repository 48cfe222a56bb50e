/*
 * Holds one question: its title, the list of answer texts, and a score description. The class is
 * Serializable, so the referenced ScoreDescBean must also be serializable for the bean to
 * serialize.
 */
package com.gardedex.sdk;

import java.io.Serializable;
import java.util.List;

public class QuestionDetailBean implements Serializable
{
    private List<String> answers;//   答案内容
    private ScoreDescBean scoreDesc;//   评分描述
    private String title;//   题描

    public List<String> getAnswers()
    {
        return answers;
    }

    public void setAnswers(List<String> answers){this.answers = answers;}

    public ScoreDescBean getScoreDesc()
    {
        return scoreDesc;
    }

    public void setScoreDesc(ScoreDescBean scoreDesc)
    {
        this.scoreDesc = scoreDesc;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
