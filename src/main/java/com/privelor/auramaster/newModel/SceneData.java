/*
 * Holds a name, an image id and two texts for one scene entry. imageId, text1 and text2 are public
 * and can be reassigned directly, while name is set only through the constructor.
 */
package com.privelor.auramaster.newModel;

public class SceneData {
    public int imageId;
    public String text1;
    public String text2;
    private String name;

    public SceneData(String name, int imageId, String text1, String text2) {
        this.imageId = imageId;
        this.text1 = text1;
        this.text2 = text2;
        this.name = name;
    }

    public int getImageId() {
        return imageId;
    }

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }

    public String getName() {
        return name;
    }
}
