package com.norvatix.sys.model;

import java.io.Serializable;

/**
 * One picture of a project and the video (type 1) or model (type 2) shown over it.
 */
public class ResourceEntity implements Serializable {
    private int pid;
    private String txt;
    private String img;
    private String video;
    private int type;

    public int getPid() {
        return pid;
    }

    public String getTxt() {
        return txt;
    }

    public String getImg() {
        return img;
    }

    public String getVideo() {
        return video;
    }

    public int getType() {
        return type;
    }
}
