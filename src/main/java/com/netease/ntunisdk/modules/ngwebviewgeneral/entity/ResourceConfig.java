/*
 * A plain mutable holder that pairs a request URL with a file path, with getters, setters and a
 * debug string. Both fields start null and nothing checks their values.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.entity;

public class ResourceConfig {
    /**
     * Package-private, so classes in this package can also set the fields without the setters.
     */
    String requestUrl;
    String filePath;

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return "ResourceConfig{" +
                "requestUrl='" + requestUrl + '\'' +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
