/*
 * A bottom-aligned dialog that asks the user for a score on a row of 5, 7 or 10 items. Callers
 * configure it through chained setters before showing it; onCreate then inflates the layout, picks
 * one of three ScoreView instances from the total, fills the texts and wires the clicks to the
 * OnScoreListener. Neither the back key nor a touch outside closes it; only the close icon
 * dismisses it, and picking a score leaves it open. The click handlers call the listener without a
 * null check, so setOnClickListener must be called before the user can tap.
 */
package com.gardedex.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardedex.sdk.R;

public class ScoreDialog extends Dialog {
    public OnScoreListener mOnScoreListener;

    private String mTitle;
    private String mNegativeTip;
    private String mPositiveTip;
    /**
     * Read only in initView: 5 and 7 pick those views, and any other value, including the default
     * 0, picks the 10-item view. Since Dialog.onCreate runs once, changing it after the first show
     * has no effect.
     */
    private int mTotalScores;

    private ImageView mCloseImg;
    private TextView mTitleTv;
    private TextView mNegativeTipTv;
    private TextView mPositiveTipTv;
    private ScoreView mScoreView;

    public ScoreDialog(Context context) {
        super(context, R.style.Questionsdk_ScoreDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.questionsdk_score_dialog);
        initView();
        // refreshView runs both here and in show: the first show builds the views inside
        // super.show(), and later shows reapply texts changed through the setters.
        refreshView();

        setCanceledOnTouchOutside(false);
        getWindow().setGravity(Gravity.BOTTOM);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    // Consuming the back key keeps the dialog open; returning false lets every
                    // other key through.
                    return true;
                }
                return false;
            }
        });
        setListener();
    }

    private void setListener(){
        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is notified before the dialog is dismissed.
                mOnScoreListener.onClose();
                dismiss();
            }
        });
        mScoreView.setSelectedScoreListener(new ScoreView.OnSelectedScoreListener() {
            @Override
            public void onScoreSelected(int score) {
                // The score is only forwarded; the dialog stays open, so dismissing it after a
                // score is the caller's job.
                mOnScoreListener.onScore(score);
            }
        });
    }

    private void refreshView() {
        // Null or empty strings keep whatever text the layout already holds.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTv.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mNegativeTip)) {
            mNegativeTipTv.setText(mNegativeTip);
        }
        if (!TextUtils.isEmpty(mPositiveTip)) {
            mPositiveTipTv.setText(mPositiveTip);
        }
    }

    @Override
    public void show() {
        super.show();
        refreshView();
    }

    private void initView() {
        mCloseImg = findViewById(R.id.questionsdk_nps_close);
        mTitleTv = findViewById(R.id.questionsdk_title);
        mNegativeTipTv = findViewById(R.id.questionsdk_negative_tip);
        mPositiveTipTv = findViewById(R.id.questionsdk_positive_tip);
        if (mTotalScores == 5){
            mScoreView = findViewById(R.id.questionsdk_score_view_5);
        } else if (mTotalScores == 7){
            mScoreView = findViewById(R.id.questionsdk_score_view_7);
        } else {
            mScoreView = findViewById(R.id.questionsdk_score_view_10);
        }
        // Only the chosen view is made visible; the other two keep the visibility they have in the
        // layout.
        mScoreView.setVisibility(View.VISIBLE);
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Takes a String, so it overloads Dialog.setTitle(CharSequence) and is chosen for String
     * arguments; it stores text for the title TextView instead of setting the window title.
     */
    public ScoreDialog setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public String getNegativeTip() {
        return mNegativeTip;
    }

    public ScoreDialog setNegativeTip(String negativeTip) {
        this.mNegativeTip = negativeTip;
        return this;
    }

    public String getPositiveTip() {
        return mPositiveTip;
    }

    public ScoreDialog setPositiveTip(String positiveTip) {
        this.mPositiveTip = positiveTip;
        return this;
    }

    public ScoreDialog setOnClickListener(OnScoreListener listener){
        this.mOnScoreListener = listener;
        return this;
    }

    /**
     * Must be called before the first show, since initView reads it only once.
     */
    public ScoreDialog setTotalScores(int totalScores){
        this.mTotalScores = totalScores;
        return this;
    }

    public interface OnScoreListener {
        void onScore(int score);
        void onClose();
    }
}
