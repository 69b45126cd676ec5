package com.jalrorex.imagechooser;

/**
 * One image folder (a MediaStore bucket): its id, its name and the path of the image shown as its
 * thumbnail.
 */
public class BucketEntry {
    public final int mBucketId;
    public final String mBucketName;
    public final String mBucketUrl;

    /**
     * bucketName and bucketUrl come straight from cursor columns and may be null.
     */
    public BucketEntry(int bucketId, String bucketName, String bucketUrl) {
        mBucketId = bucketId;
        mBucketName = bucketName;
        mBucketUrl = bucketUrl;
    }
}
