// Stand-in for the vendor SDK's entity: the "Camera.Param" config: picture flip and mirror (keys PictureFlip, PictureMirror).
package com.lib.entity;

public class ImageConfig extends BaseConfig {
    private String devSn;
    private int chn;

    public ImageConfig(String name) {
        super(name);
    }

    public ImageConfig(String name, String devSn, int chn) {
        super(name);
        this.devSn = devSn;
        this.chn = chn;
    }

    public int onParse(String json) {
        return parse(json, chn);
    }

    public int getPictureFlip() {
        return getInt("PictureFlip", 0);
    }

    public void setPictureFlip(int flip) {
        cfg.put("PictureFlip", flip);
    }

    public int getPicureMirror() {
        return getInt("PictureMirror", 0);
    }

    public void setPicureMirror(int mirror) {
        cfg.put("PictureMirror", mirror);
    }

    public String getDevSn() {
        return devSn;
    }

    public int getChn() {
        return chn;
    }
}
