// Stand-in for the Tuya Home SDK (com.tuya.smart.*): written from the app's calls only; backed by the local state in com.tuya.smart.standin.LocalCloud.
package com.tuya.smart.scene.model.condition;

import java.io.Serializable;
import java.util.List;

/**
 * A data point of a device that a scene condition can watch: entityId is the device, entitySubId the dp id,
 * entityType 1 (device status). operators is a JSON array text, e.g. ["<","==",">"]; valueRangeJson lists
 * [value, label] pairs.
 */
public class ConditionItemDetail implements Serializable {
    private final String id;
    private final String entityId;
    private final String entityName;
    private final String entitySubId;
    private final int entityType;
    private final String operators;
    private final String valueRangeDisplay;
    private final List<List<Object>> valueRangeJson;
    private final DpProperty property;

    public ConditionItemDetail(String id, String entityId, String entityName, String entitySubId, int entityType,
                               String operators, String valueRangeDisplay, List<List<Object>> valueRangeJson,
                               DpProperty property) {
        this.id = id;
        this.entityId = entityId;
        this.entityName = entityName;
        this.entitySubId = entitySubId;
        this.entityType = entityType;
        this.operators = operators;
        this.valueRangeDisplay = valueRangeDisplay;
        this.valueRangeJson = valueRangeJson;
        this.property = property;
    }

    public String getId() {
        return id;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getEntitySubId() {
        return entitySubId;
    }

    public int getEntityType() {
        return entityType;
    }

    public String getOperators() {
        return operators;
    }

    public String getValueRangeDisplay() {
        return valueRangeDisplay;
    }

    public List<List<Object>> getValueRangeJson() {
        return valueRangeJson;
    }

    public DpProperty getProperty() {
        return property;
    }

    /** The data point: its id, name and range. */
    public static class DpProperty implements Serializable {
        private final String id;
        private final String name;
        private final Range property;

        public DpProperty(String id, String name, Range property) {
            this.id = id;
            this.name = name;
            this.property = property;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Range getProperty() {
            return property;
        }
    }

    /** The range of a data point: type "bool", "value" (min, max) or "enum" (range). */
    public static class Range implements Serializable {
        private final String type;
        private final int min;
        private final int max;
        private final List<String> range;

        public Range(String type, int min, int max, List<String> range) {
            this.type = type;
            this.min = min;
            this.max = max;
            this.range = range;
        }

        public String getType() {
            return type;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }

        public List<String> getRange() {
            return range;
        }
    }
}
