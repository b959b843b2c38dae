/*
 * Describes one list entry with title, description, background and id strings, all with plain
 * accessors. Through BaseModel it also carries itemType, so entries can be marked as ads.
 */
package com.selrevan.kaoyanword.model;

import java.io.Serializable;

public class ListenerList extends BaseModel implements Serializable {

    String listener_title;

    String listener_desc;
    String listener_bg ;
    /**
     * Kept as a String, not a number.
     */
    String  listener_id;

    public String getListener_id() {
        return listener_id;
    }

    public void setListener_id(String listener_id) {
        this.listener_id = listener_id;
    }

    public String getListener_title() {
        return listener_title;
    }

    public void setListener_title(String listener_title) {
        this.listener_title = listener_title;
    }

    public String getListener_desc() {
        return listener_desc;
    }

    public void setListener_desc(String listener_desc) {
        this.listener_desc = listener_desc;
    }

    public String getListener_bg() {
        return listener_bg;
    }

    public void setListener_bg(String listener_bg) {
        this.listener_bg = listener_bg;
    }
}
