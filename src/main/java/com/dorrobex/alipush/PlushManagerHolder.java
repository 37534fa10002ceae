/*
 * Every public method is static and synchronized on the class, so an event that arrives while a
 * listener is being set waits until the stored backlog has gone out, then follows it. Setting a
 * listener again replaces the earlier one. Database and JSON errors are printed and swallowed, so
 * the push service never sees them, and a failed store loses that event.
 */
package com.dorrobex.alipush;

import com.j256.ormlite.dao.Dao;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;

/**
 * Holds the four event listeners that addEventListener sets. An event whose listener is set goes
 * to it at once, and the listener stays open. An event that comes while its listener is not set
 * is stored through DatabaseHelper, and handed over, oldest first, when the listener is added.
 */
public class PlushManagerHolder {

    /**
     * Lets deliver and handOver serve all four bean types; each bean's toJSON fits as a method
     * reference.
     */
    private interface ToJSON<T> {
        JSONObject of(T bean) throws JSONException;
    }

    /**
     * Null means no listener for this event, which makes deliver store the event instead;
     * PushModuleTest resets all four to null between tests.
     */
    private static UZModuleContext onMessageJsCallback;

    private static UZModuleContext onNotificationJsCallback;

    private static UZModuleContext onNotificationOpenedJsCallback;

    private static UZModuleContext onNotificationRemovedJsCallback;

    public static synchronized void setOnMessageJsCallback(UZModuleContext moduleContext) {
        // The field is set before the backlog is read, and both happen under the class lock, so no
        // event can be stored after the read and left behind.
        onMessageJsCallback = moduleContext;
        try {
            handOver(moduleContext, DatabaseHelper.getHelper().getMessageDao(), MessageBean::toJSON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void setOnNotificationJsCallback(UZModuleContext moduleContext) {
        onNotificationJsCallback = moduleContext;
        try {
            handOver(moduleContext, DatabaseHelper.getHelper().getMessageAddDao(), MessageAddBean::toJSON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void setOnNotificationOpenedJsCallback(UZModuleContext moduleContext) {
        onNotificationOpenedJsCallback = moduleContext;
        try {
            handOver(moduleContext, DatabaseHelper.getHelper().getMessageOpenDao(), MessageOpenBean::toJSON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void setOnNotificationRemovedJsCallback(UZModuleContext moduleContext) {
        onNotificationRemovedJsCallback = moduleContext;
        try {
            handOver(moduleContext, DatabaseHelper.getHelper().getMessageRemoveDao(), MessageRemoveBean::toJSON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void onMessage(MessageBean bean) {
        try {
            deliver(onMessageJsCallback, DatabaseHelper.getHelper().getMessageDao(), bean, MessageBean::toJSON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void onNotification(MessageAddBean bean) {
        try {
            deliver(onNotificationJsCallback, DatabaseHelper.getHelper().getMessageAddDao(), bean, MessageAddBean::toJSON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void onNotificationOpened(MessageOpenBean bean) {
        try {
            deliver(onNotificationOpenedJsCallback, DatabaseHelper.getHelper().getMessageOpenDao(), bean, MessageOpenBean::toJSON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void onNotificationRemoved(MessageRemoveBean bean) {
        try {
            deliver(onNotificationRemovedJsCallback, DatabaseHelper.getHelper().getMessageRemoveDao(), bean, MessageRemoveBean::toJSON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static <T> void deliver(UZModuleContext moduleContext, Dao<T, Integer> dao, T bean, ToJSON<T> toJSON)
            throws SQLException, JSONException {
        if (moduleContext != null) {
            // false keeps the callback open for later events; the tests see it as delete=false.
            moduleContext.success(toJSON.of(bean), false);
        } else {
            // Stored with a new generated id, which handOver later sorts on.
            dao.create(bean);
        }
    }

    /** Sends the stored events to the listener, oldest first, and deletes each one sent. */
    private static <T> void handOver(UZModuleContext moduleContext, Dao<T, Integer> dao, ToJSON<T> toJSON)
            throws SQLException, JSONException {
        // Each row is deleted right after it is sent, so adding the same listener again hands over
        // nothing; if toJSON, success or delete throws, the loop stops, the rows not yet reached
        // stay stored, and a row whose delete failed is sent again next time.
        for (T bean : dao.queryBuilder().orderBy("id", true).query()) {
            moduleContext.success(toJSON.of(bean), false);
            dao.delete(bean);
        }
    }
}
