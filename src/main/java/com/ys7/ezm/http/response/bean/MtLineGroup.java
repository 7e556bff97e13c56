package com.ys7.ezm.http.response.bean;

/**
 * Server line group; is_default 1 marks the line in use.
 */
public class MtLineGroup {
    public String id;
    public String name;
    public int is_default;
}
