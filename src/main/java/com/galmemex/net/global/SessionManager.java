/*
 * Keeps the signed-in user's profile, package and chat values in a SharedPreferences object that
 * the caller passes in, through static helpers that hold no state of their own. Text values go
 * through the private save and get pair, so every write is applied in the background and every
 * read falls back to "". Three flags use boolean keys, and the chat user is written and read field
 * by field under the qb_ keys. All keys share one preferences file, so key strings must stay
 * distinct and unchanged between releases, or values saved earlier are no longer found.
 */
package com.galmemex.net.global;

import android.content.SharedPreferences;

import com.quickblox.users.model.QBUser;

/**
 * Reads and writes the logged-in user's values in the given SharedPreferences. Each save_X and
 * get_X pair uses the same key; strings read "" and flags false until saved.
 */
public class SessionManager {

    /**
     * Flag keys are kept apart from the string keys because reading a key stored as a boolean with
     * getString throws ClassCastException.
     */
    private static final String CHECK_LOGIN = "check_login";
    private static final String CHECK_AGREEMENT = "check_agreement";
    private static final String SAVE_LOGIN = "save_login";

    /**
     * The qb_ prefix keeps the chat user's fields apart from the profile keys "user_id" and
     * "password" that save_user_id and save_password write.
     */
    private static final String QB_ID = "qb_id";
    private static final String QB_LOGIN = "qb_login";
    private static final String QB_EMAIL = "qb_email";
    private static final String QB_FULL_NAME = "qb_full_name";
    private static final String QB_PASSWORD = "qb_password";

