/*
 * Finds and removes UserRequest rows by user id through an ORMLite DAO. SQL errors are logged
 * rather than thrown. The existence check reuses the lookup, and deletion notifies observers
 * afterwards.
 */
package com.quickblox.q_municate_db.managers;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quickblox.q_municate_db.managers.base.BaseManager;
import com.quickblox.q_municate_db.models.User;
import com.quickblox.q_municate_db.models.UserRequest;
import com.quickblox.q_municate_db.utils.ErrorUtils;

import java.sql.SQLException;

public class UserRequestDataManager extends BaseManager<UserRequest>{

    private static final String TAG = UserRequestDataManager.class.getSimpleName();

    public UserRequestDataManager(Dao<UserRequest, Long> dao) {
        super(dao, UserRequestDataManager.class.getSimpleName());
    }

    /**
     * Builds a query equivalent to WHERE user_id = id and takes the first match. With several rows
     * only one user comes back, and an SQLException yields null.
     */
    public User getUserRequestById(int id) {
      UserRequest userRequest = null;
        try {
            QueryBuilder<UserRequest, Long> qb = dao.queryBuilder();
            Where<UserRequest, Long> where = qb.where();
            where.eq(UserRequest.COLUMN_USER_ID, id);
            PreparedQuery<UserRequest> preparedQuery = qb.prepare();
            userRequest =  dao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            ErrorUtils.logError(e);
        }
        return userRequest != null ? userRequest.getUser() : null;
    }



    /**
     * Removes every row with this user id. Observers registered under OBSERVE_KEY are notified
     * afterwards whether or not the delete threw.
     */
    public void deleteByUserId(int id) {
        try {
            DeleteBuilder<UserRequest, Long> db = dao.deleteBuilder();
            db.where().eq(UserRequest.COLUMN_USER_ID, id);
            db.delete();
        } catch (SQLException e) {
            ErrorUtils.logError(e);
        }      notifyObservers(OBSERVE_KEY);
    }

    /**
     * This is true only when a matching row exists and its getUser() is non-null.
     */
    public boolean existsByUserId(int userId) {
        return getUserRequestById(userId) != null;
    }


}
