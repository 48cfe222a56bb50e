/*
 * Checks that the static default implementation of IQuestionnaireService.Stub answers both calls
 * when the remote binder handles neither. A plain Binder returns false from onTransact for these
 * codes, so the Proxy that asInterface builds falls back to the default.
 */
package com.gardedex.sdk;

import static org.junit.Assert.assertSame;

import android.os.Binder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IQuestionnaireServiceTest {
    @Test
    public void defaultImplementationAnswersWhatTheRemoteDoesNotHandle() throws Exception {
        List<QuestionnaireData> questionnaires = new ArrayList<>();
        List<QuestionnaireData> uploads = new ArrayList<>();
        IQuestionnaireService.Stub.setDefaultImpl(new IQuestionnaireService.Default() {
            @Override
            public List<QuestionnaireData> getQuestionnaireData(String appName) {
                return questionnaires;
            }

            @Override
            public void uploadQuestionnaireResult(QuestionnaireData result) {
                uploads.add(result);
            }
        });
        // A plain Binder handles neither call, as a remote of another version would not.
        IQuestionnaireService remote = IQuestionnaireService.Stub.asInterface(new Binder());
        // assertSame proves that the list is the default's own object, not one read back from a
        // reply Parcel.
        assertSame(questionnaires, remote.getQuestionnaireData("com.gardedex.sdk"));
        QuestionnaireData result = new QuestionnaireData();
        remote.uploadQuestionnaireResult(result);
        assertSame(result, uploads.get(0));
    }
}
