/*
 * Edits five tag fields (title, album, artist, genre, year) for a file whose path arrives as the
 * "VIDEO_FILE_PATH" extra, showing a thumbnail of that file or an image the user picks from the
 * gallery. The field values are kept in the "VideoToMp3Pref" shared preferences under fixed keys,
 * so they are saved on OK and refilled the next time this screen opens, whichever file it is
 * opened for. Two Firebase value listeners, attached in onCreate and removed in onDestroy, read
 * remote flags: one loads a banner ad, and the other reveals a link that opens a web page.
 */
package com.jaldelix.freevideotomp3.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jaldelix.freevideotomp3.R;

public class MetaDataActivity extends AppCompatActivity {

    private ImageView ivVideoThumb;
    private Button btnChooseFile, btnMetaDataOk, btnMetaDataCancel;
    private Toolbar toolbar;
    private String videoFilePath, preMetaDataTitle, preMetaDataAlbum,
            preMetaDataArtist, preMetaDataGenre, preMetaDataYear;
    private Bitmap videoThumb;
    private Boolean isChooseFile = false;
    private EditText edtMetaDataTitle, edtMetaDataAlbum, edtMetaDataArtist,
            edtMetaDataGenre, edtMetaDataYear;

    /**
     * Request code for the gallery pick, matched again in onActivityResult.
     */
    private static int RESULT_LOAD_IMG = 1;
    /**
     * Filesystem path of the picked image, read from the MediaStore DATA column.
     */
    String imgDecodeString;
    SharedPreferences sharedPreferences;

