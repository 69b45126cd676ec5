/*
 * Holds eight values describing one application entry, six strings and two ints, with plain
 * getters and setters and a toString that prints every field. It implements Serializable, so
 * instances can be written with Java serialization, and none of its fields is transient.
 */
package com.tortebex.easylink.model;

import java.io.Serializable;

public class AppSelectRequest implements Serializable {

    /**
     * Strings start as empty text rather than null, so getters return "" until a setter runs; the
     * setters accept null and store it unchanged.
     */
    private String appPreName = "";
    private String appLabel = "";
    private String issDiscrData = "";
    private String aid = "";
    /**
     * aidLen is not derived from aid or checked against it; both ints default to 0 until set.
     */
    private int aidLen;
    private int priority;
    private String appName = "";
    private String SWAB = "";

    public String getAid() {
        return aid;
    }

    public int getAidLen() {
        return aidLen;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getAppName() {
        return appName;
    }

    public String getSWAB() {
        return SWAB;
    }

    public String getAppPreName() {
        return appPreName;
    }

    public String getIssDiscrData() {
        return issDiscrData;
    }

    public int getPriority() {
        return priority;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAidLen(int aidLen) {
        this.aidLen = aidLen;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSWAB(String SWAB) {
        this.SWAB = SWAB;
    }

    public void setAppPreName(String appPreName) {
        this.appPreName = appPreName;
    }

    public void setIssDiscrData(String issDiscrData) {
        this.issDiscrData = issDiscrData;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Every field except appLabel is wrapped in single quotes, so a fresh instance prints as
     * AppSelectRequest{appPreName='', appLabel=, issDiscrData='', ...}.
     */
    @Override
    public String toString() {
        return "AppSelectRequest{" +
                "appPreName='" + appPreName + '\'' +
                ", appLabel=" + appLabel +
                ", issDiscrData='" + issDiscrData + '\'' +
                ", aid='" + aid + '\'' +
                ", aidLen=" + aidLen +
                ", priority=" + priority +
                ", appName='" + appName + '\'' +
                ", SWAB='" + SWAB + '\'' +
                '}';
    }
}
