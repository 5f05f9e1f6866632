/*
 * Adds one query to the shared table access of BaseManager. It finds the first user row whose
 * owner column is true and compares its email.
 */
package com.quickblox.q_municate_db.managers;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quickblox.q_municate_db.managers.base.BaseManager;
import com.quickblox.q_municate_db.models.User;
import com.quickblox.q_municate_db.utils.ErrorUtils;

import java.sql.SQLException;

public class UserDataManager extends BaseManager<User> {

    private static final String TAG = UserDataManager.class.getSimpleName();

    public UserDataManager(Dao<User, Long> dao) {
        super(dao, UserDataManager.class.getSimpleName());
    }

    /**
     * True when the stored owner (the signed-in chat user) has this email. A query failure reads
     * as false.
     */
    public boolean isUserOwner(String email) {
        User owner = null;
        try {
            QueryBuilder<User, Long> qb = dao.queryBuilder();
            // If several rows are marked as owner, only the first one returned is compared.
            qb.where().eq(User.COLUMN_OWNER, true);
            owner = dao.queryForFirst(qb.prepare());
        } catch (SQLException e) {
            ErrorUtils.logError(TAG, e);
        }
        return owner != null && owner.getEmail() != null && owner.getEmail().equals(email);
    }
}
