/*
 * Persists one download as a row of the xUtils table FileDownLoad, with every field stored in a
 * column of the same name. The id is generated by the database on insert and has no setter, so
 * only records read back from the database carry a usable id. The class is Serializable so a
 * record can travel in an Intent extra, as DetailActivity reads one under "filedown".
 */
package com.norvatix.sys.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * One download record; states are the DBConfig constants.
 */
@Table(name = "FileDownLoad")
public class FileDownLoad implements Serializable {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "name")
    private String name;
    /**
     * Compared with the last path segment of a resource's img to find which grid cell a finished
     * download belongs to.
     */
    @Column(name = "tracblename")
    private String tracblename;
    @Column(name = "picUrl")
    private String picUrl;
    @Column(name = "url")
    private String url;
    /**
     * FileUtil deletes this file and, when the path contains ".zip", also the folder named by the
     * path without its last four characters.
     */
    @Column(name = "savePath")
    private String savePath;
    @Column(name = "state")
    private int state;
    @Column(name = "pid")
    private int pid;
    @Column(name = "sizeDown")
    private long sizeDown;
    @Column(name = "sizeTotal")
    private long sizeTotal;
    @Column(name = "speed")
    private String speed;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTracblename() {
        return tracblename;
    }

    public void setTracblename(String tracblename) {
        this.tracblename = tracblename;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public long getSizeDown() {
        return sizeDown;
    }

    public void setSizeDown(long sizeDown) {
        this.sizeDown = sizeDown;
    }

    public long getSizeTotal() {
        return sizeTotal;
    }

    public void setSizeTotal(long sizeTotal) {
        this.sizeTotal = sizeTotal;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
