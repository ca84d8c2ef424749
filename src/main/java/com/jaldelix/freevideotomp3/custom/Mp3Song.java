/*
 * Holds one song's name, data string, size string and numeric id in private fields with getters
 * and setters. Each setter stores its value as given, with no checks. Nothing here derives or
 * formats these values, so their contents depend entirely on what callers pass in.
 */
package com.jaldelix.freevideotomp3.custom;

import android.content.Context;

public class Mp3Song {

    private String mSongName;
    private String mSongData;
    private String mSongSize;
    private Context context;

    private long mSongID;

    public long getmSongID() {
        return mSongID;
    }

    public void setmSongID(long mSongID) {
        this.mSongID = mSongID;
    }

    public void setmSongName(String mSongName) {
        this.mSongName = mSongName;
    }

    public void setmSongData(String mSongData) {
        this.mSongData = mSongData;
    }

    public void setmSongSize(String mSongSize) {
        this.mSongSize = mSongSize;
    }

    public String getmSongData() {
        return mSongData;
    }

    public String getmSongName() {
        return mSongName;
    }

    public String getmSongSize() {
        return mSongSize;
    }

}
