/*
 * Describes one entry with name, URL and description strings. Extending BaseModel gives it an
 * itemType, so a list can mix these entries with ad rows picked out by isAdType.
 */
package com.selrevan.kaoyanword.model;

import java.io.Serializable;

public class ListenerDetail extends BaseModel implements Serializable {

    String detail_name,detail_url,detail_desc;

    public String getDetail_name() {
        return detail_name;
    }

    public void setDetail_name(String detail_name) {
        this.detail_name = detail_name;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public String getDetail_desc() {
        return detail_desc;
    }

    public void setDetail_desc(String detail_desc) {
        this.detail_desc = detail_desc;
    }
}
