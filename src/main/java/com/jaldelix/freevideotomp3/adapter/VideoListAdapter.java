/*
 * Lists videos from a media-store cursor, one newly inflated row per position, showing the display
 * name, the file extension with a size in megabytes, and a micro thumbnail. The caller supplies
 * the cursor and the row count, and getView moves that shared cursor to the row's position before
 * reading, so rows can be bound in any order. The thumbnail comes from a second query matching the
 * display name; that cursor is held in a public static field and closed before getView returns
 * whenever the query gave one.
 */
package com.jaldelix.freevideotomp3.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelix.freevideotomp3.R;

public class VideoListAdapter extends BaseAdapter {
    private Activity mActivity;
    private Cursor mVideoCursor;
    int mCount;
    private int video_column_index;
    private String mediaType;
    public static Cursor mVideoAdapterCursor;

    public VideoListAdapter(Activity c, Cursor videoCursor, int count) {
        mActivity = c;
        mVideoCursor = videoCursor;
        mCount = count;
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

    /*****************
     * inflate a new row for each item
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        System.gc();
        View view = null;
        view = LayoutInflater.from(mActivity).inflate(R.layout.custom_video_list_row, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        holder.txtSize = (TextView) view.findViewById(R.id.txtSize);
        holder.thumbImage = (ImageView) view.findViewById(R.id.imgIcon);


        video_column_index = mVideoCursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
        mVideoCursor.moveToPosition(position);
        String strTitle = mVideoCursor.getString(video_column_index);
        // A null display name falls back to a fixed name, so the extension below then reads as
        // mp4.
        if (strTitle == null) {
            strTitle = "VideoMp3Converter.mp4";
        }
        // Takes the text after the last dot, so "clip.final.mp4" gives "mp4"; a name with no dot
        // gives the whole name, since lastIndexOf returns -1 and substring starts at 0.
        mediaType = strTitle.substring(strTitle.lastIndexOf(".") + 1);

        video_column_index = mVideoCursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
        mVideoCursor.moveToPosition(position);


        holder.txtTitle.setText(strTitle);
        try {
            // If SIZE is null, replace throws and the catch below leaves the size text as the
            // layout set it; a non-numeric value ends the same way through NumberFormatException.
            String strSize = mVideoCursor.getString(video_column_index);
            String newStrSize = strSize.replace("\"", "");
            // SIZE is in bytes, read as a long so files over 2.1 GB are shown too.
            long size = Long.parseLong(newStrSize);
            // Uses decimal units with two decimals. 12,345,678 bytes gives mb = 12 and kb = 34,
            // shown as "mp4 | 12.34mb"; 12,050,000 bytes gives "12.05mb".
            int kb = (int) ((size / 10000) % 100);
            int mb = (int) ((size / 1000) / 1000);
            // Pads a single digit so that 12,050,000 bytes reads 12.05mb rather than 12.5mb.
            String KB = kb < 10 ? "0" + kb : Integer.toString(kb);
            String MB = Integer.toString(mb);
            String sizeMB = mediaType + " | " + MB + "." + KB + "mb";
            holder.txtSize.setText(sizeMB);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String[] proj = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA
        };
        // Finds the video by display name. If several videos share a name, the first match's id is
        // used for the thumbnail.
        // Not a managed cursor: it is closed below, and the activity would requery it on restart.
        mVideoAdapterCursor = mActivity.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                proj,
                MediaStore.Video.Media.DISPLAY_NAME + "=?",
                new String[]{strTitle},
                null
        );
        if(mVideoAdapterCursor!=null) {
            // With no match, moveToFirst is false and the row keeps the layout's default image.
            if (mVideoAdapterCursor.moveToFirst()) {

                long ids = mVideoAdapterCursor.getLong(mVideoAdapterCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                ContentResolver crThumb = mActivity.getContentResolver();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 1 decodes the micro thumbnail at its full size, without
                // downscaling.
                options.inSampleSize = 1;
                Bitmap curThumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb, ids, MediaStore.Video.Thumbnails.MICRO_KIND, options);
                holder.thumbImage.setImageBitmap(curThumb);

            }
            mVideoAdapterCursor.close();
        }

        return view;
    }


    static class ViewHolder {
        TextView txtTitle, txtSize;
        ImageView thumbImage;
    }
}
