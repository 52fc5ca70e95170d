/*
 * Response model for a remote's key data, annotated for both Jackson and Gson. Jackson skips
 * unknown properties because of the class-level annotation, and Gson maps each field through its
 * SerializedName.
 */
package com.privelor.auramaster.resource.viewModel.Irmodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyResult {

    @SerializedName("brand_id")
    @Expose
    private Integer brandId;
    @SerializedName("category_id")
    @Expose
    private Integer categoryId;
    /**
     * Boxed Boolean fields stay null when the JSON omits them, and unboxing such a null into a
     * boolean throws NullPointerException.
     */
    @SerializedName("duplicate_power")
    @Expose
    private Boolean duplicatePower;
    /**
     * Both lists start null and remain null unless the JSON supplies them, so callers must check
     * before iterating.
     */
    @SerializedName("key_list")
    @Expose
    private List<Key> keyList = null;
    @SerializedName("key_range")
    @Expose
    private List<KeyRange> keyRange = null;

    @SerializedName("remote_index")
    @Expose
    private Integer remoteIndex;
    @SerializedName("single_air")
    @Expose
    private Boolean singleAir;

    public Integer getBrandId() {
        return brandId;
    }

    public void setBrandId(Integer brandId) {
        this.brandId = brandId;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Boolean getDuplicatePower() {
        return duplicatePower;
    }

    public void setDuplicatePower(Boolean duplicatePower) {
        this.duplicatePower = duplicatePower;
    }

    public List<Key> getKeyList() {
        return keyList;
    }

    public List<KeyRange> getKeyRange() {
        return keyRange;
    }

    public void setKeyRange(List<KeyRange> keyRange) {
        this.keyRange = keyRange;
    }

    public void setKeyList(List<Key> keyList) {
        this.keyList = keyList;
    }

    public Integer getRemoteIndex() {
        return remoteIndex;
    }

    public void setRemoteIndex(Integer remoteIndex) {
        this.remoteIndex = remoteIndex;
    }

    public Boolean getSingleAir() {
        return singleAir;
    }

    public void setSingleAir(Boolean singleAir) {
        this.singleAir = singleAir;
    }
}
