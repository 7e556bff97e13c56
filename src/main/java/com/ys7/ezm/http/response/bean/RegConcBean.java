/*
 * Serializable holder of conc, expiration_at and a showGift flag.
 */
package com.ys7.ezm.http.response.bean;

import java.io.Serializable;

public class RegConcBean implements Serializable {

    public long conc;
    public String expiration_at;
    public boolean showGift;


}
