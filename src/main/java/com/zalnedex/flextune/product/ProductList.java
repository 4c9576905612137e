/*
 * Keeps connected products by position, 0 for primary and 1 for secondary; get, first and second
 * return null past the end.
 */
package com.zalnedex.flextune.product;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ProductList {

    private List<Device> products = new ArrayList<>();

    public ProductList() {
    }

    public Device first() {
        return get(0);
    }
    public Device second() {
        return get(1);
    }

    public Device get(int index) {
        if (products.size()>index) {
            return products.get(index);
        }
        return null;
    }

    /**
     * An index at or past the size appends instead: set(d, 1) on an empty list stores d at index
     * 0.
     */
    public void set(Device device, int index) {
        if (products.size()>index) {
            products.set(index, device);
        } else {
            products.add(device);
        }
        Log.v("Connected Products Size", String.valueOf(products.size()));
    }

    public void remove(int index) {
        Log.v("Connected Products Size", String.valueOf(products.size()));
        // Later entries shift down.
        products.remove(index);
    }

    public void clear() { products.clear(); }
}
