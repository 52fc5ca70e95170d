/*
 * Plain holder for one infrared command: a category ID, a remote index, a key and an optional key
 * ID, with no JSON annotations.
 */
package com.privelor.auramaster.resource.viewModel.Irmodel;

public class CommandModel {
    private String key_id;
    private int categoryId;
    private int remoteIndex;
    private String key;

    /**
     * Arguments run categoryId then remoteIndex, the reverse of TestCommandModel's constructor;
     * both are ints, so a swap compiles without error.
     */
    public CommandModel(int categoryId, int remoteIndex, String key,String key_id) {
        this.categoryId = categoryId;
        this.remoteIndex = remoteIndex;
        this.key = key;
        this.key_id = key_id;
    }

    /**
     * Leaves key_id null until setKey_id is called.
     */
    public CommandModel(int categoryId, int remoteIndex, String key) {
        this.categoryId = categoryId;
        this.remoteIndex = remoteIndex;
        this.key = key;
    }

    public String getKey_id() {
        return key_id;
    }

    public void setKey_id(String key_id) {
        this.key_id = key_id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getRemoteIndex() {
        return remoteIndex;
    }

    public void setRemoteIndex(int remoteIndex) {
        this.remoteIndex = remoteIndex;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
