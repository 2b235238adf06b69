package com.norvatix.sys.model;

import java.util.Set;

/**
 * A row of the projects list; type holds 1 for video and 2 for 3D content.
 */
public class Project {
    private int id;
    private String txt;
    private String cover;
    private Set<Integer> type;

    public int getId() {
        return id;
    }

    public String getTxt() {
        return txt;
    }

    public String getCover() {
        return cover;
    }

    public Set<Integer> getType() {
        return type;
    }
}
