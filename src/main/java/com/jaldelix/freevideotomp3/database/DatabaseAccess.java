package com.jaldelix.freevideotomp3.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseAccess {
    /**
     * Note: This is a singleton class
     */
    private SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;
    private static DatabaseAccess instance;

    public static ArrayList<HashMap<String, String>> addPlaylistSongList;
    public static HashMap<String, String> map;

    /**
     * Private constructor to avoid object creation from outside classes.
     *
     * @param context
     */
    private DatabaseAccess(Context context) {
        this.openHelper = new DatabaseOpenHelper(context);
    }

    /**
     * Return a singleton instance of DatabaseAccess.
     *
     * @param context the Context
     * @return the instance of DatabaseAccess
     */
    public static DatabaseAccess getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseAccess(context);
        }
        return instance;
    }

    /**
     * Open the database connection.
     */
    public void open() {
        this.database = openHelper.getWritableDatabase();
    }

    /**
     * Close the database connection.
     */
    public void close() {
        if (database != null) {
            this.database.close();
        }
    }

    /**
     * The writers open the database themselves and close it again only if the caller had not
     * opened it, so a caller's open() stays good for its reads.
     */
    public void insertSongPath(String song_path,int position) {
        boolean wasOpen = database != null && database.isOpen();
        database = openHelper.getWritableDatabase();
        String query = "INSERT INTO tbl_song_path(song_path, position)VALUES(?,?)";
        database.execSQL(query, new Object[]{song_path, String.valueOf(position)});
        if (!wasOpen) database.close();
    }

    public void deleteSongPath(String song_path) {
        boolean wasOpen = database != null && database.isOpen();
        database = openHelper.getWritableDatabase();
        String query = "delete from tbl_song_path where song_path = ?";
        database.execSQL(query, new Object[]{song_path});
        if (!wasOpen) database.close();
    }

    public ArrayList<String> getAllSongPath()
    {
        ArrayList<String> local_track_array = new ArrayList<>();
        String selectQuery = "SELECT song_path FROM tbl_song_path";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                local_track_array.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return local_track_array;
    }

    public ArrayList<String> getAllSongPosition() {
        ArrayList<String> local_track_array = new ArrayList<>();
        String selectQuery = "SELECT position FROM tbl_song_path";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                local_track_array.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return local_track_array;
    }

    public void deleteRecord()
    {
        boolean wasOpen = database != null && database.isOpen();
        database = openHelper.getWritableDatabase();
        String deleteTableData = "DELETE FROM `tbl_song_path`";
        database.execSQL(deleteTableData);
        if (!wasOpen) database.close();
    }

}
