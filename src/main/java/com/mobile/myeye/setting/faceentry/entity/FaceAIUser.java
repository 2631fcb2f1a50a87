/*
 * Holds one face entry from the FaceAIUserList reply; FaceEntryListActivity parses the reply into
 * a list of these through HandleConfigData. Each getter and setter carries a fastjson JSONField
 * name equal to the capitalized JSON key, so Age, FaceID, Name, PictureType, Sex and ViewType map
 * one to one. FaceID is the value the list screen uses to name cached images and to address
 * deletes.
 */
package com.mobile.myeye.setting.faceentry.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class FaceAIUser {
    private int Age;

    private int FaceID;

    private String Name;

    private String PictureType;

    private String Sex;

    private String ViewType;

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
