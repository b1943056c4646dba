/*
 * Holds one conference activity as read from the Firebase Realtime Database, with default-language
 * text fields beside their _enus English variants, plus speaker and location data. Firebase fills
 * the public fields by name or by their @PropertyName key and skips unknown keys. The object can
 * then be passed between Android components as a Parcelable. getLocalString picks which variant of
 * a field to show for the language set in the app resources.
 */
package com.miralia.conafut2019.Models;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.PropertyName;
import com.miralia.conafut2019.R;

/**
 * The {@code ModelActivity} class is the model for an activity.
 * It implements {@link Parcelable} to allow the transfer of {@code ModelActivity}
 * objects between activities.
 *
 */

@IgnoreExtraProperties
public class ModelActivity implements Parcelable {

    public String referenceKey;
    @PropertyName("startDate") public String startDate;
    @PropertyName("endDate") public String endDate;
    /**
     * Stored under the database key "name", so both the Firebase mapping and getLocalString(NAME)
     * read it as title; no field is called name.
     */
    @PropertyName("name") public String title;
    @PropertyName("name_enus") public String title_enus;
    public String imgLinkUrl;
    public String imgLinkDescription;
    public String imgLinkDescription_enus;
    public String address;
    public String address_enus;
    @PropertyName("description") public String description;
    @PropertyName("description_enus") public String description_enus;
    @PropertyName("placeDescription") public String placeDescription;
    @PropertyName("placeDescription_enus") public String placeDescription_enus;
    @PropertyName("imageUrl") public String imageUrl;
    public String coordsLatitude;
    public String coordsLongitude;

    public String speakerName;
    public String speakerRole;
    public String speakerRole_enus;
    public String speakerCompany;
    public String speakerImageUrl;
    /**
     * Starts as false when built by the no-argument constructor, before any database value is
     * applied.
     */
    public Boolean hasPoll = false;

    /**
     * These two counters are mapped from the database but are not parcelled, so a copy rebuilt
     * from a Parcel holds 0 for both.
     */
    @PropertyName("questionsCount") public int questionsCount;
    @PropertyName("pollsCount") public int pollsCount;

    public String speakerId;

    /**
     * Firebase's data mapping needs a public no-argument constructor to create instances before it
     * sets fields.
     */
    public ModelActivity() {
    }

    /**
     * Keys for getLocalString, each selecting one field pair: for example, NAME picks
     * title/title_enus and MAPA picks address/address_enus.
     */
    public enum i18nStrings {
        NAME,
        DESCRIPTION,
        PLACEDESCRIPTION,
        SPEAKERROLE,
        MAPA,
        IMAGELINKDESCRIPTION
    }

    /**
     * Reads 23 strings and then one byte in exactly the order writeToParcel writes them. Moving or
     * adding a field on one side only shifts every later value into the wrong field.
     */
    protected ModelActivity(Parcel in) {
        referenceKey = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        title = in.readString();
        title_enus = in.readString();
        imgLinkUrl = in.readString();
        imgLinkDescription = in.readString();
        imgLinkDescription_enus = in.readString();
        address = in.readString();
        address_enus = in.readString();
        description = in.readString();
        description_enus = in.readString();
        placeDescription = in.readString();
        placeDescription_enus = in.readString();
        imageUrl = in.readString();
        coordsLatitude = in.readString();
        coordsLongitude = in.readString();
        speakerName = in.readString();
        speakerRole = in.readString();
        speakerRole_enus = in.readString();
        speakerCompany = in.readString();
        speakerImageUrl = in.readString();
        speakerId = in.readString();
        // Any nonzero byte becomes true; writeToParcel writes 1 or 0.
        hasPoll = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(referenceKey);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(title);
        dest.writeString(title_enus);
        dest.writeString(imgLinkUrl);
        dest.writeString(imgLinkDescription);
        dest.writeString(imgLinkDescription_enus);
        dest.writeString(address);
        dest.writeString(address_enus);
        dest.writeString(description);
        dest.writeString(description_enus);
        dest.writeString(placeDescription);
        dest.writeString(placeDescription_enus);
        dest.writeString(imageUrl);
        dest.writeString(coordsLatitude);
        dest.writeString(coordsLongitude);
        dest.writeString(speakerName);
        dest.writeString(speakerRole);
        dest.writeString(speakerRole_enus);
        dest.writeString(speakerCompany);
        dest.writeString(speakerImageUrl);
        dest.writeString(speakerId);
        dest.writeByte((byte) (hasPoll ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays when unparcelling.
     */
    public static final Parcelable.Creator<ModelActivity> CREATOR = new Parcelable.Creator<ModelActivity>() {
        @Override
        public ModelActivity createFromParcel(Parcel source) {
            return new ModelActivity(source);
        }

        @Override
        public ModelActivity[] newArray(int size) {
            return new ModelActivity[size];
        }
    };

    /**
     * Returns the English variant of the requested field only when the language resource equals
     * "enus" and that variant is non-null and non-empty. Otherwise it returns the default field,
     * which may itself be null. For example, with language "enus" and title_enus "", NAME returns
     * title.
     */
    public String getLocalString(i18nStrings enumString, Activity activity) {
        switch (enumString) {
            case NAME:
                // The language resource is read anew on every call, so the choice follows the
                // resources of the activity passed in.
                if (activity.getResources().getString(R.string.language).equals("enus"))
                    if (title_enus != null && title_enus.length() > 0)
                        return title_enus;
                return title;
            case DESCRIPTION:
                if (activity.getResources().getString(R.string.language).equals("enus"))
                    if (description_enus != null && description_enus.length() > 0)
                        return description_enus;
                return description;
            case PLACEDESCRIPTION:
                if (activity.getResources().getString(R.string.language).equals("enus"))
                    if (placeDescription_enus != null && placeDescription_enus.length() > 0)
                        return placeDescription_enus;
                return placeDescription;
            case SPEAKERROLE:
                if (activity.getResources().getString(R.string.language).equals("enus"))
                    if (speakerRole_enus != null && speakerRole_enus.length() > 0)
                        return speakerRole_enus;
                return speakerRole;
            case MAPA:
                if (activity.getResources().getString(R.string.language).equals("enus"))
                    if (address_enus != null && address_enus.length() > 0)
                        return address_enus;
                return address;
            case IMAGELINKDESCRIPTION:
                if (activity.getResources().getString(R.string.language).equals("enus"))
                    if (imgLinkDescription_enus != null && imgLinkDescription_enus.length() > 0)
                        return imgLinkDescription_enus;
                return imgLinkDescription;
        }
        return "";
    }
}
