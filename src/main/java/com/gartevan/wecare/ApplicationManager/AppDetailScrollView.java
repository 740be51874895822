/*
 * A ScrollView that reports its vertical scroll offset to one listener. Each touch event passes
 * the current offset to the listener. When the finger lifts, a handler checks the offset every 5
 * ms and reports it each time. It keeps re-checking until two readings match, so the listener also
 * sees where a fling comes to rest.
 */
package com.gartevan.wecare.ApplicationManager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Description：item详情页ScrollView
 */
public class AppDetailScrollView extends ScrollView {
    /**
     * Offset seen at the last report. The handler compares against it to tell whether the view is
     * still moving.
     */
    private int lastScrollY;
    private OnScrollListener onScrollListener;
    public AppDetailScrollView(Context context) {
        this(context, null);
    }
    public AppDetailScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public AppDetailScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置滚动接口
     *
     * @param onScrollListener
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * 重写onTouchEvent， 当用户的手在ScrollView上面的时候，
     * 直接将AppDetailScrollView滑动的Y方向距离回调给onScroll方法中
     */

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (onScrollListener != null) {
            lastScrollY = this.getScrollY();
            onScrollListener.onScroll(lastScrollY);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Starts the 5 ms polling. The view may keep scrolling after the finger lifts, and
                // no further touch event would report that motion.
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
                break;
        }
        return super.onTouchEvent(ev);
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int scrollY = AppDetailScrollView.this.getScrollY();

            //此时的距离和记录下的距离不相等，在隔5毫秒给handler发送消息
            if(lastScrollY != scrollY){
                lastScrollY = scrollY;
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
            }
            if(onScrollListener != null){
                onScrollListener.onScroll(scrollY);
            }

        };
    };

    /**
     * 滚动的回调接口
     */
    public interface OnScrollListener{
        /**
         * 回调方法， 返回AppDetailScrollView滑动的Y方向距离
         * @param scrollY
         */
        public void onScroll(int scrollY);
    }
}
