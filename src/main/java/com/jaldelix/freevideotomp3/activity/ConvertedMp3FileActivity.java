package com.jaldelix.freevideotomp3.activity;

/**
 * Lists the converted .mp3 files in the app folder on external storage, with the same player and
 * popup as the merged files; tags open in MetaDataActivity.
 */
public class ConvertedMp3FileActivity extends MergedFilesActivity {
    {
        folderName = "Free Video to Mp3 Converter";
        listTitle = "Converted Mp3";
        emptyListText = "No Converted Files";
        metaDataActivity = MetaDataActivity.class;
    }
}
