/*
 * Plain holder for a remote index, a category ID and a key, with no key ID field.
 */
package com.privelor.auramaster.resource.viewModel.Irmodel;

public class TestCommandModel {
    private int remote_index;
    private int category_id;
    private String key;

    /**
     * Takes remote_index before category_id, the opposite of CommandModel; both are ints, so
     * swapped arguments compile silently.
     */
    public TestCommandModel(int remote_index, int category_id, String key) {
        this.remote_index = remote_index;
        this.category_id = category_id;
        this.key = key;
    }

    public int getRemote_index() {
        return remote_index;
    }

    public void setRemote_index(int remote_index) {
        this.remote_index = remote_index;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
