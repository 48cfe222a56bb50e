/*
 * Drives QuestionnaireClient end to end against a QuestionnaireDataService bound by component
 * name, with the real database and the shared work pool. Each test resets both singletons,
 * fetches, then shows. It checks the prompts on the activity's content view or as dialogs, the
 * started intents, the uploaded results and the stored rows. Work crosses three threads: the bind
 * callback arrives on the main looper, database writes run on the pool, and prompts are posted
 * back to the main looper. The helpers wait on each of these in turn.
 */
package com.gardedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardedex.sdk.dao.QuestionnaireDBHelper;
import com.gardedex.sdk.utils.ThreadUtils;
import com.gardedex.sdk.view.ScoreDialog;
import com.gardedex.sdk.view.ScoreView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireClientTest {
    private static final String APP = "com.gardedex.sdk";
    private static final String BUBBLE = "{\"appName\":\"" + APP + "\",\"id\":\"b1\",\"type\":1,\"triggerCond\":\"launch\"}";
    private static final String SCORE = "{\"appName\":\"" + APP + "\",\"id\":\"s1\",\"type\":2,\"triggerCond\":\"pay\","
            + "\"submitSuccTip\":\"Thanks!\",\"questions\":[{\"title\":\"Would you recommend us?\","
            + "\"answers\":[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\"],\"scoreDesc\":{\"minDesc\":\"No\",\"maxDesc\":\"Yes\"}}]}";
    private static final String OTHER = "{\"appName\":\"other.app\",\"id\":\"x1\",\"type\":1}";

    private Application mApp;
    private QuestionnaireDataService mService;
    private Activity mActivity;
    private QuestionnaireClient mClient;

    @Before
    public void setUp() throws Exception {
        // Clears the static instances so that getInstance builds new ones for this test instead of
        // returning those made in an earlier one.
        for (Field field : new Field[]{QuestionnaireClient.class.getDeclaredField("mInstance"),
                QuestionnaireDBHelper.class.getDeclaredField("sSingleton")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        mApp = RuntimeEnvironment.getApplication();
        mService = Robolectric.setupService(QuestionnaireDataService.class);
        mService.addQuestionnaire(APP, "b1", "https://example.com/b1", BUBBLE);
        mService.addQuestionnaire(APP, "s1", "https://example.com/s1", SCORE);
        // x1 is put in under APP, but its JSON names other.app. The fetch test expects only b1 and
        // s1, so the JSON's appName decides which entries are kept, not this key.
        mService.addQuestionnaire(APP, "x1", "https://example.com/x1", OTHER);
        // A bindService call for this component name is answered with the service's binder.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName("com.idea.questionnaire",
                "com.gardedex.sdk.QuestionnaireDataService"), mService.onBind(null));
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mClient = QuestionnaireClient.getInstance(mActivity);
    }

    /** Idles the main looper, where the service connection arrives, until done. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Makes up to 500 tries 10 ms apart, about 5 seconds, and idles the main looper each time
        // so the service connection and main-thread posts can run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for the work already posted to the shared pool. */
    private static void flushPool() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // The pool has one thread, so this latch counts down only after all work posted before it
        // has finished.
        ThreadUtils.postOnWorkThreadPool(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    private List<QuestionnaireClient.ResultData> fetch() throws InterruptedException {
        List<QuestionnaireClient.ResultData> results = new ArrayList<>();
        CountDownLatch latch = new CountDownLatch(1);
        mClient.getQuestionnaires(list -> {
            results.addAll(list);
            latch.countDown();
        });
        waitUntil(() -> latch.getCount() == 0);
        // The callback can fire before the database writes posted to the pool have run, so the
        // pool is flushed before tests read the rows.
        flushPool();
        return results;
    }

    /** Shows a questionnaire, then runs the main looper, where the prompt is handled. */
    private boolean show(String id, boolean useDefStyle) throws InterruptedException {
        AtomicBoolean shown = new AtomicBoolean();
        CountDownLatch latch = new CountDownLatch(1);
        mClient.showQuestionnaire(mActivity, id, useDefStyle, result -> {
            shown.set(result);
            latch.countDown();
        });
        // await does not idle the main looper, so the result must arrive off the main thread. The
        // prompt appears only on the idle that follows.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        flushPool();
        return shown.get();
    }

    private QuestionnaireDBHelper db() {
        return QuestionnaireDBHelper.getInstance(mApp);
    }

    private ViewGroup content() {
        return mActivity.findViewById(android.R.id.content);
    }

    @Test
    public void fetchReturnsThisAppsQuestionnairesAndStoresThemOnce() throws Exception {
        List<QuestionnaireClient.ResultData> results = fetch();
        assertEquals(2, results.size());
        assertEquals("b1", results.get(0).getQuestionnaireId());
        assertEquals("launch", results.get(0).getTriggerCondition());
        assertEquals("s1", results.get(1).getQuestionnaireId());
        assertEquals("pay", results.get(1).getTriggerCondition());
        // A second fetch of the same ids stores no duplicates: the list still holds b1 and s1 once
        // each.
        fetch();
        assertEquals(Arrays.asList("b1", "s1"), db().getAllQuestionnaireIds());
    }

    @Test
    public void fetchWithNothingForThisAppGivesAnEmptyList() throws Exception {
        // Rebinds to a fresh service with nothing added. Its map has no entry for APP, so the
        // remote returns null, and the client is expected to turn that into an empty list.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName("com.idea.questionnaire",
                "com.gardedex.sdk.QuestionnaireDataService"),
                Robolectric.setupService(QuestionnaireDataService.class).onBind(null));
        assertTrue(fetch().isEmpty());
    }

    @Test
    public void bubbleTapOpensThePageAndCloseCountsAShow() throws Exception {
        fetch();
        assertTrue(show("b1", true));
        content().findViewById(R.id.questionsdk_bubble_close).performClick();
        flushPool();
        // Closing the bubble raises the show count from 0 to 1 and takes the bubble off the
        // content view.
        assertEquals(1, db().getQuestionnaireData("b1").getShowCount());
        assertEquals(0, content().getChildCount());

        // A timestamp of 0 lies outside the 24-hour hold, so the bubble may show again.
        db().updateShowTimestamp("b1", 0);
        assertTrue(show("b1", true));
        // A second bubble over the first answers on its own images.
        db().updateShowTimestamp("b1", 0);
        assertTrue(show("b1", true));
        View first = content().getChildAt(0);
        content().getChildAt(1).findViewById(R.id.questionsdk_bubble).performClick();
        flushPool();
        assertEquals(1, content().getChildCount());
        // Tapping the second bubble removes only that one; the first stays as the sole child.
        assertEquals(first, content().getChildAt(0));
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.idea.questionnaire.questionnaire.WebQuestionnaireActivity", intent.getComponent().getClassName());
        assertEquals("https://example.com/b1", intent.getStringExtra("URL"));
        assertEquals("b1", intent.getStringExtra("QID"));
        // The bubble path sends an empty APPNAME, while opening directly sends the package name.
        assertEquals("", intent.getStringExtra("APPNAME"));
        // Once the bubble is tapped, b1's row is deleted and only s1 is left.
        assertEquals(Arrays.asList("s1"), db().getAllQuestionnaireIds());
    }

    @Test
    public void scoreDialogUploadsTheChosenScoreAndCloseCountsAShow() throws Exception {
        fetch();
        assertTrue(show("s1", true));
        ScoreDialog dialog = (ScoreDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.questionsdk_nps_close).performClick();
        flushPool();
        assertFalse(dialog.isShowing());
        assertEquals(1, db().getQuestionnaireData("s1").getShowCount());

        db().updateShowTimestamp("s1", 0);
        assertTrue(show("s1", true));
        dialog = (ScoreDialog) ShadowDialog.getLatestDialog();
        assertEquals("Would you recommend us?", ((TextView) dialog.findViewById(R.id.questionsdk_title)).getText().toString());
        assertEquals("No", ((TextView) dialog.findViewById(R.id.questionsdk_negative_tip)).getText().toString());
        assertEquals("Yes", ((TextView) dialog.findViewById(R.id.questionsdk_positive_tip)).getText().toString());
        // The question has seven answers, so the seven-box row shows and the five-box row is gone.
        assertEquals(View.GONE, dialog.findViewById(R.id.questionsdk_score_view_5).getVisibility());
        ScoreView row = dialog.findViewById(R.id.questionsdk_score_view_7);
        assertEquals(View.VISIBLE, row.getVisibility());

        // Child 3 is the fourth box, so the upload carries "4" as userInput for question index 0.
        row.getChildAt(3).performClick();
        // The host stops within the second: the dialog still closes and toasts.
        mClient.onStop();
        waitUntil(() -> !mService.getResults().isEmpty());
        assertEquals("{\"questionnaireId\":\"s1\",\"questions\":[{\"index\":0,\"userInput\":[{\"x\":\"4\"}]}]}",
                mService.getResults().get(0).getResult());
        assertEquals("s1", mService.getResults().get(0).getQuestionnaireId());
        // One second of main-looper time lets the delayed close and the toast run, even after
        // onStop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        assertEquals("Thanks!", ShadowToast.getTextOfLatestToast());
        flushPool();
        // Answering deletes s1's row.
        assertEquals(Arrays.asList("b1"), db().getAllQuestionnaireIds());
    }

    @Test
    public void openDirectlyStartsThePageWithThePackageName() throws Exception {
        fetch();
        // With useDefStyle false, no dialog is made. The page starts at once, and s1's row is
        // deleted.
        assertTrue(show("s1", false));
        assertNull(ShadowDialog.getLatestDialog());
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals("https://example.com/s1", intent.getStringExtra("URL"));
        assertEquals("s1", intent.getStringExtra("QID"));
        assertEquals(APP, intent.getStringExtra("APPNAME"));
        assertEquals(Arrays.asList("b1"), db().getAllQuestionnaireIds());
    }

    @Test
    public void showRulesHoldBackAQuestionnaire() throws Exception {
        fetch();
        db().updateShowCount("b1", 2);
        // A show count of 2 is below the default cap of 3, so the bubble shows.
        assertTrue(show("b1", true));
        assertEquals(1, content().getChildCount());
        // Shown within the last 24 hours: true, and nothing more shows.
        assertTrue(show("b1", true));
        // The content view still has one child, so the second call added no bubble.
        assertEquals(1, content().getChildCount());
        // With no maxShow given, 3 shows are the most.
        db().updateShowCount("s1", 3);
        // A count of 3 reaches the cap, so the result is false and no dialog is made.
        assertFalse(show("s1", true));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void promptAfterOnStopIsDropped() throws Exception {
        fetch();
        CountDownLatch latch = new CountDownLatch(1);
        // The result comes back before the prompt is posted. onStop runs before the looper idles,
        // so the prompt never reaches the content view.
        mClient.showQuestionnaire(mActivity, "b1", result -> latch.countDown());
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        mClient.onStop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, content().getChildCount());
    }
}
