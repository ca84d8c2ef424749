/*
 * Binds Data items into rows that show the name, the time with the title, a grab handle and a
 * remove icon. Touches on the handle go to a Listener and taps on the remove icon go to an
 * OnItemClickListener. The Listener is required at construction, while the click listener is
 * optional and checked for null before use. Both callbacks receive the row's position as bound in
 * getView.
 */
package com.jaldelix.freevideotomp3.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldelix.freevideotomp3.R;
import com.jaldelix.freevideotomp3.custom.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class mp3MergeAdapter extends ArrayAdapter<Data> {

    /**
     * Each instance has its own, so a listener set on one adapter neither replaces another's nor
     * outlives its screen.
     */
    private OnItemClickListener onListener;
    final int INVALID_ID = -1;
    final Map<Data, Integer> mIdMap = new HashMap<Data, Integer>();
    final Listener listener;

    public mp3MergeAdapter(Context context, ArrayList<Data> list, Listener listener) {
        super(context, 0, list);
        this.listener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface Listener {
        void onGrab(int from, RelativeLayout row);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final Context context = getContext();
        Data data = getItem(position);
        final RelativeLayout row;
        if (view == null) {
            // Recycled views are reused as they are; the listeners below are set again on each
            // bind, so they carry the current position.
            view = LayoutInflater.from(context).inflate(R.layout.custom_merge_list_row, null);
        }
        row = (RelativeLayout) view.findViewById(R.id.lytPattern);
        TextView textView = (TextView) view.findViewById(R.id.textViewTitle);
        final TextView timerange = (TextView) view.findViewById(R.id.textViewTimeRange);
        final ImageView ivItemRemove = (ImageView) view.findViewById(R.id.imageViewItemRemove);
        textView.setText(data.getName());
        timerange.setText(data.getTime() + " || Title : " + data.getTitle());

        view.findViewById(R.id.imageViewGrab_merge).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Fires on every touch event on the handle, down, move and up alike, and returning
                // false leaves the event unconsumed for other handlers.
                listener.onGrab(position, row);
                return false;
            }
        });

        // The tag, and the icon itself passed as the view, let the click receiver tell a remove
        // tap apart from other clicks.
        ivItemRemove.setTag("REMOVE_SONG");
        ivItemRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onListener != null)
                    onListener.onItemClick(ivItemRemove, position);
            }
        });
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change when rows move, and stable ids are reported only below
        // API 21.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
