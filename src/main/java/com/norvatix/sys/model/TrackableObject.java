package com.norvatix.sys.model;

/**
 * What Unity is told of a trackable: preview URL, type (video/model), state
 * (downloading/exist/notexist) and path.
 */
public class TrackableObject {
    private String preview;
    private String type;
    private String state;
    private String path;

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
