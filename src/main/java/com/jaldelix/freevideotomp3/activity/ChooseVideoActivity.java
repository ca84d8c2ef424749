/*
 * Shows every video the media store lists on external storage and returns the tapped one to the
 * main screen. initPhoneVideoList fills videoCursor, which the adapter draws from and the click
 * listener reads back by position. onDestroy closes the cursor, so it lives as long as the screen.
 * The chosen file path goes to MainActivity as VIDEO_FILE_PATH with IS_CHOOSE_FILE set, and then
 * this screen finishes.
 */
package com.jaldelix.freevideotomp3.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaldelix.freevideotomp3.R;
import com.jaldelix.freevideotomp3.adapter.VideoListAdapter;

/**
 * Lists the device's videos. A tap opens MainActivity with that video chosen, in place of the
 * main screen already open, and closes this list.
 */
public class ChooseVideoActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView lvVideoList;
    private Cursor videoCursor;
    /**
     * Index of the DATA (file path) column, looked up once so that each tap can read the path
     * without a name lookup.
     */
    private int video_column_index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_video);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        lvVideoList = (ListView) findViewById(R.id.lv_video_list);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Choose Video");
            // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected,
            // which closes the screen.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        initPhoneVideoList();

        lvVideoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The listener takes list position n to be cursor row n, so the cursor is moved
                // there before the path is read.
                videoCursor.moveToPosition(position);
                Intent intent = new Intent(ChooseVideoActivity.this, MainActivity.class);
                intent.putExtra("VIDEO_FILE_PATH", videoCursor.getString(video_column_index));
                intent.putExtra("IS_CHOOSE_FILE", true);
                // If a MainActivity is already on the back stack, the activities above it are
                // removed, so choosing a video does not pile up main screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Queries the device's videos with the columns VideoListAdapter reads.
     */
    private void initPhoneVideoList() {
        String[] proj = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE};
        videoCursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
        // With no selection and no sort order, the query returns all external videos in the
        // provider's default order.
        lvVideoList.setAdapter(new VideoListAdapter(this, videoCursor, videoCursor.getCount()));
        video_column_index = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoCursor != null) {
            videoCursor.close();
        }
    }
}
