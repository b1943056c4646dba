/*
 * Holds a visitor's contact and profile strings and passes them between Android components as a
 * Parcelable. Only nine of the eleven fields go through the parcel, in the order name, email,
 * imageUrl, role, company, bio, linkedin, whatsapp, phone.
 */
package com.miralia.conafut2019.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelUser implements Parcelable {

    public ModelUser() {
    }

    /**
     * Must read in the same order writeToParcel writes; any mismatch puts each later string in the
     * wrong field.
     */
    protected ModelUser(Parcel in) {
        name = in.readString();
        email = in.readString();
        imageUrl = in.readString();
        role = in.readString();
        company = in.readString();
        bio = in.readString();
        linkedin = in.readString();
        whatsapp = in.readString();
        phone = in.readString();
    }

    /**
     * Android rebuilds ModelUser objects and arrays through this CREATOR when unparcelling.
     */
    public static final Creator<ModelUser> CREATOR = new Creator<ModelUser>() {
        @Override
        public ModelUser createFromParcel(Parcel in) {
            return new ModelUser(in);
        }

        @Override
        public ModelUser[] newArray(int size) {
            return new ModelUser[size];
        }
    };

    public String name; // nome do visitante
    public String email; // email do visitante
    public String imageUrl; // link da foto do visitante
    public String role; // Seu cargo
    public String company; // Sua empresa
    public String bio; // Pequena bio
    public String linkedin; //LinkedIn Link
    public String whatsapp; // Número de celular
    public String phone; //Número telefone fixo incluir (com DDD)
    /**
     * site and username are not parcelled, so a copy rebuilt from a Parcel has both null.
     */
    public String site; // Link do site
    public String username;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(imageUrl);
        dest.writeString(role);
        dest.writeString(company);
        dest.writeString(bio);
        dest.writeString(linkedin);
        dest.writeString(whatsapp);
        dest.writeString(phone);
    }
}
