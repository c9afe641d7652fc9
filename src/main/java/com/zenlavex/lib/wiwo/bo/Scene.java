/*
 * Holds one row of the scene table as a serializable bean: its index, name and picture id, with
 * plain accessors and no toString.
 */
package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

/**
 * A scene of the scene table.
 */
public class Scene implements Serializable {

    /**
     * Must stay the same for serialized scenes to stay readable.
     */
    private static final long serialVersionUID = 5021389412653129851L;

    private int sceneIndex;
    private String sceneName;
    private int picId;

    public int getSceneIndex() {
        return sceneIndex;
    }

    public void setSceneIndex(int sceneIndex) {
        this.sceneIndex = sceneIndex;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public int getPicId() {
        return picId;
    }

    public void setPicId(int picId) {
        this.picId = picId;
    }

}
