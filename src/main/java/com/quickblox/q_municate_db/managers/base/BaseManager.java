package com.quickblox.q_municate_db.managers.base;

import com.j256.ormlite.dao.Dao;
import com.quickblox.q_municate_db.utils.ErrorUtils;

import java.sql.SQLException;
import java.util.Observable;

/**
 * Access to one table of the local database. Observers are told OBSERVE_KEY after every change.
 */
public abstract class BaseManager<T> extends Observable {

    private static final String TAG = BaseManager.class.getSimpleName();

    protected final String OBSERVE_KEY;
    protected Dao<T, Long> dao;

    public BaseManager(Dao<T, Long> dao, String observeKey) {
        this.dao = dao;
        this.OBSERVE_KEY = observeKey;
    }

    /** Inserts the row, or updates it when its id is already stored. False when it fails. */
    public boolean createOrUpdate(T object) {
        try {
            dao.createOrUpdate(object);
        } catch (SQLException e) {
            ErrorUtils.logError(TAG, e);
            return false;
        }
        notifyObservers(OBSERVE_KEY);
        return true;
    }

    /** Inserts the row unless its id is already stored, which is left as it is. False when it fails. */
    public boolean createIfNotExists(T object) {
        try {
            dao.createIfNotExists(object);
        } catch (SQLException e) {
            ErrorUtils.logError(TAG, e);
            return false;
        }
        notifyObservers(OBSERVE_KEY);
        return true;
    }

    /** Marks this manager changed first, so the observers are really told. */
    @Override
    public void notifyObservers(Object data) {
        setChanged();
        super.notifyObservers(data);
    }
}
