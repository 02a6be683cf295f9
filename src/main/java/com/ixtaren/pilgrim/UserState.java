/*
 * Holds four region strings that have no setters, so within this class only the Parcel CREATOR
 * fills them. A UserState travels through a Parcel as four strings in a fixed order. Equality and
 * hashing compare all four fields, so two states that differ only in postal code are unequal.
 */
package com.ixtaren.pilgrim;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Where the user is at the level of regions: city, state, country and postal code. Each of these
 * is a {@link Component}; a user-state change names the components that changed.
 */
public class UserState implements Parcelable {
    /**
     * Reads the strings in the order writeToParcel writes them: city, state, country, postal code.
     * Reordering either side would shift every value into the wrong field.
     */
    public static final Parcelable.Creator<UserState> CREATOR = new Parcelable.Creator<UserState>() {
        @Override
        public UserState createFromParcel(Parcel in) {
            UserState userState = new UserState();
            userState.city = in.readString();
            userState.state = in.readString();
            userState.country = in.readString();
            userState.postalCode = in.readString();
            return userState;
        }

        @Override
        public UserState[] newArray(int size) {
            return new UserState[size];
        }
    };

    private String city;
    private String state;
    private String country;
    private String postalCode;

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(city);
        out.writeString(state);
        out.writeString(country);
        out.writeString(postalCode);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UserState)) {
            return false;
        }
        UserState o = (UserState) other;
        // Objects.equals treats two nulls as equal, so two empty states compare equal and a null
        // field never throws.
        return Objects.equals(city, o.city) && Objects.equals(state, o.state)
                && Objects.equals(country, o.country) && Objects.equals(postalCode, o.postalCode);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal states always share a hash
        // code.
        return Objects.hash(city, state, country, postalCode);
    }

    @Override
    public String toString() {
        return "UserState(city=" + city + ", state=" + state + ", country=" + country + ", postalCode=" + postalCode + ')';
    }

    /** The parts of a user state that can change. */
    public enum Component {
        CITY,
        STATE,
        COUNTRY,
        POSTAL_CODE;

        /** This component's value in the state. */
        public String of(UserState userState) {
            // Reads the private fields directly. A null userState throws NullPointerException, and
            // a null field comes back as null.
            switch (this) {
                case CITY:
                    return userState.city;
                case STATE:
                    return userState.state;
                case COUNTRY:
                    return userState.country;
                // Only POSTAL_CODE reaches the default branch, being the one constant not listed
                // above.
                default:
                    return userState.postalCode;
            }
        }
    }
}
