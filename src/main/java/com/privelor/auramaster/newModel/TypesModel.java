package com.privelor.auramaster.newModel;

/**
 * A type of action that an automation can take, shown by its name.
 */
public class TypesModel {
    private final String name;

    public TypesModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
