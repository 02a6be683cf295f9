/*
 * Parcelable venue category: CREATOR rebuilds it field by field in the order writeToParcel writes,
 * with the Photo image parcelled inside it. equals and hashCode cover all four fields, so a
 * parcelled copy compares equal to the category it came from.
 */
package com.ixtaren.api.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A venue category with its icon. One category of a venue may be flagged primary.
 */
public class Category implements Parcelable {
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            // Reads must mirror writeToParcel exactly: id, name, image, then primary as an int;
            // reordering either side misreads every later field.
            Category category = new Category();
            category.id = in.readString();
            category.name = in.readString();
            // Photo's class loader lets Parcel find Photo.CREATOR for the nested image; a null
            // image written out comes back as null.
            category.image = in.readParcelable(Photo.class.getClassLoader());
            category.primary = in.readInt() != 0;
            return category;
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    private String id;
    private String name;
    private Photo image;
    private boolean primary;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Photo getImage() {
        return image;
    }

    public boolean isPrimary() {
        return primary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeParcelable(image, flags);
        // primary travels as 1 or 0, and the reader treats any nonzero int as true.
        out.writeInt(primary ? 1 : 0);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Category)) {
            return false;
        }
        Category o = (Category) other;
        return primary == o.primary && Objects.equals(id, o.id) && Objects.equals(name, o.name)
                && Objects.equals(image, o.image);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, image, primary);
    }

    @Override
    public String toString() {
        // Leaves the image out, showing only id, name and primary.
        return "Category(id=" + id + ", name=" + name + ", primary=" + primary + ')';
    }
}
