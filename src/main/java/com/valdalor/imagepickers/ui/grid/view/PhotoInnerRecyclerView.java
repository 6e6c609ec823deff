/*
 * Reports the children a finger drags across horizontally, once each per gesture, using the
 * Integer tag on each child's view. A press records the start point and clears the reported tags,
 * and a release clears them again. While a move is more horizontal than vertical, the parent is
 * stopped from intercepting the gesture, and the listener is notified for each new tagged child
 * under the finger.
 */
package com.valdalor.imagepickers.ui.grid.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PhotoInnerRecyclerView extends RecyclerView {

    private OnDispatchTouchListener mOnDispatchTouchListener;
    private int x;
    private int y;
    /**
     * Tags already reported since the last press, so that each child is reported at most once per
     * gesture.
     */
    private List<Integer> selectPics = new ArrayList<>();

    public PhotoInnerRecyclerView(Context context) {
        this(context, null);
    }

    public PhotoInnerRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoInnerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = (int) e.getX();
                y = (int) e.getY();
                selectPics.clear();
                break;
            case MotionEvent.ACTION_UP:
                selectPics.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) e.getX();
                int moveY = (int) e.getY();
                int distanceX = Math.abs(moveX - x);
                int distanceY = Math.abs(moveY - y);
                // The move is compared with the press point, not the previous move. For example,
                // from (10,10) to (40,20) gives 30 > 10, so it counts as horizontal.
                if (distanceX > distanceY) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    View view = findChildViewUnder(e.getX(), e.getY());
                    boolean canAdd = (view != null && !selectPics.contains(view.getTag()));
                    if (canAdd) {
                        // A tag of another type would throw ClassCastException here, and children
                        // with no tag are skipped.
                        Integer index = (Integer) view.getTag();
                        if(index!=null){
                            selectPics.add(index);
                            if(mOnDispatchTouchListener!=null){
                                mOnDispatchTouchListener.onDispatchTouch(e,index);
                            }
                        }

                    }
                }
                break;
        }
        // Each event still goes to the normal RecyclerView handling, so scrolling and clicks keep
        // working.
        return super.dispatchTouchEvent(e);
    }

    public void setmOnDispatchTouchListener(OnDispatchTouchListener mOnDispatchTouchListener) {
        this.mOnDispatchTouchListener = mOnDispatchTouchListener;
    }

    public interface OnDispatchTouchListener{
        void onDispatchTouch(MotionEvent e,int position);
    }
}
