package com.quickblox.q_municate_db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chat user, stored under his chat service id. The owner is the user signed in on this device.
 */
@DatabaseTable(tableName = User.TABLE_NAME)
public class User {

    public static final String TABLE_NAME = "user";
    public static final String COLUMN_ID = "user_id";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_OWNER = "owner";

    @DatabaseField(id = true, columnName = COLUMN_ID)
    private long userId;

    @DatabaseField(columnName = COLUMN_EMAIL)
    private String email;

    @DatabaseField(columnName = COLUMN_OWNER)
    private boolean owner;

    /** For ORMLite. */
    User() {
    }

    public User(long userId) {
        this.userId = userId;
    }

    public User(long userId, String email, boolean owner) {
        this.userId = userId;
        this.email = email;
        this.owner = owner;
    }

    public String getEmail() {
        return email;
    }
}
