/*
 * One list row: a title plus either an index for a text row (type 100) or an activity class to
 * open for a button row (type 102), with an optional description.
 */
package com.melvitor.androidcustomcamera.base.beans;

public class ItemBean {

    int viewType;
    String description;
    int index;
    private String title;
    private Class<?> targetClass;

    /**
     * Text-row constructor; targetClass and description stay null.
     */
    public ItemBean(String title, int index) {
        this.title = title;
        this.index = index;
        viewType = 100;
    }

    public ItemBean(String title, Class<?> targetClass) {
        this.title = title;
        this.targetClass = targetClass;
        // Button rows get index -1 instead of a position.
        this.index = -1;
        viewType = 102;
    }

    /**
     * Changing the type after construction changes which holder ItemAdapter creates for this item.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTargetClass(Class<?> targetClass) {
        this.targetClass = targetClass;
    }

    public int getViewType() {
        return viewType;
    }

    public String getTitle() {
        return title;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public String getDescription() {
        return description;
    }

    public int getIndex() {
        return index;
    }

}
