package com.dorrobex.alipush;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A received notification kept until its onNotification listener is added. extraMap is the
 * notification's extras as a JSON string.
 */
@DatabaseTable(tableName = "message_add")
public class MessageAddBean {

    /**
     * Generated on insert; handOver sorts stored rows by this column, so it fixes the order they
     * are handed over in.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String summary;

    @DatabaseField
    private String extraMap;

    /**
     * ORMLite needs a no-argument constructor to build the rows it reads back.
     */
    MessageAddBean() {
    }

    public MessageAddBean(String title, String summary, String extraMap) {
        this.title = title;
        this.summary = summary;
        this.extraMap = extraMap;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("title", title).put("summary", summary).put("extraMap", extraMap);
    }
}
