package com.dorrobex.alipush;

import com.j256.ormlite.table.DatabaseTable;

/**
 * An opened notification kept until its onNotificationOpened listener is added; it has the
 * fields of a received one, in a table of its own.
 */
@DatabaseTable(tableName = "message_open")
public class MessageOpenBean extends MessageAddBean {

    /**
     * ORMLite builds the rows it reads back from message_open through this constructor.
     */
    MessageOpenBean() {
    }

    public MessageOpenBean(String title, String summary, String extraMap) {
        super(title, summary, extraMap);
    }
}
