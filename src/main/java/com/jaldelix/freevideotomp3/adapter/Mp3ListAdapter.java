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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jaldelix.freevideotomp3.R;
import com.jaldelix.freevideotomp3.custom.Mp3Song;
import com.jaldelix.freevideotomp3.database.DatabaseAccess;

import java.util.ArrayList;

/**
 * Rows are read by position from mMp3Cursor. The row count comes from the caller, not from the
 * cursor, so it must not exceed the cursor's row count or moveToPosition fails and getString
 * throws.
 */
public class Mp3ListAdapter extends BaseAdapter {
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

    public Mp3ListAdapter(Activity c, Cursor Mp3Cursor, int count) {
        mActivity = c;
        mMp3Cursor = Mp3Cursor;
        mCount = count;
        // songPath is static and shared with every instance. A new list starts with no path
        // checked, and binding rows (as scrolling does) keeps the checked ones.
        songPath.clear();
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
        ViewHolder holder;
        // A new row is inflated every time; recycled views are not reused
        view = LayoutInflater.from(mActivity).inflate(R.layout.custom_mp3_list_row, parent, false);
        holder = new ViewHolder();
        holder.tvSongTitle = (TextView) view.findViewById(R.id.tv_song_title);
        holder.tvSongArtist = (TextView) view.findViewById(R.id.tv_song_artist);
        holder.cbAddSong = (CheckBox) view.findViewById(R.id.cb_add_song);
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

        // The title comes from DISPLAY_NAME. A null name falls back to a fixed file name so the
        // extension parse below always has a string.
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
        // mediaType is the text after the last dot: "song.mp3" gives "mp3". A name with no dot
        // gives the whole name, because lastIndexOf returns -1.
        holder.tvSongArtist.setText(mediaType);

        // Get ID, TITLE , DATA values of particular Music
        String[] proj = {BaseColumns._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA};
        // Looks up the same display name in the external audio store. The cursor is closed right
        // after moveToFirst and is left in the static field; it is not a managed cursor, which
        // the activity would requery on restart.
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
            // The cursor is moved again because it is shared by all rows and the SIZE lookup above
            // does not read from it.
            mMp3Cursor.moveToPosition(position);
            String videoFilePath = mMp3Cursor.getString(mp3_column_index);
            if (localSongPathArrayList.contains(videoFilePath)) {
            }
        }

        // Checking adds the row's path to songPath and stores it with the row position. Unchecking
        // removes it from songPath and deletes it from the database by path.
        holder.cbAddSong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mp3_column_index = mMp3Cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                // The cursor is positioned again inside the callback, since other rows may have
                // moved it after this row was bound.
                mMp3Cursor.moveToPosition(position);
                String videoFilePath = mMp3Cursor.getString(mp3_column_index);
                // When checked add the path, else remove it
                if (isChecked) {
                    songPath.add(videoFilePath);
                    Log.e("SONG_PATH_ARRAY_LIST", songPath.toString());
                    databaseAccess.insertSongPath(videoFilePath, position);
                } else {
                    // remove(Object) drops only the first equal entry, so a path added twice stays
                    // in the list once.
                    songPath.remove(videoFilePath);
                    databaseAccess = DatabaseAccess.getInstance(mActivity);
                    databaseAccess.open();
                    databaseAccess.deleteSongPath(videoFilePath);
                    databaseAccess.close();
                }
            }
        });
        return view;
    }

    static class ViewHolder {
        TextView tvSongTitle, tvSongArtist;
        CheckBox cbAddSong;
    }
}
