/*
 * A region entry that can pass between Android components as a Parcelable. writeToParcel writes
 * prefix, country, areaCode and code in that order, and the Parcel constructor reads them back in
 * the same order. Adding or moving a field means changing both methods together, or the values
 * land in the wrong fields.
 */
package com.project.aimotech.basiclib.http.api.user.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country or region the verification code can be sent to; areaCode is its dialling code.
 */
public class Area implements Parcelable {
    private String prefix;
    private String country;
    private String areaCode;
    private String code;

    /**
     * Leaves all four fields null. Parcel's writeString and readString carry null through
     * unchanged.
     */
    public Area() {
    }

    protected Area(Parcel in) {
        prefix = in.readString();
        country = in.readString();
        areaCode = in.readString();
        code = in.readString();
    }

    /**
     * The Parcelable contract needs this public static field by name; the platform calls it to
     * rebuild single Area objects and arrays.
     */
    public static final Creator<Area> CREATOR = new Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel in) {
            return new Area(in);
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };

    public String getPrefix() {
        return prefix;
    }

    public String getCountry() {
        return country;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(prefix);
        dest.writeString(country);
        dest.writeString(areaCode);
        dest.writeString(code);
    }
}