    /**
     * apply updates the in-memory map at once, so a get right after sees the value, and it writes
     * to disk in the background. Passing a null value removes the key, which then reads as ""
     * again.
     */
    private static void save(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * With the default "", an unsaved value and a saved empty string look the same. Callers that
     * parse numbers such as the age must handle "" first, because Integer.parseInt("") throws.
     */
    private static String get(SharedPreferences prefs, String key) {
        return prefs.getString(key, "");
    }

    public static void save_about_me(SharedPreferences prefs, String value) {
        save(prefs, "about_me", value);
    }

    public static String get_about_me(SharedPreferences prefs) {
        return get(prefs, "about_me");
    }

    public static void save_about_person(SharedPreferences prefs, String value) {
        save(prefs, "about_person", value);
    }

    public static void save_address(SharedPreferences prefs, String value) {
        save(prefs, "address", value);
    }

    public static String get_address(SharedPreferences prefs) {
        return get(prefs, "address");
    }

    /**
     * The age is kept as text, for example "27", and nothing here checks that it is a number.
     */
    public static void save_age(SharedPreferences prefs, String value) {
        save(prefs, "age", value);
    }

    public static String get_age(SharedPreferences prefs) {
        return get(prefs, "age");
    }

    public static void save_city(SharedPreferences prefs, String value) {
        save(prefs, "city", value);
    }

    public static String get_city(SharedPreferences prefs) {
        return get(prefs, "city");
    }

    public static void save_country(SharedPreferences prefs, String value) {
        save(prefs, "country", value);
    }

    public static String get_country(SharedPreferences prefs) {
        return get(prefs, "country");
    }

    /**
     * The date of birth is stored exactly as given, so its format is whatever the caller passes,
     * and get_dob returns it unchanged.
     */
    public static void save_dob(SharedPreferences prefs, String value) {
        save(prefs, "dob", value);
    }

    public static String get_dob(SharedPreferences prefs) {
        return get(prefs, "dob");
    }

    public static void save_emailid(SharedPreferences prefs, String value) {
        save(prefs, "emailid", value);
    }

    public static String get_emailid(SharedPreferences prefs) {
        return get(prefs, "emailid");
    }

    /**
     * SharedPreferences keys are case-sensitive, so "expDate" and "expdate" would be two different
     * values.
     */
    public static void save_expDate(SharedPreferences prefs, String value) {
        save(prefs, "expDate", value);
    }

    public static String get_expDate(SharedPreferences prefs) {
        return get(prefs, "expDate");
    }

    public static void save_gender(SharedPreferences prefs, String value) {
        save(prefs, "gender", value);
    }

    public static String get_gender(SharedPreferences prefs) {
        return get(prefs, "gender");
    }

    public static void save_hear_about(SharedPreferences prefs, String value) {
        save(prefs, "hear_about", value);
    }

    public static void save_here_for(SharedPreferences prefs, String value) {
        save(prefs, "here_for", value);
    }

    public static void save_hobby(SharedPreferences prefs, String value) {
        save(prefs, "hobby", value);
    }

    public static String get_hobby(SharedPreferences prefs) {
        return get(prefs, "hobby");
    }

    public static void save_image(SharedPreferences prefs, String value) {
        save(prefs, "image", value);
    }

    public static String get_image(SharedPreferences prefs) {
        return get(prefs, "image");
    }

    public static void save_looking_for(SharedPreferences prefs, String value) {
        save(prefs, "looking_for", value);
    }

    public static String get_looking_for(SharedPreferences prefs) {
        return get(prefs, "looking_for");
    }

    /**
     * The age range is two separate strings, for example "18" and "35". Nothing here checks that
     * from is not above to, so whoever reads them must check.
     */
    public static void save_match_age_from(SharedPreferences prefs, String value) {
        save(prefs, "match_age_from", value);
    }

    public static String get_match_age_from(SharedPreferences prefs) {
        return get(prefs, "match_age_from");
    }

    public static void save_match_age_to(SharedPreferences prefs, String value) {
        save(prefs, "match_age_to", value);
    }

    public static String get_match_age_to(SharedPreferences prefs) {
        return get(prefs, "match_age_to");
    }

    public static void save_name(SharedPreferences prefs, String value) {
        save(prefs, "name", value);
    }

    public static String get_name(SharedPreferences prefs) {
        return get(prefs, "name");
    }

    public static void save_noti_val(SharedPreferences prefs, String value) {
        save(prefs, "noti_val", value);
    }

    public static void save_notification_type(SharedPreferences prefs, String value) {
        save(prefs, "notification_type", value);
    }

    public static String get_notification_type(SharedPreferences prefs) {
        return get(prefs, "notification_type");
    }

    public static void save_packageamount(SharedPreferences prefs, String value) {
        save(prefs, "packageamount", value);
    }

    public static void save_packagedecriptions(SharedPreferences prefs, String value) {
        save(prefs, "packagedecriptions", value);
    }

    /**
     * The package keys use mixed case, such as "packageName", and the string must match exactly
     * between a save and its get.
     */
    public static void save_packageName(SharedPreferences prefs, String value) {
        save(prefs, "packageName", value);
    }

    public static String get_packageName(SharedPreferences prefs) {
        return get(prefs, "packageName");
    }

    public static void save_packageStatus(SharedPreferences prefs, String value) {
        save(prefs, "packageStatus", value);
    }

    public static String get_packageStatus(SharedPreferences prefs) {
        return get(prefs, "packageStatus");
    }

    public static void save_packageValid_month(SharedPreferences prefs, String value) {
        save(prefs, "packageValid_month", value);
    }

    public static void save_page(SharedPreferences prefs, String value) {
        save(prefs, "page", value);
    }

    public static void save_page_id(SharedPreferences prefs, String value) {
        save(prefs, "page_id", value);
    }

    /**
     * This is held under "password", separate from the chat password that saveQbUser keeps under
     * QB_PASSWORD.
     */
    public static void save_password(SharedPreferences prefs, String value) {
        save(prefs, "password", value);
    }

    public static String get_password(SharedPreferences prefs) {
        return get(prefs, "password");
    }

    public static void save_pet_peeves(SharedPreferences prefs, String value) {
        save(prefs, "pet_peeves", value);
    }

    public static void save_profile_val(SharedPreferences prefs, String value) {
        save(prefs, "profile_val", value);
    }

    /**
     * The chat id is kept here as text, while saveQbUser keeps an id as an int under QB_ID. The
     * two are written independently, so saving one does not update the other.
     */
    public static void save_quickbloxID(SharedPreferences prefs, String value) {
        save(prefs, "quickbloxID", value);
    }

    public static String get_quickbloxID(SharedPreferences prefs) {
        return get(prefs, "quickbloxID");
    }

    public static void save_sex_orientation(SharedPreferences prefs, String value) {
        save(prefs, "sex_orientation", value);
    }

    public static void save_state(SharedPreferences prefs, String value) {
        save(prefs, "state", value);
    }

    public static String get_state(SharedPreferences prefs) {
        return get(prefs, "state");
    }

    /**
     * "status" is a different key from "packageStatus", so the two hold separate values.
     */
    public static void save_status(SharedPreferences prefs, String value) {
        save(prefs, "status", value);
    }

    /**
     * Changing the key string "subcription_date" would leave values already saved on devices
     * unread.
     */
    public static void save_subcription_date(SharedPreferences prefs, String value) {
        save(prefs, "subcription_date", value);
    }

    /**
     * The user id is kept as text and reads "" before the first save, so code that needs an id
     * should test for "" rather than null.
     */
    public static void save_user_id(SharedPreferences prefs, String value) {
        save(prefs, "user_id", value);
    }

    public static String get_user_id(SharedPreferences prefs) {
        return get(prefs, "user_id");
    }

    /** Set once the backend login has succeeded; Splash skips the login screen while it is true. */
    public static void save_check_login(SharedPreferences prefs, boolean value) {
        // The boolean getters default to false, so a fresh install reads as neither logged in nor
        // agreed.
        prefs.edit().putBoolean(CHECK_LOGIN, value).apply();
    }

    public static boolean get_check_login(SharedPreferences prefs) {
        return prefs.getBoolean(CHECK_LOGIN, false);
    }

    /** True once the user agreement has been accepted. */
    public static void save_check_agreement(SharedPreferences prefs, boolean value) {
        prefs.edit().putBoolean(CHECK_AGREEMENT, value).apply();
    }

    public static boolean get_check_agreement(SharedPreferences prefs) {
        return prefs.getBoolean(CHECK_AGREEMENT, false);
    }

    /** The chat-login flag. */
    public static void setSave_Login(SharedPreferences prefs, boolean value) {
        // The flag is stored as a boolean under "save_login", so it must not be read with the
        // string helper get.
        prefs.edit().putBoolean(SAVE_LOGIN, value).apply();
    }

    /** Keeps the chat user's id, login, email, full name and password; sign-in is repeated with it. */
    public static void saveQbUser(SharedPreferences prefs, QBUser user) {
        // One editor is used for all five fields, so they reach the in-memory map together in a
        // single apply rather than as five separate writes.
        SharedPreferences.Editor editor = prefs.edit();
        // getId returns an Integer. When the user has none, QB_ID is not written and any id saved
        // before stays as it was.
        if (user.getId() != null) {
            editor.putInt(QB_ID, user.getId());
        }
        // putString with null removes the key, so a user without an email or a name clears the
        // value saved before instead of keeping it.
        editor.putString(QB_LOGIN, user.getLogin());
        editor.putString(QB_EMAIL, user.getEmail());
        editor.putString(QB_FULL_NAME, user.getFullName());
        editor.putString(QB_PASSWORD, user.getPassword());
        editor.apply();
    }

    /**
     * Builds a new QBUser on each call from the saved keys. With nothing saved, the user has no id
     * and a null login, email, full name and password.
     */
    public static QBUser getQbUser(SharedPreferences prefs) {
        QBUser user = new QBUser();
        // The contains check keeps an unsaved id null on the QBUser instead of setting it to the
        // default 0.
        if (prefs.contains(QB_ID)) {
            user.setId(prefs.getInt(QB_ID, 0));
        }
        // The default is null, not "", so absent fields come back null, matching the keys that
        // saveQbUser removed for null values.
        user.setLogin(prefs.getString(QB_LOGIN, null));
        user.setEmail(prefs.getString(QB_EMAIL, null));
        user.setFullName(prefs.getString(QB_FULL_NAME, null));
        user.setPassword(prefs.getString(QB_PASSWORD, null));
        return user;
    }
}
