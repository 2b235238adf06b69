/*
 * Callback that ProjectManager runs on each registered listener when any request fails.
 */
package com.norvatix.sys.model;

public interface ErrorListener {
    void ErrorTips();
}
