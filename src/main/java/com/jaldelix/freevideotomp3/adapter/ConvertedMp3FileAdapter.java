/*
 * Shows a list of strings, one per row in a single text view, and passes row taps with their
 * position to a listener. getView reuses recycled rows through a ChooseHolder stored as the view's
 * tag, so the findViewById lookup runs once per inflated row. getItem and getItemId both return
 * the position, so callers index into their own list with it.
 */
package com.jaldelix.freevideotomp3.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldelix.freevideotomp3.R;

import java.util.ArrayList;

public class ConvertedMp3FileAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<String> saveMp3NameList;
    private OnItemClickListener listener;

    public ConvertedMp3FileAdapter(Activity activity, ArrayList<String> mp3NameList) {
        this.activity = activity;
        // The list is kept by reference, so the count and the text follow whatever the caller's
        // list holds when rows are next bound.
        this.saveMp3NameList = mp3NameList;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return saveMp3NameList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChooseHolder holder = null;
        if (convertView == null) {
            holder = new ChooseHolder();
            convertView = inflater.inflate(R.layout.custom_converted_mp3_list_row, parent, false);
            holder.tvMp3Name = (TextView) convertView.findViewById(R.id.tv_convert_song_title);
            convertView.setTag(holder);
        } else {
            holder = (ChooseHolder) convertView.getTag();
        }

        holder.tvMp3Name.setText(saveMp3NameList.get(position));

        // A new click listener is set on each bind, so a recycled row reports the position it now
        // shows, not the one it was first inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trigger the listener
                listener.onItemClick(view, position);
            }
        });
        return convertView;
    }

    public interface OnItemClickListener  {
         void onItemClick(View view, int position);
    }

    public class ChooseHolder {
        TextView tvMp3Name;
    }
}
