package com.norvatix.sys.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A project's features: its name, its image data set (xml and dat) and its resources.
 */
public class NewProject implements Serializable {
    private int id;
    private String name;
    private String xml;
    private String dat;
    private ArrayList<ResourceEntity> data;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getXml() {
        return xml;
    }

    public String getDat() {
        return dat;
    }

    public ArrayList<ResourceEntity> getData() {
        return data;
    }
}
