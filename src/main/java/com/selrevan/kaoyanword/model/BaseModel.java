package com.selrevan.kaoyanword.model;

import java.io.Serializable;

/**
 * Marks a list model as a normal item or an ad through itemType.
 */
public class BaseModel implements Serializable {


    /**
     * Defaults to 0.
     */
    public static int TYPE_ITEM;
    /**
     * Not final, so reassigning it would change isAdType for every instance.
     */
    public static int TYPE_AD = 1;

    public boolean isAdType (){
        return itemType == TYPE_AD;
    }

    /**
     * Starts at 0, so a model counts as an ad only after setItemType(TYPE_AD).
     */
    int itemType;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
