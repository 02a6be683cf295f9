/*
 * Mutable image description that crosses processes as a Parcelable and is compared by value.
 * CREATOR and writeToParcel move the eight fields in one fixed order, and equals and hashCode both
 * cover all eight, comparing sizes by content rather than by reference.
 */
package com.ixtaren.api.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

/**
 * An image as the server describes it: a URL, or a prefix and suffix between which one of the
 * available sizes is put. Mutable, so the app can copy it field by field. Equal photos compare
 * equal, so they can key caches.
 */
public class Photo implements Parcelable {
    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            // The field order here must stay exactly that of writeToParcel; a mismatch shifts
            // every later read.
            Photo photo = new Photo();
            photo.createdAt = in.readLong();
            photo.prefix = in.readString();
            photo.suffix = in.readString();
            photo.url = in.readString();
            photo.width = in.readInt();
            photo.height = in.readInt();
            photo.name = in.readString();
            // createIntArray returns null when writeIntArray was given null, so a photo without
            // sizes keeps sizes as null.
            photo.sizes = in.createIntArray();
            return photo;
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    private long createdAt;
    private String prefix;
    private String suffix;
    private String url;
    private int width;
    private int height;
    private String name;
    /**
     * The sizes that can go between prefix and suffix; null until set or parcelled in.
     */
    private int[] sizes;

    public Photo() {
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this photo's
     * equality and hash.
     */
    public int[] getSizes() {
        return sizes;
    }

    /**
     * Stores the caller's array without copying, so the caller's later changes show through here.
     */
    public void setSizes(int[] sizes) {
        this.sizes = sizes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(createdAt);
        out.writeString(prefix);
        out.writeString(suffix);
        out.writeString(url);
        out.writeInt(width);
        out.writeInt(height);
        out.writeString(name);
        out.writeIntArray(sizes);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Photo)) {
            return false;
        }
        Photo o = (Photo) other;
        // Arrays.equals compares sizes by content, so two photos holding separate but equal arrays
        // are equal.
        return createdAt == o.createdAt && width == o.width && height == o.height
                && Objects.equals(prefix, o.prefix) && Objects.equals(suffix, o.suffix)
                && Objects.equals(url, o.url) && Objects.equals(name, o.name)
                && Arrays.equals(sizes, o.sizes);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode matches the content-based check; e.g. two photos with sizes {100, 300}
        // in different arrays hash alike. Every setter changes the hash, so a photo must stay
        // unchanged while it keys a map.
        return Objects.hash(createdAt, prefix, suffix, url, width, height, name) * 31 + Arrays.hashCode(sizes);
    }

    @Override
    public String toString() {
        // Leaves out createdAt, width, height and name.
        return "Photo(prefix=" + prefix + ", suffix=" + suffix + ", url=" + url + ", sizes=" + Arrays.toString(sizes) + ')';
    }
}
