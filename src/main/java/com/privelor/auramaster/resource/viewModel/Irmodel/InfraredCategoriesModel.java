package com.privelor.auramaster.resource.viewModel.Irmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A category of IR appliance (TV, set-top box, AC, ...) or, in the brand list, a brand of one:
 * ids and names as text.
 */
public class InfraredCategoriesModel {
    @SerializedName("category_id")
    @Expose
    private String category_id;
    @SerializedName("category_name")
    @Expose
    private String category_name;
    @SerializedName("brand_id")
    @Expose
    private String brand_id;
    @SerializedName("brand_name")
    @Expose
    private String brand_name;

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }
}
