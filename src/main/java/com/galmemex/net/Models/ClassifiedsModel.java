/*
 * Carries one classified ad as string fields and can be written to and rebuilt from a Parcel, so
 * an instance can travel in an Intent or Bundle. writeToParcel and the Parcel constructor must
 * handle the eleven fields in the same order, because a Parcel stores no field names. Android
 * finds CREATOR to rebuild instances. Seven fields have getters; id, user_id, status and created
 * have setters only, yet still travel through the parcel.
 */
package com.galmemex.net.Models;

import android.os.Parcel;
import android.os.Parcelable;

/** A classified ad; Parcelable so it can be passed to the details screen as the "data" extra. */
public class ClassifiedsModel implements Parcelable {

    private String id;
    private String user_id;
    private String postby;
    private String category;
    private String city;
    private String country;
    private String state;
    private String expiredate;
    private String flyer;
    private String status;
    private String created;

    /**
     * Used when building an ad field by field with the setters.
     */
    public ClassifiedsModel() {
    }

    protected ClassifiedsModel(Parcel in) {
        // Reads must match the write order in writeToParcel exactly. If, for example, city and
        // country were swapped on one side only, the rebuilt ad would show the country as its
        // city. A null that was written comes back as null.
        id = in.readString();
        user_id = in.readString();
        postby = in.readString();
        category = in.readString();
        city = in.readString();
        country = in.readString();
        state = in.readString();
        expiredate = in.readString();
        flyer = in.readString();
        status = in.readString();
        created = in.readString();
    }

    /**
     * Android looks up a public static final field with exactly this name to recreate parcelled
     * instances.
     */
    public static final Creator<ClassifiedsModel> CREATOR = new Creator<ClassifiedsModel>() {
        @Override
        public ClassifiedsModel createFromParcel(Parcel in) {
            return new ClassifiedsModel(in);
        }

        @Override
        public ClassifiedsModel[] newArray(int size) {
            // Only allocates the array; every slot starts as null.
            return new ClassifiedsModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0: the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: id, user_id, postby, category, city, country, state, expiredate, flyer,
        // status, created. Any change here must be mirrored in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(user_id);
        dest.writeString(postby);
        dest.writeString(category);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(state);
        dest.writeString(expiredate);
        dest.writeString(flyer);
        dest.writeString(status);
        dest.writeString(created);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPostby() {
        return postby;
    }

    public void setPostby(String postby) {
        this.postby = postby;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getExpiredate() {
        return expiredate;
    }

    public void setExpiredate(String expiredate) {
        this.expiredate = expiredate;
    }

    public String getFlyer() {
        return flyer;
    }

    public void setFlyer(String flyer) {
        this.flyer = flyer;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
