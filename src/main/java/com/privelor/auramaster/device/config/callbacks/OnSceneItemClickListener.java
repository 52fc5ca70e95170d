/*
 * Callback for scene items: a tap passes the position and the NormalScene, and a long press passes
 * the position, scene id and scene name.
 */
package com.privelor.auramaster.device.config.callbacks;

import com.tuya.smart.scene.model.NormalScene;

public interface OnSceneItemClickListener {
    void onSceneClick(int position, NormalScene scene);
    void onSceneLongPress(int position, String id, String sceneName);
}
