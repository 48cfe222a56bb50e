/*
 * Runs the host flow once and prints each step. Two questionnaires are put in under the app's
 * package name and the client fetches them. It then shows the score one, and a tap picks 4 of 5.
 * The uploaded JSON and the toast text are printed last. The waits reuse waitUntil from
 * QuestionnaireClientTest, which idles the main looper so the bind, the callbacks and the dialog
 * can run.
 */
package com.gardedex.sdk;

import static com.gardedex.sdk.QuestionnaireClientTest.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.TextView;

import com.gardedex.sdk.view.ScoreDialog;
import com.gardedex.sdk.view.ScoreView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/**
 * The README's example: a host app fetches its questionnaires, shows the score one and a user
 * chooses a score. Runs under Robolectric with the service stand-in bound:
 * mvn -B test -Dtest=QuestionnaireExample
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QuestionnaireDataService service = Robolectric.setupService(QuestionnaireDataService.class);
        // The JSON's appName has to equal this package name, which the client test's APPNAME check
        // shows is com.gardedex.sdk. Otherwise the fetch drops the entry.
        service.addQuestionnaire(app.getPackageName(), "bubble-1", "https://example.com/bubble-1",
                "{\"appName\":\"com.gardedex.sdk\",\"type\":1,\"triggerCond\":\"after_launch\"}");
        service.addQuestionnaire(app.getPackageName(), "nps-1", "https://example.com/nps-1",
                "{\"appName\":\"com.gardedex.sdk\",\"type\":2,\"triggerCond\":\"after_order\",\"questions\":"
                        + "[{\"title\":\"How likely are you to recommend us?\",\"answers\":[\"1\",\"2\",\"3\",\"4\",\"5\"],"
                        + "\"scoreDesc\":{\"minDesc\":\"Not likely\",\"maxDesc\":\"Very likely\"}}]}");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.idea.questionnaire",
                "com.gardedex.sdk.QuestionnaireDataService"), service.onBind(null));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuestionnaireClient client = QuestionnaireClient.getInstance(activity);

        CountDownLatch fetched = new CountDownLatch(1);
        client.getQuestionnaires(resultList -> {
            for (QuestionnaireClient.ResultData data : resultList) {
                System.out.println("fetched " + data.getQuestionnaireId() + ", trigger " + data.getTriggerCondition());
            }
            fetched.countDown();
        });
        waitUntil(() -> fetched.getCount() == 0);

        // This two-argument form is expected to use the default style, as show(id, true) does in
        // the client test, so a ScoreDialog is made. waitUntil idles until that dialog exists.
        client.showQuestionnaire(activity, "nps-1", showResult -> System.out.println("show result: " + showResult));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ScoreDialog dialog = (ScoreDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + ((TextView) dialog.findViewById(R.id.questionsdk_title)).getText()
                + " [" + ((TextView) dialog.findViewById(R.id.questionsdk_negative_tip)).getText()
                + " .. " + ((TextView) dialog.findViewById(R.id.questionsdk_positive_tip)).getText() + "]");

        // The user chooses 4 of 5.
        ScoreView row = dialog.findViewById(R.id.questionsdk_score_view_5);
        // Child 3 of the five-box row is the fourth box, so the chosen score is 4.
        row.getChildAt(3).performClick();
        waitUntil(() -> !service.getResults().isEmpty());
        System.out.println("uploaded: " + service.getResults().get(0).getResult());
        // One second of main-looper time lets the delayed close and the toast run before the toast
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        client.onStop();
    }
}
