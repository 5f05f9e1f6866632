package com.quickblox.q_municate_db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A friend request sent to a chat user; column "user_id" holds that user's id.
 */
@DatabaseTable(tableName = UserRequest.TABLE_NAME)
public class UserRequest {

    public static final String TABLE_NAME = "user_request";
    public static final String COLUMN_ID = "request_id";
    public static final String COLUMN_USER_ID = "user_id";

    @DatabaseField(generatedId = true, columnName = COLUMN_ID)
    private long requestId;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = false, columnName = COLUMN_USER_ID)
    private User user;

    /** For ORMLite. */
    UserRequest() {
    }

    public UserRequest(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
