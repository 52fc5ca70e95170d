// Stand-in for the Tuya Home SDK (com.tuya.smart.*): written from the app's calls only; backed by the local state in com.tuya.smart.standin.LocalCloud.
package com.tuya.smart.scene.model.condition;

import java.io.Serializable;
import java.util.List;

/** One condition of a scene, kept as the app sets it. */
public class SceneCondition implements Serializable {
    private String entityId;
    private String entitySubIds;
    private int entityType;
    private List<Object> expr;
    private String iconUrl;
    private String defaultIconUrl;

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setEntitySubIds(String entitySubIds) {
        this.entitySubIds = entitySubIds;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    public void setExpr(List<Object> expr) {
        this.expr = expr;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setDefaultIconUrl(String defaultIconUrl) {
        this.defaultIconUrl = defaultIconUrl;
    }
}
