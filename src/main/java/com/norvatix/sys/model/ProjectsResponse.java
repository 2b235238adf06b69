/*
 * Wrapper whose data holds one page of projects, possibly null or short.
 */
package com.norvatix.sys.model;

import java.util.ArrayList;

public class ProjectsResponse {
    private ArrayList<Project> data;

    public ArrayList<Project> getData() {
        return data;
    }
}
