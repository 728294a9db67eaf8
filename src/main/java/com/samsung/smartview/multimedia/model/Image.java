package com.samsung.smartview.multimedia.model;

/**
 * A photo or video of the phone's media store, with the bucket (folder) it lies in.
 */
public class Image extends Media {

    private String bucketId;
    private String bucketName;

    public Image() {
    }

    /**
     * Shallow copy, as Media(Media), with the bucket too.
     */
    public Image(Image item) {
        super(item);
        bucketId = item.bucketId;
        bucketName = item.bucketName;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }
}