    private Firebase myFirebaseRef;
    private ValueEventListener adMobListener, toneshubListener;
    private RelativeLayout adViewWrapper;
    private TextView tvGetRingtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meta_data);

        sharedPreferences = getSharedPreferences("VideoToMp3Pref", MODE_PRIVATE);
        // Must run before the listeners and the extras handling below, because they use the views
        // it looks up.
        initUIComponents();
        // The status bar and navigation bar colours are set only on Lollipop and later, the level
        // where these window methods exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            window.setNavigationBarColor(getResources().getColor(R.color.colorAccent));
        }
        // The Firebase client needs its Android context set before the reference on the next line
        // is created.
        Firebase.setAndroidContext(this);
        myFirebaseRef = new Firebase("https://YOUR_FIREBASE_APP.firebaseio.com/");
        // The listener stays attached until onDestroy, so a later change to the flag is acted on
        // while this screen is open. A missing flag counts as false.
        adMobListener = myFirebaseRef.child("admob").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot datasnapshot) {
                if (Boolean.TRUE.equals(datasnapshot.child("startInti").getValue(Boolean.class))) {
                    AdView mAdView = (AdView) findViewById(R.id.adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // The wrapper is shown only after an ad has loaded, so a failed
                            // request leaves it as the layout defines it.
                            adViewWrapper.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        toneshubListener = myFirebaseRef.child("isToneshub").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot datasnapshot) {
                if (Boolean.TRUE.equals(datasnapshot.child("istoneshub").getValue(Boolean.class))) {
                    // Only ever makes the link visible; a later false value does not hide it
                    // again.
                    tvGetRingtone.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });


        Bundle bundle = getIntent().getExtras();
        // Without extras, videoFilePath stays null and no thumbnail is set.
        if (bundle != null){
            videoFilePath = bundle.getString("VIDEO_FILE_PATH");
            isChooseFile = bundle.getBoolean("IS_CHOOSE_FILE");
            videoThumb = ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
            ivVideoThumb.setImageBitmap(videoThumb);
        }
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // A null default means the key was never saved, and preMetaDataSet then leaves that field
        // as the layout defines it.
        preMetaDataTitle = sharedPreferences.getString("KEY_META_DATA_TITLE", null);
        preMetaDataAlbum = sharedPreferences.getString("KEY_META_DATA_ALBUM", null);
        preMetaDataArtist = sharedPreferences.getString("KEY_META_DATA_ARTIST", null);
        preMetaDataGenre = sharedPreferences.getString("KEY_META_DATA_GENRE", null);
        preMetaDataYear = sharedPreferences.getString("KEY_META_DATA_YEAR", null);
        preMetaDataSet();

        btnMetaDataOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves all five fields as typed, including empty ones. An empty string is
                // non-null, so it is restored later as blank text.
                String metaDataTitle = edtMetaDataTitle.getText().toString();
                String metaDataAlbum = edtMetaDataAlbum.getText().toString();
                String metaDataArtist = edtMetaDataArtist.getText().toString();
                String metaDataGenre = edtMetaDataGenre.getText().toString();
                String metaDataYear = edtMetaDataYear.getText().toString();

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("KEY_META_DATA_TITLE", metaDataTitle);
                editor.putString("KEY_META_DATA_ALBUM", metaDataAlbum);
                editor.putString("KEY_META_DATA_ARTIST", metaDataArtist);
                editor.putString("KEY_META_DATA_GENRE", metaDataGenre);
                editor.putString("KEY_META_DATA_YEAR", metaDataYear);
                // commit writes the values synchronously, so they are stored before finish closes
                // the screen.
                editor.commit();
                finish();
            }
        });
        btnMetaDataCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without saving, so the stored values stay as they were.
                finish();
            }
        });
        btnChooseFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The result comes back through onActivityResult under RESULT_LOAD_IMG.
                startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
            }
        });
        tvGetRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.toneshub.com/?cid=YOUR_CID"));
                startActivity(browserIntent);
            }
        });
    }
    private void preMetaDataSet(){
        if (preMetaDataTitle!=null){
            edtMetaDataTitle.setText(preMetaDataTitle);
        }
        if (preMetaDataAlbum!=null){
            edtMetaDataAlbum.setText(preMetaDataAlbum);
        }
        if (preMetaDataArtist!=null){
            edtMetaDataArtist.setText(preMetaDataArtist);
        }
        if (preMetaDataGenre!=null){
            edtMetaDataGenre.setText(preMetaDataGenre);
        }
        if (preMetaDataYear!=null){
            edtMetaDataYear.setText(preMetaDataYear);
        }
    }

    private void initUIComponents() {

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        ivVideoThumb = (ImageView)findViewById(R.id.iv_video_thumb);
        btnChooseFile = (Button)findViewById(R.id.btn_choose_file);
        btnMetaDataCancel = (Button)findViewById(R.id.btn_meta_data_cancel);
        btnMetaDataOk = (Button)findViewById(R.id.btn_meta_data_ok);
        edtMetaDataTitle = (EditText)findViewById(R.id.edt_meta_data_title);
        edtMetaDataAlbum = (EditText)findViewById(R.id.edt_meta_data_album);
        edtMetaDataArtist = (EditText)findViewById(R.id.edt_meta_data_artist);
        edtMetaDataGenre = (EditText)findViewById(R.id.edt_meta_data_genre);
        edtMetaDataYear = (EditText)findViewById(R.id.edt_meta_data_year);
        adViewWrapper = (RelativeLayout)findViewById(R.id.adViewWrapper);
        tvGetRingtone = (TextView)findViewById(R.id.tv_get_ringtone);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any exception while resolving or decoding the picked image ends in a short toast instead
        // of propagating.
        try {
            // A cancelled pick, a missing result intent or another request code all show the "not
            // picked" toast.
            if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK
                    && data != null) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    imgDecodeString = cursor.getString(columnIndex);
                } finally {
                    // Closes the cursor even when reading the column throws.
                    cursor.close();
                }
                // The picked image replaces the shown thumbnail only on screen; its path stays in
                // imgDecodeString.
                ivVideoThumb.setImageBitmap(BitmapFactory.decodeFile(imgDecodeString));
            }
            else {
                Toast.makeText(this, "You haven't picked Image", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Something wen't wrong", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                // The Up button follows the same path as the back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches both listeners, so their callbacks no longer run against this destroyed
        // screen's views.
        myFirebaseRef.child("admob").removeEventListener(adMobListener);
        myFirebaseRef.child("isToneshub").removeEventListener(toneshubListener);
    }
}
