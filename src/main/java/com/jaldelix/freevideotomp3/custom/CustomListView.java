package com.jaldelix.freevideotomp3.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * A ListView whose rows can be dragged by their grab handle. The adapter calls onGrab when the
 * handle is touched; as the finger moves the row past a neighbour, the two are swapped through
 * the Listener and the list is redrawn in the new order.
 */
public class CustomListView extends ListView {

    private Listener listener;
    private int grabbedPosition = INVALID_POSITION;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts dragging the row at this position.
     */
    public void onGrab(int position, RelativeLayout row) {
        grabbedPosition = position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (grabbedPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                // One step at a time, so a fast move past several rows keeps their order.
                while (target != INVALID_POSITION && target != grabbedPosition) {
                    int next = grabbedPosition + (target > grabbedPosition ? 1 : -1);
                    if (listener != null) {
                        listener.swapElements(grabbedPosition, next);
                    }
                    grabbedPosition = next;
                }
                ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                grabbedPosition = INVALID_POSITION;
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                break;
        }
        return true;
    }

    public interface Listener {
        void swapElements(int indexOne, int indexTwo);
    }
}
