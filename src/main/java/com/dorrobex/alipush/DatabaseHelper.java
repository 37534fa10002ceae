/*
 * Provides a single shared ORMLite helper for one SQLite file holding four tables, one per message
 * bean class. The instance is built lazily with the application object as its context. Callers
 * then ask it for a DAO per table. Each DAO is fetched on first request and cached until close()
 * clears it. Any schema version change drops all four tables and recreates them empty, so stored
 * rows do not survive an upgrade.
 */
package com.dorrobex.alipush;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.uzmap.pkg.uzapp.UZApplication;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "sqlit-alipush.db";

    private Dao<MessageBean, Integer> messageDao;

    private Dao<MessageAddBean, Integer> messageAddDao;

    private Dao<MessageOpenBean, Integer> messageOpenDao;

    private Dao<MessageRemoveBean, Integer> messageRemoveDao;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        // Schema version 4 with the default cursor factory; opening a database stored under a
        // different version runs onUpgrade.
        super(context, DATABASE_NAME, null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, MessageBean.class);
            TableUtils.createTable(connectionSource, MessageAddBean.class);
            TableUtils.createTable(connectionSource, MessageOpenBean.class);
            TableUtils.createTable(connectionSource, MessageRemoveBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag makes ORMLite ignore drop errors, such as a table that does not exist
            // yet, so the remaining drops and the recreate still run.
            TableUtils.dropTable(connectionSource, MessageBean.class, true);
            TableUtils.dropTable(connectionSource, MessageAddBean.class, true);
            TableUtils.dropTable(connectionSource, MessageOpenBean.class, true);
            TableUtils.dropTable(connectionSource, MessageRemoveBean.class, true);
            // 再次创建
            onCreate(database, connectionSource);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole method is synchronized, so only one caller can create the instance; every caller
     * after that gets the same object.
     */
    public synchronized static DatabaseHelper getHelper() {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null)
                    instance = new DatabaseHelper(UZApplication.instance());
            }
        }

        return instance;
    }
    public Dao<MessageBean, Integer> getMessageDao() throws SQLException {
        // Cached per helper instance; after close() sets this back to null, the next call fetches
        // a new DAO from ORMLite.
        if (messageDao == null) {
            messageDao = getDao(MessageBean.class);
        }
        return messageDao;
    }

    public Dao<MessageAddBean, Integer> getMessageAddDao() throws SQLException {
        if (messageAddDao == null) {
            messageAddDao = getDao(MessageAddBean.class);
        }
        return messageAddDao;
    }

    public Dao<MessageOpenBean, Integer> getMessageOpenDao() throws SQLException {
        if (messageOpenDao == null) {
            messageOpenDao = getDao(MessageOpenBean.class);
        }
        return messageOpenDao;
    }

    public Dao<MessageRemoveBean, Integer> getMessageRemoveDao() throws SQLException {
        if (messageRemoveDao == null) {
            messageRemoveDao = getDao(MessageRemoveBean.class);
        }
        return messageRemoveDao;
    }

    @Override
    public void close() {
        // The superclass closes first; clearing the fields afterwards keeps later getters from
        // handing out DAOs cached before the close.
        super.close();
        messageDao = null;
        messageAddDao = null;
        messageOpenDao = null;
        messageRemoveDao = null;
    }
}
