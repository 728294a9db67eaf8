/*
 * Extends Media with an album id and a flag for whether more media exists, both set only through
 * their setters.
 */
package com.samsung.multiscreen.msf20.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.smartview.multimedia.model.Media;

public class CustomMedia extends Media {

    private String mediaAlbumId;
    private boolean moreMediaExists;

    /**
     * Hands the given Media to the one-argument Media constructor; the album id and the flag start
     * as null and false.
     */
    public CustomMedia(Media imageMedia) {
        super(imageMedia);
    }

    public CustomMedia(Parcel in) {
        
    }

    public String getMediaAlbumId() {
        return mediaAlbumId;
    }

    public void setMediaAlbumId(String mediaAlbumId) {
        this.mediaAlbumId = mediaAlbumId;
    }

    public boolean isMoreMediaExists() {
        return moreMediaExists;
    }

    public void setMoreMediaExists(boolean moreMediaExists) {
        this.moreMediaExists = moreMediaExists;
    }
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public CustomMedia createFromParcel(Parcel in) {
            return new CustomMedia(in);
        }

        public CustomMedia[] newArray(int size) {
            return new CustomMedia[size];
        }
    };
}
