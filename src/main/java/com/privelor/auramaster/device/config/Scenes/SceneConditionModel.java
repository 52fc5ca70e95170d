/*
 * Holds one scene condition as plain data: the entity it watches (ids, name, type), an expression
 * list, device details for display (name, status, product id, icon URLs) and the value the user
 * selected. The constructor fills every field except conditionType and hashMap, which stay null
 * until their setters are called. Each field can also be replaced through its setter, and no value
 * is checked.
 */
package com.privelor.auramaster.device.config.Scenes;

import java.util.HashMap;
import java.util.List;

public class SceneConditionModel {
    private String entitySubId;
    private String entityId;
    private String conditionType;
    private String id;
    /**
     * Extra key-value data with no constructor parameter; it is kept by reference, so changes made
     * through getHashMap reach this model.
     */
    private HashMap<String,Object>hashMap;
    /**
     * Expression terms are held as untyped objects. The list is kept by reference, so later
     * changes to the caller's list also change this condition.
     */
    private List<Object> expression;
    private String entityName;
    private String defaultIconUrl;
    private String device_sts;
    private String productId;
    /**
     * entity_type has package access, so classes in this package can read or write it directly as
     * well as through the getter and setter.
     */
    int entity_type;
    private String device_name;
    private String iconUrl;
    private String value_selected;

    public HashMap<String, Object> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<String, Object> hashMap) {
        this.hashMap = hashMap;
    }

    public String getValue_selected() {
        return value_selected;
    }

    public void setValue_selected(String value_selected) {
        this.value_selected = value_selected;
    }

    /**
     * Parameter order differs from the field order: defaultIconUrl comes first, then id,
     * entitySubId, entity_type and entityId. Callers passing many Strings in a row must keep this
     * exact order, because swapping two of them still compiles.
     */
    public SceneConditionModel(String defaultIconUrl, String id,String entitySubId, int entity_type, String entityId, List<Object> expression, String entityName, String device_sts, String productId, String device_name, String iconUrl, String value_selected) {
        this.entitySubId = entitySubId;
        this.entityId = entityId;
        this.expression = expression;
        this.id = id;
        this.entityName = entityName;
        this.defaultIconUrl = defaultIconUrl;
        this.device_sts = device_sts;
        this.productId = productId;
        this.entity_type = entity_type;
        this.device_name = device_name;
        this.iconUrl = iconUrl;
        this.value_selected = value_selected;
    }

    public String getDefaultIconUrl() {
        return defaultIconUrl;
    }

    public void setDefaultIconUrl(String defaultIconUrl) {
        this.defaultIconUrl = defaultIconUrl;
    }

    public String getDevice_sts() {
        return device_sts;
    }

    public void setDevice_sts(String device_sts) {
        this.device_sts = device_sts;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getEntity_type() {
        return entity_type;
    }

    public void setEntity_type(int entity_type) {
        this.entity_type = entity_type;
    }

    public String getEntitySubId() {
        return entitySubId;
    }

    public void setEntitySubId(String entitySubId) {
        this.entitySubId = entitySubId;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getConditionType() {
        return conditionType;
    }

    public void setConditionType(String conditionType) {
        this.conditionType = conditionType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Object> getExpression() {
        return expression;
    }

    public void setExpression(List<Object> expression) {
        this.expression = expression;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

}
