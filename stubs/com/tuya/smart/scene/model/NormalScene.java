// Stand-in for the Tuya Home SDK (com.tuya.smart.*): written from the app's calls only; backed by the local state in com.tuya.smart.standin.LocalCloud.
package com.tuya.smart.scene.model;

import com.tuya.smart.scene.model.action.SceneAction;
import com.tuya.smart.scene.model.condition.SceneCondition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A scene: what the app sets, kept as given by saveScene; getActions is read when it is run. */
public class NormalScene implements Serializable {
    private String id;
    private String name;
    private boolean enabled;
    private List<SceneAction> actions = new ArrayList<>();
    private List<SceneCondition> conditions = new ArrayList<>();
    private String coverIcon;
    private String displayColor;
    private String arrowIconUrl;
    private boolean fullData;
    private boolean newLocalScene;
    private boolean stickyOnTop;
    private int outOfWork;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<SceneAction> getActions() {
        return actions;
    }

    public void setActions(List<SceneAction> actions) {
        this.actions = actions;
    }

    public void setConditions(List<SceneCondition> conditions) {
        this.conditions = conditions;
    }

    public void setCoverIcon(String coverIcon) {
        this.coverIcon = coverIcon;
    }

    public void setDisplayColor(String displayColor) {
        this.displayColor = displayColor;
    }

    public void setArrowIconUrl(String arrowIconUrl) {
        this.arrowIconUrl = arrowIconUrl;
    }

    public void setFullData(boolean fullData) {
        this.fullData = fullData;
    }

    public void setNewLocalScene(boolean newLocalScene) {
        this.newLocalScene = newLocalScene;
    }

    public void setStickyOnTop(boolean stickyOnTop) {
        this.stickyOnTop = stickyOnTop;
    }

    public void setOutOfWork(int outOfWork) {
        this.outOfWork = outOfWork;
    }
}
