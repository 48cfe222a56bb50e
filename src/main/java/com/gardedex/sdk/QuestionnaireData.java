/*
 * Parcelable carrier for one questionnaire passed across the remote service interface, used both
 * for downloaded data (id, questionnaire JSON, url) and for uploaded results (id plus result
 * JSON).
 */
package com.gardedex.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionnaireData implements Parcelable {
    private String mQuestionnaireId;
    private String mQuestionnaire;
    private String mUrl;
    /**
     * Gson JSON of a ScoreResultBean when a score is uploaded.
     */
    private String mResult;

    public String getQuestionnaireId() {
        return mQuestionnaireId;
    }

    public void setQuestionnaireId(String id) {
        this.mQuestionnaireId = id;
    }

    public String getQuestionnaire() {
        return mQuestionnaire;
    }

    public void setQuestionnaire(String questionnaire) {
        this.mQuestionnaire = questionnaire;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public QuestionnaireData() {
        // 默认空的构造函数
    }

    /**
     * Reads the four strings in exactly the order writeToParcel writes them; both sides of the
     * service must keep this order, or fields land in the wrong slots.
     */
    protected QuestionnaireData(Parcel in) {
        mQuestionnaireId = in.readString();
        mQuestionnaire = in.readString();
        mUrl = in.readString();
        mResult = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mQuestionnaireId);
        dest.writeString(mQuestionnaire);
        dest.writeString(mUrl);
        dest.writeString(mResult);
    }

    /**
     * Required by Parcelable so the remote interface can rebuild instances; newArray serves typed
     * array unmarshalling.
     */
    public static final Creator<QuestionnaireData> CREATOR = new Creator<QuestionnaireData>() {
        public QuestionnaireData createFromParcel(Parcel in) {
            return new QuestionnaireData(in);
        }

        public QuestionnaireData[] newArray(int size) {
            return new QuestionnaireData[size];
        }
    };
}
