/*
 * Lets a host app fetch questionnaires from a separate questionnaire service over a bound remote
 * interface, cache them through QuestionnaireDBHelper, and later show one as a bubble, a score
 * dialog or a full-screen web page. Remote calls are queued by invokeAfterBind on a single worker
 * thread, run once the service connects, and the binding is released after the queue drains.
 * showQuestionnaire checks the cached show count and last-show time on a pool thread, then sends a
 * message to the main-thread handler, which builds the UI. Bubble and dialog listeners update or
 * delete the cached row, and a submitted score is uploaded through the same queue. onStop clears
 * the context used to host UI, so showQuestionnaire only has an effect between an Activity's start
 * and its onStop.
 */
package com.gardedex.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gardedex.sdk.dao.QuestionClientData;
import com.gardedex.sdk.dao.QuestionnaireDBHelper;
import com.gardedex.sdk.utils.ThreadUtils;
import com.gardedex.sdk.view.BubbleView;
import com.gardedex.sdk.view.ScoreDialog;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireClient {
    private static final String TAG = "QuestionnaireClient";
    /**
     * Values of QuestionClientData.getType() that pick the bubble or the score dialog when the
     * default style is used.
     */
    private static final int TYPE_BUBBLE = 1;
    private static final int TYPE_NPS = 2;

    /**
     * Message codes for mMainHandler; each show request first removes any queued message with the
     * same code, so a burst of requests shows the newest one only.
     */
    private static final int EVENT_SHOW_BUBBLE = 1001;
    private static final int EVENT_SHOW_NPS = 1002;
    private static final int EVENT_SHOW_DIRECT = 1003;

    /**
     * Intent extra keys read by the external web questionnaire activity.
     */
    private static final String EXTRA_URL = "URL";
    private static final String EXTRA_ID  = "QID";
    private static final String EXTRA_APPNAME  = "APPNAME";

    /**
     * Singleton created by getInstance; it holds the application context, so it outlives any
     * single Activity.
     */
    private static QuestionnaireClient mInstance;
    private Context mContext;
    /**
     * Context passed to showQuestionnaire and used to host the bubble or dialog; onStop sets it to
     * null, after which queued show messages log and return.
     */
    private Context mActivity;

    /**
     * Non-null only from onServiceConnected until the end of the drain task that follows it.
     */
    private IQuestionnaireService questionnaireService;

    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    /**
     * Remote calls waiting for a connection; it is touched only on the mWorkHandler thread, which
     * keeps adding and draining ordered without locks.
     */
    private List<Runnable> mPendingRunnable;
    /**
     * Explicit intent naming the remote service component, built once in the constructor and
     * reused for every bind.
     */
    private Intent mIntent;

    /**
     * One entry handed to the getQuestionnaires caller: the id plus the trigger condition, which
     * stays null when the questionnaire JSON was null.
     */
    public class ResultData {
        private String mQuestionnaireId;
        private String mCondition;

        public String getQuestionnaireId() {
            return mQuestionnaireId;
        }

        public void setQuestionnaireId(String id) {
            mQuestionnaireId = id;
        }

        public String getTriggerCondition() {
            return mCondition;
        }

        public void setTriggerCondition(String condition) {
            mCondition = condition;
        }
    }

    public interface GetResultCallback {
        void onGetResult(List<ResultData> resultList);
    }

    /**
     * Called on a pool thread from showQuestionnaire; it is not called at all when no cached row
     * matches the id.
     */
    public interface ShowResultCallback {
        void onShowResult(boolean showResult);
    }

    /**
     * Runs on the main looper so the bubble, the dialog and the activity launch are created on the
     * UI thread; msg.obj is the QuestionClientData read by showQuestionnaire.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_SHOW_BUBBLE:
                    Log.d(TAG, "handle msg EVENT_SHOW_BUBBLE");
                    removeMessages(EVENT_SHOW_BUBBLE);
                    QuestionClientData dataBubble = (QuestionClientData) msg.obj;
                    showBubble(dataBubble);
                    break;
                case EVENT_SHOW_NPS:
                    Log.d(TAG, "handle msg EVENT_SHOW_NPS");
                    removeMessages(EVENT_SHOW_NPS);
                    QuestionClientData dataNPS = (QuestionClientData) msg.obj;
                    showScoreDialog(dataNPS);
                    break;
                case EVENT_SHOW_DIRECT:
                    Log.d(TAG, "handle msg EVENT_SHOW_DIRECT");
                    removeMessages(EVENT_SHOW_DIRECT);
                    QuestionClientData dataDirect = (QuestionClientData) msg.obj;
                    // Direct style skips the bubble and dialog and opens the web questionnaire at
                    // once; NEW_TASK is required because mContext is an application context, and
                    // CLEAR_TASK clears any existing task for that activity first.
                    Intent intent = new Intent();
                    intent.setClassName("com.idea.questionnaire",
                            "com.idea.questionnaire.questionnaire.WebQuestionnaireActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra(EXTRA_URL, dataDirect.getUrl());
                    intent.putExtra(EXTRA_ID, dataDirect.getQuestionnaireId());
                    intent.putExtra(EXTRA_APPNAME, mContext.getPackageName());
                    mContext.startActivity(intent);
                    // Opening counts as used, so the cached row is deleted off the main thread;
                    // later show checks find no row until getQuestionnaires caches the id again.
                    ThreadUtils.postOnWorkThreadPool(() -> {
                        QuestionnaireDBHelper.getInstance(mContext).deleteQuestionnaireData(dataDirect.getQuestionnaireId());
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The binding is short-lived: it exists only long enough to run whatever calls are queued.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            questionnaireService = IQuestionnaireService.Stub.asInterface(iBinder);
            // Drain task on the worker thread: pending runnables run in arrival order while the
            // service is set, then the reference is cleared and the binding released, so the next
            // invokeAfterBind binds afresh.
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The head runs before it is removed; the queued calls in this file catch
                    // their own exceptions, so one failure does not cut the loop short.
                    while (mPendingRunnable.size() > 0) {
                        Runnable runnable = mPendingRunnable.get(0);
                        runnable.run();
                        mPendingRunnable.remove(runnable);
                    }
                    // Clearing before unbinding means a call queued afterwards sees a null service
                    // and starts a new bind.
                    questionnaireService = null;
                    if (mContext != null) {
                        mContext.unbindService(mServiceConnection);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only drops the reference; calls queued later wait for the next bind.
            questionnaireService = null;
        }
    };

    /**
     * Needs an Activity to attach the bubble: with mActivity null after onStop, or a plain
     * Context, nothing is shown and the show count is not changed.
     */
    private void showBubble(QuestionClientData data) {
        if (null == mActivity) {
            Log.w(TAG, "mActivity cannot be null, return");
            return;
        }

        final BubbleView bubble = new BubbleView();
        // Tapping opens the web questionnaire and deletes the cached row; closing keeps the row
        // and raises its show count by one, e.g. 1 becomes 2, which showQuestionnaire then
        // compares with maxShow.
        bubble.setOnClickListener(new BubbleView.OnBubbleListener() {
            @Override
            public void onBubble() {
                Log.d(TAG, "showBubble onBubble");
                Intent intent = new Intent();
                intent.setClassName("com.idea.questionnaire",
                        "com.idea.questionnaire.questionnaire.WebQuestionnaireActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(EXTRA_URL, data.getUrl());
                intent.putExtra(EXTRA_ID, data.getQuestionnaireId());
                intent.putExtra(EXTRA_APPNAME, "");
                mContext.startActivity(intent);
                ThreadUtils.postOnWorkThreadPool(() -> {
                    QuestionnaireDBHelper.getInstance(mContext).deleteQuestionnaireData(data.getQuestionnaireId());
                });
            }

            @Override
            public void onClose() {
                Log.d(TAG, "showBubble onClose");
                ThreadUtils.postOnWorkThreadPool(() -> {
                    QuestionnaireDBHelper.getInstance(mContext).updateShowCount(data.getQuestionnaireId(), data.getShowCount() + 1);
                });
            }
        });
        if (mActivity instanceof Activity) {
            bubble.show((Activity) mActivity);
        } else {
            Log.e(TAG, "must be Activity");
        }
    }

    /**
     * Builds a one-scale dialog from the first question of the cached row: its title and end
     * labels, and a scale length equal to that question's answer count.
     */
    private void showScoreDialog(QuestionClientData data) {
        if (null == mActivity) {
            Log.w(TAG, "mActivity cannot be null, return");
            return;
        }

        final ScoreDialog dialog = new ScoreDialog(mActivity);
        dialog.setTitle(data.getTitle())
                .setNegativeTip(data.getMinDesc())
                .setPositiveTip(data.getMaxDesc())
                .setTotalScores(data.getMaxScore())
                .setOnClickListener(new ScoreDialog.OnScoreListener() {
                    @Override
                    public void onScore(int score) {
                        Log.d(TAG, "showScoreDialog onScore");
                        // A score given after onStop is neither confirmed nor uploaded, and the
                        // cached row is kept.
                        if (null != mActivity) {
                            // Dismiss and toast are delayed 1000 ms while the upload below starts
                            // at once; the toast uses the questionnaire's own success text and
                            // falls back to the SDK string when that is null or empty.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    if (!TextUtils.isEmpty(data.getSuccessTip())) {
                                        Toast.makeText(dialog.getContext(), data.getSuccessTip(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(dialog.getContext(), R.string.questionsdk_submitSuccessTip, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, 1000);
                            // The upload carries the Gson JSON of a one-question answer, e.g.
                            // score 7 for id q1 gives
                            // {"questionnaireId":"q1","questions":[{"index":0,"userInput":[{"x":"7"}]}]}.
                            QuestionnaireData result = new QuestionnaireData();
                            result.setQuestionnaireId(data.getQuestionnaireId());

                            ScoreResultBean.QuestionInput input = new ScoreResultBean.QuestionInput();
                            input.setInputX(String.valueOf(score));
                            List<ScoreResultBean.QuestionInput> userInput = new ArrayList<>();
                            userInput.add(input);

                            ScoreResultBean.QuestionResult questionResult = new ScoreResultBean.QuestionResult();
                            questionResult.setIndex(0);
                            questionResult.setUserInput(userInput);
                            List<ScoreResultBean.QuestionResult> questions = new ArrayList<>();
                            questions.add(questionResult);

                            ScoreResultBean resultData = new ScoreResultBean();
                            resultData.setQuestionnaireId(data.getQuestionnaireId());
                            resultData.setQuestions(questions);

                            Gson gson = new Gson();
                            result.setResult(gson.toJson(resultData));

                            // The upload waits in the bind queue, while the cached row is deleted
                            // on the pool, so the dialog is not offered again from cache.
                            uploadNPSResult(result);
                            ThreadUtils.postOnWorkThreadPool(() -> {
                                QuestionnaireDBHelper.getInstance(mContext).deleteQuestionnaireData(data.getQuestionnaireId());
                            });
                        }
                    }

                    @Override
                    public void onClose() {
                        Log.d(TAG, "showScoreDialog onClose");
                        ThreadUtils.postOnWorkThreadPool(() -> {
                            QuestionnaireDBHelper.getInstance(mContext).updateShowCount(data.getQuestionnaireId(), data.getShowCount() + 1);
                        });
                    }
                }).show();
    }

    /**
     * Gson returns null for null or empty input, which processQuestionnaireData treats as an
     * unparsed entry; malformed JSON throws and reaches the catch in getQuestionnaires, which
     * reports an empty list.
     */
    private QuestionTitleBean parseQuestionTitle(String jsonString) {
        return new Gson().fromJson(jsonString, QuestionTitleBean.class);
    }

    /**
     * Runs on the worker thread and turns the remote list into caller results and new cache rows.
     * Entries whose JSON names another app are dropped from both; entries with null JSON still
     * yield a ResultData holding only the id; ids already cached are returned but not reinserted,
     * so their show count and timestamp are kept.
     */
    private List<ResultData> processQuestionnaireData(List<QuestionnaireData> list) {
        List<ResultData> resultDataList = new ArrayList<>();
        List<QuestionClientData> clientDataList = new ArrayList<>();
        String pkgName = mContext.getPackageName();
        List<String> allIds = QuestionnaireDBHelper.getInstance(mContext).getAllQuestionnaireIds();

        for (QuestionnaireData qaData: list) {
            ResultData resultData = new ResultData();
            QuestionTitleBean titleBean = parseQuestionTitle(qaData.getQuestionnaire());
            QuestionClientData clientData = new QuestionClientData();

            resultData.setQuestionnaireId(qaData.getQuestionnaireId());
            if (null != titleBean) {
                if (!TextUtils.equals(pkgName, titleBean.getAppName())) {
                    continue;
                }
                resultData.setTriggerCondition(titleBean.getTriggerCond());
                List<QuestionDetailBean> questions = titleBean.getQuestions();

                // for client data
                clientData.setQuestionnaireId(qaData.getQuestionnaireId());
                clientData.setType(titleBean.getType());
                clientData.setUrl(qaData.getUrl());
                if (null != questions && questions.size() > 0) {
                    clientData.setTitle(questions.get(0).getTitle());
                    if (null != questions.get(0).getAnswers()) {
                        clientData.setMaxScore(questions.get(0).getAnswers().size());
                    }
                    if (questions.get(0).getScoreDesc() != null) {
                        clientData.setMaxDesc(questions.get(0).getScoreDesc().getMaxDesc());
                        clientData.setMinDesc(questions.get(0).getScoreDesc().getMinDesc());
                    }
                }
                clientData.setSuccessTip(titleBean.getSubmitSuccTip());
                clientData.setFailTip(titleBean.getSubmitFailTip());
                clientData.setTriggerCond(titleBean.getTriggerCond());

                // 如果max为0,默认次数设为3
                if (titleBean.getMaxShow() != 0) {
                    clientData.setMaxShow(titleBean.getMaxShow());
                } else {
                    clientData.setMaxShow(3);
                }
                // Fresh rows start at count 0, so with the default of 3 they may be shown until
                // the count reaches 3.
                clientData.setShowCount(0);

                if (!allIds.contains(qaData.getQuestionnaireId())) {
                    clientDataList.add(clientData);
                }
            }

            resultDataList.add(resultData);
        }

        Log.d(TAG, "processQuestionnaireData clientDataList: " + clientDataList);
        if (clientDataList.size() > 0) {
            // insert to db
            ThreadUtils.postOnWorkThreadPool(() -> {
                QuestionnaireDBHelper.getInstance(mContext).insertQuestionnaireData(clientDataList);
            });
        }

        Log.d(TAG, "processQuestionnaireData resultDataList: " + resultDataList);
        return resultDataList;
    }

    /**
     * Sends the built result through the bind queue; a remote failure is printed and dropped, with
     * no retry.
     */
    private void uploadNPSResult(QuestionnaireData result) {
        Log.d(TAG, "uploadNPSResult");

        if (null == result) {
            Log.w(TAG, "result cannot be null, return");
            return;
        }
        invokeAfterBind(new Runnable() {
            @Override
            public void run() {
                try {
                    questionnaireService.uploadQuestionnaireResult(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts the worker thread that owns the pending queue and the bind calls; use getInstance to
     * obtain the client.
     */
    private QuestionnaireClient(Context context) {
        mIntent = new Intent();
        mIntent.setClassName("com.idea.questionnaire",
                "com.gardedex.sdk.QuestionnaireDataService");
        // Keeping the application context means the singleton does not hold an Activity.
        mContext = context.getApplicationContext();
        mWorkThread = new HandlerThread("RemoteService");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        mPendingRunnable = new ArrayList<Runnable>();
    }

    /**
     * Adds the call to the queue on the worker thread and calls bindService when no service is
     * set. If bindService returns false, every queued call, including ones from earlier requests,
     * is discarded without running, so a getQuestionnaires callback in that queue is never
     * invoked.
     */
    private void invokeAfterBind(final Runnable runnable) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPendingRunnable.add(runnable);
                if (questionnaireService == null && mContext != null) {
                    boolean ret = mContext.bindService(mIntent, mServiceConnection,
                            Context.BIND_AUTO_CREATE);
                    if (!ret) {// bind service failed
                        while (mPendingRunnable.size() > 0) {
                            Runnable runnable = mPendingRunnable.get(0);
                            mPendingRunnable.remove(runnable);
                        }
                    }
                }
            }
        });
    }

    /**
     * Only the first context passed is kept; arguments on later calls are ignored.
     */
    public static QuestionnaireClient getInstance(Context context) {
        if (null == mInstance) {
            synchronized (QuestionnaireClient.class) {
                if (null == mInstance) {
                    mInstance = new QuestionnaireClient(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * The callback is invoked on the worker thread, not the main thread. A null list yields an
     * empty list, and so does a remote error.
     */
    public void getQuestionnaires(final GetResultCallback callback) {
        // A null callback returns before anything is queued or bound.
        if (null == callback) {
            Log.w(TAG, "callback cannot be null, return");
            return;
        }
        invokeAfterBind(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs inside the drain task, so the service is set; the query is keyed by
                    // this app's package name.
                    List<QuestionnaireData> qaDataList = questionnaireService.getQuestionnaireData(mContext.getPackageName());
                    if (null != qaDataList) {
                        Log.d(TAG, "getQuestionnaires qaDataList: " + qaDataList.size());
                    } else {
                        Log.d(TAG, "getQuestionnaires qaDataList == null");
                        callback.onGetResult(new ArrayList<>());
                        return;
                    }
                    // Parsing and filtering also run here, so a parse error lands in the catch
                    // below and the caller gets an empty list.
                    List<ResultData> resultDataList = processQuestionnaireData(qaDataList);
                    callback.onGetResult(resultDataList);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onGetResult(new ArrayList<>());
                }
            }
        });
    }

    /**
     * Default style: bubble or score dialog according to the cached type.
     */
    public void showQuestionnaire(Context context, String questionnaireId,
                                  ShowResultCallback callback) {
        showQuestionnaire(context, questionnaireId, true, callback);
    }

    /**
     * mActivity is set before the async check so the main-thread handler has a host; a null
     * callback or context does nothing. With useDefStyle false the web page always opens directly,
     * whatever the type.
     */
    public void showQuestionnaire(Context context, String questionnaireId, boolean useDefStyle,
                                  final ShowResultCallback callback) {
        if (null != callback && null != context) {
            mActivity = context;

            ThreadUtils.postOnWorkThreadPool(new Runnable() {
                @Override
                public void run() {
                    QuestionClientData qaData = QuestionnaireDBHelper.getInstance(
                            mContext).getQuestionnaireData(questionnaireId);
                    if (null != qaData) {
                        // 判断调起次数是否超过最大
                        int showCount = qaData.getShowCount();
                        // A row already shown maxShow times is refused: with maxShow 3 and count 3
                        // the callback gets false and nothing is shown.
                        if (showCount >= qaData.getMaxShow()) {
                            callback.onShowResult(false);
                            Log.d(TAG, "showQuestionnaire show count is maxed");
                            return;
                        }

                        // 判断一天内是否已经调起
                        long showTime = qaData.getShowTimestamp();
                        long curTime = System.currentTimeMillis();
                        // The window is 24 * 3600 * 1000 = 86,400,000 ms, within int range; a
                        // request made 86,399,999 ms after the last show still falls inside it and
                        // returns before any message is sent.
                        if (showTime + 24 * 3600 * 1000 >= curTime) {
                            callback.onShowResult(true);
                            Log.d(TAG, "showQuestionnaire show time is expired");
                            return;
                        }

                        // With the default style, a type other than 1 or 2 leaves msg.what at 0,
                        // which the handler's default branch ignores, though the timestamp below
                        // is still written.
                        int type = qaData.getType();
                        Message msg = Message.obtain();
                        if (useDefStyle) {
                            if (type == TYPE_BUBBLE) {
                                mMainHandler.removeMessages(EVENT_SHOW_BUBBLE);
                                msg.what = EVENT_SHOW_BUBBLE;
                            } else if (type == TYPE_NPS) {
                                mMainHandler.removeMessages(EVENT_SHOW_NPS);
                                msg.what = EVENT_SHOW_NPS;
                            }
                        } else {
                            mMainHandler.removeMessages(EVENT_SHOW_DIRECT);
                            msg.what = EVENT_SHOW_DIRECT;
                        }
                        // The handler and the listeners read the id from this object, so the
                        // requested id is stored on it before sending.
                        qaData.setQuestionnaireId(questionnaireId);
                        msg.obj = qaData;
                        mMainHandler.sendMessage(msg);

                        // 更新时间戳
                        ThreadUtils.postOnWorkThreadPool(() -> {
                            QuestionnaireDBHelper.getInstance(mContext).updateShowTimestamp(qaData.getQuestionnaireId(), curTime);
                        });

                        callback.onShowResult(showCount + 1 <= qaData.getMaxShow());
                        Log.d(TAG, "showQuestionnaire show success");
                    }
                }
            });
        } else {
            Log.w(TAG, "callback and activity can not be null, return");
        }
    }

    /**
     * onStop in activity's onStop()
     */
    public void onStop() {
        // After this, queued bubble and dialog messages log and return, and a score given in a
        // dialog still open is not uploaded.
        Log.w(TAG, "Activity onStop!");
        mActivity = null;
    }
}
