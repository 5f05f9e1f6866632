/*
 * Opens one SQLite file through ORMLite and creates the two table managers lazily, once per
 * instance. init replaces the static instance and closes the previous helper, and getInstance
 * returns whatever init last set, which is null before the first call. Tables are created in the
 * reverse of TABLES order, while clearing and dropping follow TABLES order. A version change drops
 * both tables and recreates them, so stored rows are lost on upgrade.
 */
package com.quickblox.q_municate_db.managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quickblox.q_municate_db.models.User;
import com.quickblox.q_municate_db.models.UserRequest;
import com.quickblox.q_municate_db.utils.ErrorUtils;

import java.sql.SQLException;

/**
 * The app's local chat database (SQLite through ORMLite) and the managers of its tables.
 * The Application class calls init once at start; getInstance hands out that database.
 */
public class DataManager extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DataManager.class.getSimpleName();
    private static final String DATABASE_NAME = "galmemex_chat.db";
    /**
     * Raising this number makes onUpgrade run, which drops all chat data.
     */
    private static final int DATABASE_VERSION = 1;
    /** Every table; a request row points at its user, so requests are cleared first. */
    private static final Class<?>[] TABLES = {UserRequest.class, User.class};

    private static DataManager instance;

    private UserDataManager userDataManager;
    private UserRequestDataManager userRequestDataManager;

    private DataManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Uses the application context, so the helper does not hold on to an Activity.
     */
    public static synchronized void init(Context context) {
        if (instance != null) {
            instance.close();
        }
        instance = new DataManager(context.getApplicationContext());
    }

    public static synchronized DataManager getInstance() {
        return instance;
    }

    /**
     * The manager is built on first use and then reused, and synchronized keeps two threads from
     * creating two of them.
     */
    public synchronized UserDataManager getUserDataManager() {
        if (userDataManager == null) {
            userDataManager = new UserDataManager(dao(User.class));
        }
        return userDataManager;
    }

    public synchronized UserRequestDataManager getUserRequestDataManager() {
        if (userRequestDataManager == null) {
            userRequestDataManager = new UserRequestDataManager(dao(UserRequest.class));
        }
        return userRequestDataManager;
    }

    /** Empties every table. */
    public void clearAllTables() {
        try {
            // One failing table ends the loop through the catch, so the tables after it keep their
            // rows.
            for (Class<?> table : TABLES) {
                TableUtils.clearTable(getConnectionSource(), table);
            }
        } catch (SQLException e) {
            ErrorUtils.logError(TAG, e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Walking TABLES backwards creates User before UserRequest, whose foreign user_id
            // column refers to it.
            for (int i = TABLES.length - 1; i >= 0; i--) {
                TableUtils.createTable(connectionSource, TABLES[i]);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot create the chat tables", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true argument ignores errors, so a table that does not exist does not stop
                // the upgrade.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot drop the chat tables", e);
        }
        onCreate(database, connectionSource);
    }

    /**
     * Wraps the checked SQLException so the getters can build managers inline. The cast to D is
     * unchecked and relies on both tables having long ids, as the managers expect Dao<T, Long>.
     */
    private <D extends Dao<T, ?>, T> D dao(Class<T> table) {
        try {
            return getDao(table);
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot open the table of " + table.getSimpleName(), e);
        }
    }
}
