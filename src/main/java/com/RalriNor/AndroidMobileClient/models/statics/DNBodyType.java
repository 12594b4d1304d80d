package com.RalriNor.AndroidMobileClient.models.statics;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

/**
 * Body type row of body_types.
 */
public class DNBodyType extends DNAbstractBaseModel {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
