/*
 * Shows a floating bubble image over an Activity's content, placed near the lower right of the
 * screen. show inflates the layout, attaches it with addContentView and then wires its two images.
 * Tapping the bubble or its close icon notifies the listener and detaches the view, but only when
 * a listener has been set; without one, taps do nothing and the bubble stays.
 */
package com.gardedex.sdk.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gardedex.sdk.R;

public class BubbleView {
    /**
     * May be left null; the click handlers check it before notifying and detaching.
     */
    public OnBubbleListener mOnBubbleListener;
    private View mBubbleView;
    private ImageView mBubbleImg;
    private ImageView mCloseImg;

    private void initView(Activity activity) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final LayoutInflater inflater = activity.getLayoutInflater();
        mBubbleView = inflater.inflate(R.layout.questionsdk_bubble_view, null);
        // Position comes from screen size: on a 1080x2340 display, topMargin = (int)(2340 * 0.82)
        // = 1918 px and start margin = (int)(1080 * 0.75) = 810 px.
        int topMargin = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.82);
        int startMargin = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.75);
        layoutParams.topMargin = topMargin;
        layoutParams.setMarginStart(startMargin);
        activity.addContentView(mBubbleView, layoutParams);
        mBubbleImg = mBubbleView.findViewById(R.id.questionsdk_bubble);
        mCloseImg = mBubbleView.findViewById(R.id.questionsdk_bubble_close);
    }

    private void setListener() {
        if (mBubbleImg == null || mCloseImg == null) {
            return;
        }
        mBubbleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnBubbleListener != null) {
                    // The listener is told first, and the bubble is removed from its parent
                    // afterwards.
                    mOnBubbleListener.onBubble();
                    ((ViewGroup) mBubbleView.getParent()).removeView(mBubbleView);
                }
            }
        });
        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnBubbleListener != null) {
                    mOnBubbleListener.onClose();
                    ((ViewGroup) mBubbleView.getParent()).removeView(mBubbleView);
                }
            }
        });
    }

    /**
     * Each call inflates and attaches a new bubble; the fields then point only at the latest one.
     */
    public void show(Activity activity) {
        initView(activity);
        setListener();
    }

    public void setOnClickListener(OnBubbleListener listener){
        this.mOnBubbleListener = listener;
    }

    public interface OnBubbleListener {
        void onBubble();
        void onClose();
    }
}
