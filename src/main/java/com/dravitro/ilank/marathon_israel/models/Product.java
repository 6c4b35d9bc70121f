package com.dravitro.ilank.marathon_israel.models;

import java.io.Serializable;

/**
 * A photo in the cart, known by its code.
 */
public class Product implements Serializable {
    public String code;
    public String title;

    public Product(String code, String title) {
        this.code = code;
        this.title = title;
    }
}
