package com.selnorio.android.puma.model;

import android.database.Cursor;

/**
 * One row of cache_disk: content stored under a composite id.
 */
public class CacheDisk {

    private int id;
    private String compositeId;
    private byte[] content;

    /**
     * The cursor must select _id, comp_id and content, as getCacheDiskByCompositeId does.
     */
    public static CacheDisk createFromCursor(Cursor cursor) {
        CacheDisk cacheDisk = new CacheDisk();
        cacheDisk.id = cursor.getInt(cursor.getColumnIndex("_id"));
        cacheDisk.compositeId = cursor.getString(cursor.getColumnIndex("comp_id"));
        cacheDisk.content = cursor.getBlob(cursor.getColumnIndex("content"));
        return cacheDisk;
    }
}
