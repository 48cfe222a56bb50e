/*
 * Draws a horizontal row of numbered boxes from 1 to N and lets the user pick a score by tapping
 * one. Sizes, colors, the count and an initial selection are read from XML attributes in the
 * constructor; onFinishInflate then builds the boxes and colors the initial selection. A tap
 * clears every box, colors boxes 1 through the tapped one, and reports that number to the
 * listener. All sizes are raw pixels.
 */
package com.gardedex.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardedex.sdk.R;

public class ScoreView extends LinearLayout {
    /**
     * These defaults are plain pixels, not dp: XML dimensions arrive as pixels from getDimension,
     * and text size is applied with COMPLEX_UNIT_PX.
     */
    private int mItemWidth = 76;
    private int mItemHeight = 60;
    private int mItemMarginHorizontal = 8;
    private int mSelectedColor = 0xFF2378FF;
    private int mUnSelectedColor = 0xFFDCDEE5;
    private int mSelectedImageId;
    private int mUnSelectedImageId;
    private int mTextColor = 0xFFFFFFFF;
    private int mTextSize = 28;
    private int mTotalScores = 7;
    private int mSelectedScores = 0;

    private boolean isClick = true;

    private OnSelectedScoreListener mSelectedScoreListener;

    /**
     * Only the XML-inflation constructors exist, so the view is built from a layout and
     * onFinishInflate builds its items.
     */
    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context, attrs);
    }

    public ScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(context, attrs);
    }

    private void initData(Context context, AttributeSet attrs) {
        this.setOrientation(HORIZONTAL);

        //获取自定义属性集合
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Questionsdk_ScoreView, 0, 0);
        //获取自定义属性个数
        int attrCount = typedArray.getIndexCount();
        for (int i = 0; i < attrCount; i++) {
            //根据属性个数循环获取属性索引
            int attrIndex = typedArray.getIndex(i);
            //根据索引获取属性值
            if (attrIndex == R.styleable.Questionsdk_ScoreView_item_width) {
                mItemWidth = (int) typedArray.getDimension(attrIndex, mItemWidth);
            } else if (attrIndex == R.styleable.Questionsdk_ScoreView_item_height) {
                mItemHeight = (int) typedArray.getDimension(attrIndex, mItemHeight);
            } else if (attrIndex == R.styleable.Questionsdk_ScoreView_item_margin_horizontal) {
                mItemMarginHorizontal = (int) typedArray.getDimension(attrIndex, mItemMarginHorizontal);
            } else if (attrIndex == R.styleable.Questionsdk_ScoreView_selected_color) {
                // Colors are read with getInt, which takes a color literal written in XML as its
                // ARGB int.
                mSelectedColor = typedArray.getInt(attrIndex, mSelectedColor);
            } else if (attrIndex == R.styleable.Questionsdk_ScoreView_unselected_color) {
                mUnSelectedColor = typedArray.getInt(attrIndex, mUnSelectedColor);
            } else if (attrIndex == R.styleable.Questionsdk_ScoreView_selected_image_id) {
                mSelectedImageId = typedArray.getResourceId(attrIndex, mSelectedImageId);
            } else if (attrIndex == R.styleable.Questionsdk_ScoreView_unselected_image_id) {
                mUnSelectedImageId = typedArray.getResourceId(attrIndex, mUnSelectedImageId);
            } else if (attrIndex == R.styleable.Questionsdk_ScoreView_text_color) {
                mTextColor = typedArray.getInt(attrIndex, mTextColor);
            } else if (attrIndex == R.styleable.Questionsdk_ScoreView_text_size) {
                mTextSize = (int) typedArray.getDimension(attrIndex, mTextSize);
            } else if (attrIndex == R.styleable.Questionsdk_ScoreView_total_scores) {
                mTotalScores = typedArray.getInt(attrIndex, mTotalScores);
            } else if (attrIndex == R.styleable.Questionsdk_ScoreView_selected_scores) {
                mSelectedScores = typedArray.getInt(attrIndex, mSelectedScores);
            }
        }
        //回收typedArray
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Items must exist before the selection can color them, so the total is applied first.
        this.setTotalScores(mTotalScores);
        this.setSelectedScores(mSelectedScores);
    }

    /**
     * Rebuilds every item from scratch using the current size, margin and color fields, so setters
     * such as setItemWidth take effect only on the next call here. Any earlier highlight is lost.
     * A count of zero or less is logged and ignored, leaving the old items in place. For totalNum
     * = 7 the boxes read "1" to "7".
     */
    public void setTotalScores(int totalNum) {
        if (totalNum <= 0) {
            Log.e("ScoreView","setTotalScores error, totalNum: " + totalNum);
            return;
        }
        this.removeAllViews();
        for (int i = 0 ; i < totalNum ; i ++) {
            TextView textView = new TextView(this.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, mItemHeight);
            params.leftMargin = mItemMarginHorizontal;
            params.rightMargin = mItemMarginHorizontal;
            textView.setLayoutParams(params);
            textView.setBackgroundColor(mUnSelectedColor);
            textView.setTextColor(mTextColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            textView.setText(String.valueOf(i + 1));
            textView.setGravity(Gravity.CENTER);
            this.addView(textView);
            // The loop index is passed in so each click handler knows its own position.
            this.setSelectedListener(textView, i);
        }
    }

    /**
     * Colors only the first selectNum items and never clears the rest, so callers reset first.
     * selectNum must not exceed the item count, because getChildAt returns null past the end; zero
     * or less means nothing selected and is only logged.
     */
    private void setSelectedScores(int selectNum) {
        if (selectNum <= 0) {
            Log.e("ScoreView","setSelectedScores error, selectNum: " + selectNum);
            return;
        }
        if (isClick) {
            for (int i = 0 ; i < selectNum ; i++) {
                TextView textView = (TextView) this.getChildAt(i);
                textView.setBackgroundColor(mSelectedColor);
            }
        }
    }

    /**
     * Tapping the third box (index 2) resets all boxes, colors boxes 1 to 3, and reports the score
     * 3.
     */
    private void setSelectedListener(TextView itemView, final int index) {
        if (itemView != null) {
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetScores();
                    ScoreView.this.setSelectedScores(index + 1);
                    if (mSelectedScoreListener != null) {
                        mSelectedScoreListener.onScoreSelected(index + 1);
                    }
                }
            });
        }
    }

    /**
     * Every child is cast to TextView, which holds because setTotalScores adds nothing else.
     */
    private void resetScores() {
        int count = this.getChildCount();

        for (int i = 0 ; i < count ; i ++) {
            TextView textView = (TextView) this.getChildAt(i);
            textView.setBackgroundColor(mUnSelectedColor);
        }
    }

    public int getItemWidth() {
        return mItemWidth;
    }

    /**
     * Stored only; existing items keep their width until setTotalScores rebuilds them.
     */
    public void setItemWidth(int itemWidth) {
        this.mItemWidth = itemWidth;
    }

    public int getItemHeight() {
        return mItemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.mItemHeight = itemHeight;
    }

    public int getUnSelectedImageId() {
        return mUnSelectedImageId;
    }

    public void setUnSelectedImageId(int unSelectedImgId) {
        this.mUnSelectedImageId = unSelectedImgId;
    }

    public int getSelectedImageId() {
        return mSelectedImageId;
    }

    public void setSelectedImageId(int selectedImgId) {
        this.mSelectedImageId = selectedImgId;
    }

    public OnSelectedScoreListener getSelectedItemListener() {
        return mSelectedScoreListener;
    }

    public void setSelectedScoreListener(OnSelectedScoreListener selectedScoreListener) {
        this.mSelectedScoreListener = selectedScoreListener;
    }

    public interface OnSelectedScoreListener {
        void onScoreSelected(int score);
    }
}
