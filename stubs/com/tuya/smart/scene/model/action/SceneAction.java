// Stand-in for the Tuya Home SDK (com.tuya.smart.*): written from the app's calls only; backed by the local state in com.tuya.smart.standin.LocalCloud.
package com.tuya.smart.scene.model.action;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One action of a scene. The executor "dpIssue" sets the data points in executorProperty (dp id to value) on the
 * device entityId when the scene runs.
 */
public class SceneAction implements Serializable {
    private String actionExecutor;
    private String entityId;
    private String entityName;
    private String devIcon;
    private boolean devOnline;
    private HashMap<String, Object> executorProperty;
    private long i18nTime;

    public String getActionExecutor() {
        return actionExecutor;
    }

    public void setActionExecutor(String actionExecutor) {
        this.actionExecutor = actionExecutor;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setDevIcon(String devIcon) {
        this.devIcon = devIcon;
    }

    public void setDevOnline(boolean devOnline) {
        this.devOnline = devOnline;
    }

    public HashMap<String, Object> getExecutorProperty() {
        return executorProperty;
    }

    public void setExecutorProperty(HashMap<String, Object> executorProperty) {
        this.executorProperty = executorProperty;
    }

    public void setI18nTime(long i18nTime) {
        this.i18nTime = i18nTime;
    }
}
