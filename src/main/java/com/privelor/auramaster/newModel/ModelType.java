/*
 * Holds a brand id, a type id and a model name, set once by the constructor and then only read,
 * since the class has no setters.
 */
package com.privelor.auramaster.newModel;

public class ModelType {

    private String BrandID;
    private String TypeID;


    private String ModelName;

    public ModelType( String brandid, String typeid, String modelname){
        BrandID = brandid;
        TypeID = typeid;
        ModelName = modelname;

    }

    public String getBrandID(){

        return BrandID;
    }

    public String getTypeID(){

        return TypeID;
    }

    public String getModelName(){

        return ModelName;
    }
}
