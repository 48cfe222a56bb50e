package com.gardedex.sdk;

import java.io.Serializable;

/**
 * The scoreDesc of a question: the tips shown beside the highest and the lowest score.
 */
public class ScoreDescBean implements Serializable
{
    private String maxDesc;//   最大分数描述
    private String minDesc;//   最小分数描述

    public String getMaxDesc()
    {
        return maxDesc;
    }

    public String getMinDesc()
    {
        return minDesc;
    }
}
