/*
 * Stand-in for the questionnaire app's service (package com.idea.questionnaire), which can't be had
 * here. It answers for the app names that questionnaires were put in for, and keeps each uploaded
 * result.
 */
package com.gardedex.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class QuestionnaireDataService extends Service {
    private final Map<String, List<QuestionnaireData>> mQuestionnaires = new HashMap<>();
    private final List<QuestionnaireData> mResults = new CopyOnWriteArrayList<>();

    private final IQuestionnaireService.Stub mService = new IQuestionnaireService.Stub() {
        @Override
        public List<QuestionnaireData> getQuestionnaireData(String appName) {
            return mQuestionnaires.get(appName);
        }

        @Override
        public void uploadQuestionnaireResult(QuestionnaireData result) {
            mResults.add(result);
        }
    };

    public void addQuestionnaire(String appName, String id, String url, String json) {
        QuestionnaireData data = new QuestionnaireData();
        data.setQuestionnaireId(id);
        data.setUrl(url);
        data.setQuestionnaire(json);
        mQuestionnaires.computeIfAbsent(appName, name -> new ArrayList<>()).add(data);
    }

    public List<QuestionnaireData> getResults() {
        return mResults;
    }

    /**
     * Hands out a binder of another process: it holds no local interface, so the client gets the
     * Proxy and every call crosses a Parcel into the Stub's onTransact.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return mService.transact(code, data, reply, flags);
            }
        };
    }
}
