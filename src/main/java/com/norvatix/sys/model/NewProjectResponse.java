/*
 * Wrapper whose data holds the project passed to projectChanged, possibly null.
 */
package com.norvatix.sys.model;

public class NewProjectResponse {
    private NewProject data;

    public NewProject getData() {
        return data;
    }
}
