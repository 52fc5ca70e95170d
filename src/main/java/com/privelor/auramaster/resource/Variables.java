/*
 * Gathers shared string keys and values for rule and scene data: the action key, five trigger
 * kinds, condition and value-type names, scene fields and three rule actions.
 */
package com.privelor.auramaster.resource;

public final class Variables {

    public static final String action = "action";

    public static final String device_status = "DEVICE_STATUS";
    public static final String location_change = "LOCATION_CHANGE";
    public static final String weather_change = "WEATHER_CHANGE";
    public static final String schedule = "SCHEDULE";
    public static final String tap_to_run = "TAP_TO_RUN";


    public static final String condition = "condition";
    public static final String value_type = "value";
    public static final String type = "type";
    public static final String bool_type = "bool";
    /**
     * Capitalised unlike the other type names; comparisons with equals are case-sensitive, so
     * "integer" would not match.
     */
    public static final String integer_type = "Integer";
    public static final String enum_type = "enum";
    public static final String range_type = "range";


    public static final String additionType = "additionType";
    public static final String scene_name = "scene_name";
    public static final String scene_type = "scene_type";

    public static final String ruleEnable = "ruleEnable";
    public static final String ruleDisable = "ruleDisable";
    public static final String ruleTrigger = "ruleTrigger";

}
