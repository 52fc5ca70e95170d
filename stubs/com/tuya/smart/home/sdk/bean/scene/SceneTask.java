// Stand-in for the Tuya Home SDK (com.tuya.smart.*): written from the app's calls only; backed by the local state in com.tuya.smart.standin.LocalCloud.
package com.tuya.smart.home.sdk.bean.scene;

/** Named by the app as a list element type only. */
public class SceneTask {
}
