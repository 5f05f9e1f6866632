/*
 * Turns a chat user id into two local rows, a User and a UserRequest pointing at it, and reports
 * the outcome with a broadcast limited to this app's package. start builds the Bundle and runs
 * execute at once on the calling thread. The database comes from DataManager.getInstance, which is
 * used without a null check, so DataManager.init must have run first.
 */
package com.quickblox.q_municate_core.qb.commands.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quickblox.q_municate_core.core.command.Command;
import com.quickblox.q_municate_db.managers.DataManager;
import com.quickblox.q_municate_db.managers.UserRequestDataManager;
import com.quickblox.q_municate_db.models.User;
import com.quickblox.q_municate_db.models.UserRequest;

/**
 * Records a friend request for a chat user in the local database, then broadcasts
 * ADD_FRIEND_SUCCESS_ACTION (int EXTRA_FRIEND_ID) or ADD_FRIEND_FAIL_ACTION (EXTRA_ERROR).
 */
public class QBAddFriendCommand implements Command {

    public static final String ADD_FRIEND_SUCCESS_ACTION = "add_friend_success_action";
    public static final String ADD_FRIEND_FAIL_ACTION = "add_friend_fail_action";
    public static final String EXTRA_FRIEND_ID = "friend_id";

    private final Context context;

    public QBAddFriendCommand(Context context) {
        this.context = context;
    }

    public static void start(Context context, int userId) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_FRIEND_ID, userId);
        new QBAddFriendCommand(context).execute(bundle);
    }

    /** A request already recorded for the user counts as done. Chat user ids start at 1. */
    @Override
    public void execute(Bundle bundle) {
        // getInt returns 0 when the extra is missing, and the userId > 0 test then leads to the
        // fail broadcast.
        int userId = bundle.getInt(EXTRA_FRIEND_ID);
        DataManager dataManager = DataManager.getInstance();
        UserRequestDataManager userRequestDataManager = dataManager.getUserRequestDataManager();
        User user = new User(userId);

        // The chain stops at the first false, so an id of 0 touches no table. When existsByUserId
        // is true, createOrUpdate is skipped, so calling again for the same user adds no second
        // request.
        boolean stored = userId > 0
                && dataManager.getUserDataManager().createIfNotExists(user)
                && (userRequestDataManager.existsByUserId(userId)
                        || userRequestDataManager.createOrUpdate(new UserRequest(user)));

        Intent result;
        if (stored) {
            result = new Intent(ADD_FRIEND_SUCCESS_ACTION);
            result.putExtra(EXTRA_FRIEND_ID, userId);
        } else {
            result = new Intent(ADD_FRIEND_FAIL_ACTION);
            result.putExtra(EXTRA_ERROR, "The friend request could not be saved");
        }
        // setPackage limits delivery of the broadcast to receivers inside this app.
        result.setPackage(context.getPackageName());
        context.sendBroadcast(result);
    }
}
