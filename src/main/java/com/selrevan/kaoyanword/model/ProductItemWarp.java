/*
 * Wraps a list of ProductItem entries in one Serializable object, storing and returning that same
 * list.
 */
package com.selrevan.kaoyanword.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductItemWarp implements Serializable {
    ArrayList<ProductItem> product_list;

    public ArrayList<ProductItem> getProduct_list() {
        return product_list;
    }

    public void setProduct_list(ArrayList<ProductItem> product_list) {
        this.product_list = product_list;
    }
}
