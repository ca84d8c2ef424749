/*
 * Binds a list of strings to trimmed-folder rows, one name per row, and forwards row taps with
 * their position to a listener. Rows are recycled: a new row is inflated only when convertView is
 * null, and its ChooseHolder tag keeps the text view lookup. getItem and getItemId both hand back
 * the position.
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

public class  TrimmedFolderAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<String> saveMp3NameList;
    private ConvertedMp3FileAdapter.OnItemClickListener listener;

    public TrimmedFolderAdapter(Activity activity, ArrayList<String> mp3NameList) {
        this.activity = activity;
        this.saveMp3NameList = mp3NameList;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The listener type is ConvertedMp3FileAdapter's interface, so a caller implements that one,
     * and the same implementation can be given to both adapters.
     */
    public void setOnItemClickListener(ConvertedMp3FileAdapter.OnItemClickListener listener) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChooseHolder holder = null;
        if (convertView == null) {
            holder = new ChooseHolder();
            convertView = inflater.inflate(R.layout.custom_trim_folder_list_row, parent, false);
            holder.tvMp3Name = (TextView) convertView.findViewById(R.id.tv_trimmed_folder_title);
            convertView.setTag(holder);
        } else {
            holder = (ChooseHolder) convertView.getTag();
        }

        // get throws if position is past the list's end, so the list must not shrink without the
        // adapter being told the data changed.
        holder.tvMp3Name.setText(saveMp3NameList.get(position));

        // Replaced on every bind so that a reused row reports the position it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trigger the listener
                listener.onItemClick(view, position);
            }
        });
        return convertView;
    }

    public class ChooseHolder {
        TextView tvMp3Name;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
