/*
 * Holds a person's name, role, company, image link and linkedin string, and passes them between
 * Android components as a Parcelable.
 */
package com.miralia.conafut2019.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelProfile implements Parcelable {
    public String name;
    public String role;
    public String company;
    public String imageUrl;
    public String linkedin;

    public ModelProfile() {
    }

    /**
     * Reads company first, then name, role, imageUrl and linkedin, matching writeToParcel's order
     * rather than the field order. Changing one side alone swaps values between fields.
     */
    protected ModelProfile(Parcel in) {
        company = in.readString();
        name = in.readString();
        role = in.readString();
        imageUrl = in.readString();
        linkedin = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(company);
        dest.writeString(name);
        dest.writeString(role);
        dest.writeString(imageUrl);
        dest.writeString(linkedin);
    }

    @Override
    public int describeContents() {
        // Only strings are written, so no content flags are reported.
        return 0;
    }

    public static final Parcelable.Creator<ModelProfile> CREATOR = new Parcelable.Creator<ModelProfile>() {
        @Override
        public ModelProfile createFromParcel(Parcel source) {
            return new ModelProfile(source);
        }

        @Override
        public ModelProfile[] newArray(int size) {
            return new ModelProfile[size];
        }
    };

}
