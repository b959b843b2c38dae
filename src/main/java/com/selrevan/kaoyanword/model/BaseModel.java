package com.selrevan.kaoyanword.model;

import java.io.Serializable;

public class BaseModel implements Serializable {


    /**
     * Defaults to 0. isAdType tests against the literal 1, which matches TYPE_AD.
     */
    public static int TYPE_ITEM;
    public static int TYPE_AD = 1;

    public boolean isAdType (){
        return itemType == 1;
    }

    int itemType;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
