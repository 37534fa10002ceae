/*
 * An ORMLite row for one removed notification, holding only its message id beside the generated
 * row id; toJSON gives the listener the message id alone.
 */
package com.dorrobex.alipush;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A removed notification kept until its onNotificationRemoved listener is added.
 */
@DatabaseTable(tableName = "message_remove")
public class MessageRemoveBean {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String messageId;

    /**
     * ORMLite builds rows read back from the table with this constructor.
     */
    MessageRemoveBean() {
    }

    public MessageRemoveBean(String messageId) {
        this.messageId = messageId;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("messageId", messageId);
    }
}
