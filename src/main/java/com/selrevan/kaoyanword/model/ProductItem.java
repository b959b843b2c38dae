/*
 * A read-only product: Gson fills the private fields by reflection from the JSON keys, and a
 * missing key stays null. There are no setters.
 */
package com.selrevan.kaoyanword.model;

import java.io.Serializable;

/**
 * A product row of ProductItemWarp.product_list (filled by Gson): its name, description, icon URL
 * and link.
 */
public class ProductItem implements Serializable {
    private String name;
    private String desc;
    private String icon;
    /**
     * The link handed to AnswerFeedback.openUrl when the row is tapped.
     */
    private String url;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
