package com.privelor.auramaster.newModel;

/**
 * The "properties" of an endpoint that carries a stream: its url and its SIP extension
 * (door bell, camera).
 */
public class PropertiesModel {

    private String url;
    private String extension;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
