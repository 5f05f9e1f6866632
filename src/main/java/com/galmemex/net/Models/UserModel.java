/*
 * A plain holder of a user's profile fields, every one a String. id, firstName, quickbloxID,
 * image, address, the three friend and favourite flags, age, match_age_from, match_age_to and
 * looking_for have getters; the other fields have setters only. SearchUserAdapter reads firstName,
 * address and image.
 */
package com.galmemex.net.Models;

/** A user as shown in profiles and user lists. */
public class UserModel {

    private String id;
    private String firstName;
    private String quickbloxID;
    private String emailId;
    private String image;
    private String dob;
    private String about_me;
    private String gender;
    private String address;
    /**
     * These three flags are strings rather than booleans, so callers compare their text, and a
     * null means the flag was never set.
     */
    private String isFriend;
    private String isFavourate;
    private String areFavourate;
    /**
     * Can be set but has no getter, so it is never read back through this class.
     */
    private String password2;
    private String visibility;
    private String enableDisablePushNotification;
    /**
     * The age and the two match-age bounds are strings; a numeric range check needs
     * Integer.parseInt, which throws on null or non-digit text.
     */
    private String age;
    private String about_person;
    private String match_age_from;
    private String match_age_to;
    private String pet_peeves;
    private String looking_for;
    private String sex_orientation;
    private String status;
    private String here_for;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getQuickbloxID() {
        return quickbloxID;
    }

    public void setQuickbloxID(String quickbloxID) {
        this.quickbloxID = quickbloxID;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    /**
     * The picture string that SearchUserAdapter hands to Glide; a null falls back to the
     * placeholder.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setAbout_me(String about_me) {
        this.about_me = about_me;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Shown as the second line of a search result row.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(String isFriend) {
        this.isFriend = isFriend;
    }

    public String getIsFavourate() {
        return isFavourate;
    }

    public void setIsFavourate(String isFavourate) {
        this.isFavourate = isFavourate;
    }

    public String getAreFavourate() {
        return areFavourate;
    }

    public void setAreFavourate(String areFavourate) {
        this.areFavourate = areFavourate;
    }

    public void setPassword2(String password2) {
        this.password2 = password2;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public void setEnableDisablePushNotification(String enableDisablePushNotification) {
        this.enableDisablePushNotification = enableDisablePushNotification;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setAbout_person(String about_person) {
        this.about_person = about_person;
    }

    public String getMatch_age_from() {
        return match_age_from;
    }

    public void setMatch_age_from(String match_age_from) {
        this.match_age_from = match_age_from;
    }

    public String getMatch_age_to() {
        return match_age_to;
    }

    public void setMatch_age_to(String match_age_to) {
        this.match_age_to = match_age_to;
    }

    public void setPet_peeves(String pet_peeves) {
        this.pet_peeves = pet_peeves;
    }

    /**
     * Readable, unlike sex_orientation and here_for, which only have setters.
     */
    public String getLooking_for() {
        return looking_for;
    }

    public void setLooking_for(String looking_for) {
        this.looking_for = looking_for;
    }

    public void setSex_orientation(String sex_orientation) {
        this.sex_orientation = sex_orientation;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setHere_for(String here_for) {
        this.here_for = here_for;
    }
}
