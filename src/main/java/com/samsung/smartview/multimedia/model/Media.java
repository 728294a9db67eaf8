/*
 * Media carries the descriptive strings, type and optional bitmap of one media item, and can be
 * passed between Android components as a Parcel. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order, because a Parcel stores no field names. The bitmap is
 * never written, so an item rebuilt from a Parcel has a null bitmap. equals and hashCode use every
 * field except title.
 */
package com.samsung.smartview.multimedia.model;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.smartview.multimedia.model.util.MediaType;

import java.io.File;

@SuppressLint("ParcelCreator")
public class Media implements Parcelable, Cloneable {

    private String fileName;
    private String serverId;
    private String thumb;
    private String count;
    private String name;
    private String path;
    private String id;
    /**
     * Defaults to IMAGE so that a Media made with the no-arg constructor can still be parcelled,
     * because writeToParcel calls type.getId().
     */
    private MediaType type = MediaType.IMAGE;
    private String dstUrl;
    private String dstUuid;
    /**
     * Kept only in memory: the copy constructor, equals and hashCode use it, but it is not
     * parcelled.
     */
    private Bitmap bitmap;
    private String duration;
    private String date;
    private String size;
    private String title;

    public Media() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. If a field is added or moved on
     * only one side, every later value lands in the wrong field. The type arrives as the int from
     * getId and is turned back into a MediaType by fromId.
     */
    public Media(Parcel in) {
        fileName = in.readString();
        serverId = in.readString();
        thumb = in.readString();
        count = in.readString();
        name = in.readString();
        path = in.readString();
        id = in.readString();
        type = MediaType.fromId(in.readInt());
        dstUrl = in.readString();
        dstUuid = in.readString();
        duration = in.readString();
        date = in.readString();
        size = in.readString();
        title = in.readString();
    }

    /**
     * Shallow copy: the strings are immutable, but the Bitmap reference is shared, so changes to
     * that Bitmap show in both items.
     */
    public Media(Media item) {
        fileName = item.getFileName();
        serverId = item.getServerId();
        thumb = item.getThumb();
        count = item.getCount();
        name = item.getName();
        path = item.getPath();
        id = item.getId();
        type = item.getType();
        dstUrl = item.getDstUrl();
        dstUuid = item.getDstUuid();
        bitmap = item.getBitmap();
        duration = item.getDuration();
        date = item.getDate();
        size = item.getSize();
        title = item.getTitle();
    }

    public String getId() {
        return id;
    }

    /**
     * Setters that return this can be chained, as in new Media().setId("1").setName("a").
     * setTitle, setDuration, setDate and setSize return void and end a chain.
     */
    public Media setId(String id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getServerId() {
        return serverId;
    }

    public Media setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getName() {
        return name;
    }
    
	public String getSimpleName() {
		String tempName = getName();
		int hashIndex = tempName.indexOf("");
		if (hashIndex != -1) {
			tempName = tempName.substring(0, hashIndex);
		}
		return tempName;
	}

    public Media setName(String name) {
        this.name = name;
        return this;
    }

    public String getPath() {
        return path;
    }

    public Media setPath(String path) {
        this.path = path;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public Media setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getThumb() {
        return thumb;
    }

    public Media setThumb(String thumb) {
        this.thumb = thumb;
        return this;
    }

    public String getCount() {
        return count;
    }

    public Media setCount(String count) {
        this.count = count;
        return this;
    }

    public MediaType getType() {
        return type;
    }

    public Media setType(MediaType type) {
        this.type = type;
        return this;
    }

    public String getDstUrl() {
        return dstUrl;
    }

    public Media setDstUrl(String dstUrl) {
        this.dstUrl = dstUrl;
        return this;
    }

    public String getDstUuid() {
        return dstUuid;
    }

    public Media setDstUuid(String dstUuid) {
        this.dstUuid = dstUuid;
        return this;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Media setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    // SERIALIZATION //

    /**
     * <li>Convert {@link Media} fields into a raw 'binary' representation.</li>
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order defines the Parcel layout. Title is written last, so a field added after it
        // must also be read after title.
        out.writeString(fileName);
        out.writeString(serverId);
        out.writeString(thumb);
        out.writeString(count);
        out.writeString(name);
        out.writeString(path);
        out.writeString(id);
        // The type is written as its integer id, so it must be non-null here.
        out.writeInt(type.getId());
        out.writeString(dstUrl);
        out.writeString(dstUuid);
        out.writeString(duration);
        out.writeString(date);
        out.writeString(size);
        out.writeString(title);

    }

    /**
     * Android rebuilds Media from a Parcel through this public static CREATOR; newArray supports
     * Media arrays.
     */
    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Media)) {
            return false;
        }

        Media media = (Media) o;

        // Each field is compared null-safely. Title is skipped, so two items that differ only in
        // title are equal; this matches hashCode, which also skips title.
        if (bitmap != null ? !bitmap.equals(media.bitmap) : media.bitmap != null) {
            return false;
        }
        if (count != null ? !count.equals(media.count) : media.count != null) {
            return false;
        }
        if (date != null ? !date.equals(media.date) : media.date != null) {
            return false;
        }
        if (dstUrl != null ? !dstUrl.equals(media.dstUrl) : media.dstUrl != null) {
            return false;
        }
        if (dstUuid != null ? !dstUuid.equals(media.dstUuid) : media.dstUuid != null) {
            return false;
        }
        if (duration != null ? !duration.equals(media.duration) : media.duration != null) {
            return false;
        }
        if (fileName != null ? !fileName.equals(media.fileName) : media.fileName != null) {
            return false;
        }
        if (id != null ? !id.equals(media.id) : media.id != null) {
            return false;
        }
        if (name != null ? !name.equals(media.name) : media.name != null) {
            return false;
        }
        if (path != null ? !path.equals(media.path) : media.path != null) {
            return false;
        }
        if (serverId != null ? !serverId.equals(media.serverId) : media.serverId != null) {
            return false;
        }
        if (size != null ? !size.equals(media.size) : media.size != null) {
            return false;
        }
        if (thumb != null ? !thumb.equals(media.thumb) : media.thumb != null) {
            return false;
        }
        // Enum constants are single instances, so != compares the values.
        if (type != media.type) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier hash with null counting as 0. For example, fileName "a" (hash 97)
        // followed by serverId "b" (hash 98) gives 31*97+98 = 3105 after two steps.
        int result = fileName != null ? fileName.hashCode() : 0;
        result = 31 * result + (serverId != null ? serverId.hashCode() : 0);
        result = 31 * result + (thumb != null ? thumb.hashCode() : 0);
        result = 31 * result + (count != null ? count.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (dstUrl != null ? dstUrl.hashCode() : 0);
        result = 31 * result + (dstUuid != null ? dstUuid.hashCode() : 0);
        result = 31 * result + (bitmap != null ? bitmap.hashCode() : 0);
        result = 31 * result + (duration != null ? duration.hashCode() : 0);
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + (size != null ? size.hashCode() : 0);
        return result;
    }

    /**
     * Returns the last-modified time in milliseconds since the epoch, or -1 when nothing exists at
     * filePath. File.lastModified itself returns 0 if the time cannot be read.
     */
    public static long getFileDate(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file.lastModified();
        } else {
            return -1;
        }
    }

}
