package com.jaldelix.freevideotomp3.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldelix.freevideotomp3.R;
import com.jaldelix.freevideotomp3.custom.Mp3Song;
import com.jaldelix.freevideotomp3.database.DatabaseAccess;

import java.util.ArrayList;

/**
 * Binds rows from mMp3Cursor the same way as Mp3ListAdapter, but without a checkbox. A click on
 * the whole row reports its position to the listener.
 */
public class TrimMp3ListAdapter extends BaseAdapter {
    private Activity mActivity;
    private Cursor mMp3Cursor;
    int mCount;
    private int mp3_column_index;
    private String mediaType;
    public static Cursor mMp3AdapterCursor;
    private ArrayList<Mp3Song> arrayList;
    ArrayList<String> localSongIdsArrayList = new ArrayList<>();
    private DatabaseAccess databaseAccess;
    public static ArrayList<String> songPath = new ArrayList<>();
    ArrayList<String> localSongPathArrayList = new ArrayList<>();
    private OnItemClickListener listener;

    public TrimMp3ListAdapter(Activity c, Cursor Mp3Cursor, int count) {
        mActivity = c;
        mMp3Cursor = Mp3Cursor;
        mCount = count;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return mCount;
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
        System.gc();
        View view = null;
        // songPath is static and shared with every instance. It is emptied on each bind, and
        // nothing in this class adds to it.
        songPath.clear();
        ViewHolder holder;
        // A new row is inflated every time; recycled views are not reused
        view = LayoutInflater.from(mActivity).inflate(R.layout.custom_trim_list_row, parent, false);
        holder = new ViewHolder();
        holder.tvSongTitle = (TextView) view.findViewById(R.id.tv_song_title_trim_mp3);
        holder.tvSongArtist = (TextView) view.findViewById(R.id.tv_song_artist_trim_mp3);
        view.setTag(holder);

        // Get Array list of all song Ids
        databaseAccess = DatabaseAccess.getInstance(mActivity);
        // Every bind opens and closes the database twice to reload the stored positions and paths.
        databaseAccess.open();
        this.localSongIdsArrayList = databaseAccess.getAllSongPosition();
        Log.e("CHECKD_ARRAY", String.valueOf(localSongIdsArrayList));
        databaseAccess.close();

        // Array list of all song path names
        databaseAccess = DatabaseAccess.getInstance(mActivity);
        databaseAccess.open();
        this.localSongPathArrayList = databaseAccess.getAllSongPath();
        databaseAccess.close();

        // The row count comes from the caller and must not exceed the cursor's rows. A null name
        // falls back to a fixed file name so the extension parse works.
        mp3_column_index = mMp3Cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
        mMp3Cursor.moveToPosition(position);
        String strTitle = mMp3Cursor.getString(mp3_column_index);
        if (strTitle == null) {
            strTitle = "VideoMp3Converter.mp3";
        }
        // get song type : mp3/m4a
        mediaType = strTitle.substring(strTitle.lastIndexOf(".") + 1);

        // column index of the song size
        mp3_column_index = mMp3Cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);

        // Show song values on screen
        holder.tvSongTitle.setText(strTitle);
        // Shows the text after the last dot, e.g. "clip.m4a" gives "m4a". With no dot the whole
        // name is shown.
        holder.tvSongArtist.setText(mediaType);

        // Get ID, TITLE , DATA values of particular Music
        String[] proj = {BaseColumns._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA};
        // The cursor is closed right after moveToFirst, and the reference stays in the static
        // field; it is not a managed cursor, which the activity would requery on restart.
        mMp3AdapterCursor = mActivity.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
                        MediaStore.Audio.Media.DISPLAY_NAME + "=?", new String[]{strTitle},
                        null);
        mMp3AdapterCursor.moveToFirst();
        mMp3AdapterCursor.close();

        // Check if Array list of songPath not empty
        if (!localSongPathArrayList.isEmpty()) {
            // Path of the file in this row
            mp3_column_index = mMp3Cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            // The cursor is moved again because it is shared by all rows.
            mMp3Cursor.moveToPosition(position);
            String videoFilePath = mMp3Cursor.getString(mp3_column_index);
            if (localSongPathArrayList.contains(videoFilePath)) {
            }
        }

        // Set a click listener for the entire row
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trigger the listener
                listener.onItemClick(view, position);
            }
        });
        return view;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    static class ViewHolder {
        TextView tvSongTitle, tvSongArtist;
    }
}
