/*
 * An ORMLite row for one pushed message: its three strings are stored in the message table with a
 * generated id, and toJSON builds the object a listener gets, without that id.
 */
package com.dorrobex.alipush;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pushed message kept until its onMessage listener is added.
 */
@DatabaseTable(tableName = "message")
public class MessageBean {

    /**
     * handOver sorts stored rows by this id to send them oldest first.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String messageId;

    @DatabaseField
    private String title;

    @DatabaseField
    private String content;

    MessageBean() {
    }

    public MessageBean(String messageId, String title, String content) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("messageId", messageId).put("title", title).put("content", content);
    }
}
