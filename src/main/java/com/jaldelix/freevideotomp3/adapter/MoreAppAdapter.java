/*
 * Adapts a list of string maps into rows that name another app and link to its store page. getView
 * inflates a new row or reuses one and binds the map at that position. It also sets a click
 * listener that opens KEY_APP_PLAY_STORE_URL with an ACTION_VIEW intent from the given activity.
 */
package com.jaldelix.freevideotomp3.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldelix.freevideotomp3.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists other apps, one row per map with KEY_APP_NAME and KEY_APP_SHORT_SUMMARY beside a
 * placeholder icon. A tap on a row opens KEY_APP_PLAY_STORE_URL.
 */
public class MoreAppAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<HashMap<String, String>> moreAppList;

    public MoreAppAdapter(Activity activity, ArrayList<HashMap<String, String>> moreAppList) {
        this.activity = activity;
        this.moreAppList = moreAppList;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return moreAppList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the map; callers get the data from the list they passed
        // in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MoreAppHolder holder;
        // A fresh row keeps its two text views in a holder set as its tag, so a recycled row skips
        // the lookups.
        if (convertView == null) {
            holder = new MoreAppHolder();
            convertView = inflater.inflate(R.layout.custom_more_app_list_row, parent, false);
            holder.tvAppName = (TextView) convertView.findViewById(R.id.tv_app_name);
            holder.tvAppShortSummary = (TextView) convertView.findViewById(R.id.tv_app_short_summary);
            convertView.setTag(holder);
        } else {
            holder = (MoreAppHolder) convertView.getTag();
        }

        final HashMap<String, String> moreApp = moreAppList.get(position);
        holder.tvAppName.setText(moreApp.get("KEY_APP_NAME"));
        holder.tvAppShortSummary.setText(moreApp.get("KEY_APP_SHORT_SUMMARY"));

        // Set again on every bind, so a recycled row opens the link of the app it now shows, not
        // the one it first held.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreApp.get("KEY_APP_PLAY_STORE_URL")));
                // Started from the activity passed in, so the link opens on top of it.
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    static class MoreAppHolder {
        TextView tvAppName, tvAppShortSummary;
    }
}
