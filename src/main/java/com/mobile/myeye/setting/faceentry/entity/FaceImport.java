/*
 * Mirrors FaceAIUser with an extra Action field, giving a fastjson-mapped shape for one FaceImport
 * entry. Each getter and setter names its JSON key through JSONField, using the same capitalized
 * keys as the FaceAIUserList entries parsed into FaceAIUser. The Action and FaceID keys are the
 * ones FaceEntryListActivity writes by hand into the FaceImport object of its delete request.
 */
package com.mobile.myeye.setting.faceentry.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class FaceImport {
    /**
     * Action holds the operation for the entry; the delete request in FaceEntryListActivity sets
     * this key to del.
     */
    private String Action;

    private int Age;

    private int FaceID;

    private String Name;

    private String PictureType;

    private String Sex;

    private String ViewType;

    @JSONField(name = "Action")
    public String getAction() {
        return this.Action;
    }

    @JSONField(name = "Age")
    public int getAge() {
        return this.Age;
    }

    @JSONField(name = "FaceID")
    public int getFaceID() {
        return this.FaceID;
    }

    @JSONField(name = "Name")
    public String getName() {
        return this.Name;
    }

    @JSONField(name = "PictureType")
    public String getPictureType() {
        return this.PictureType;
    }

    @JSONField(name = "Sex")
    public String getSex() {
        return this.Sex;
    }

    @JSONField(name = "ViewType")
    public String getViewType() {
        return this.ViewType;
    }

    @JSONField(name = "Action")
    public void setAction(String paramString) {
        this.Action = paramString;
    }

    @JSONField(name = "Age")
    public void setAge(int paramInt) {
        this.Age = paramInt;
    }

    @JSONField(name = "FaceID")
    public void setFaceID(int paramInt) {
        this.FaceID = paramInt;
    }

    @JSONField(name = "Name")
    public void setName(String paramString) {
        this.Name = paramString;
    }

    @JSONField(name = "PictureType")
    public void setPictureType(String paramString) {
        this.PictureType = paramString;
    }

    @JSONField(name = "Sex")
    public void setSex(String paramString) {
        this.Sex = paramString;
    }

    @JSONField(name = "ViewType")
    public void setViewType(String paramString) {
        this.ViewType = paramString;
    }
}
