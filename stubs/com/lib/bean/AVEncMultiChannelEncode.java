// Stand-in for the vendor SDK's bean: the "AVEnc.MultiChannelEncode" config (fastjson; the video settings are under key Video).
package com.lib.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

public class AVEncMultiChannelEncode {
    private Video vidoe = new Video();

    @JSONField(name = "Video")
    public Video getVidoe() {
        return vidoe;
    }

    @JSONField(name = "Video")
    public void setVidoe(Video vidoe) {
        this.vidoe = vidoe;
    }

    @JSONType(naming = PropertyNamingStrategy.PascalCase)
    public static class Video {
        private String resolution;
        private String compression;
        private int quality;
        private int gOP;
        private int fPS;
        private int bitRate;

        public String getResolution() {
            return resolution;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }

        public String getCompression() {
            return compression;
        }

        public void setCompression(String compression) {
            this.compression = compression;
        }

        public int getQuality() {
            return quality;
        }

        public void setQuality(int quality) {
            this.quality = quality;
        }

        public int getGOP() {
            return gOP;
        }

        public void setGOP(int gOP) {
            this.gOP = gOP;
        }

        public int getFPS() {
            return fPS;
        }

        public void setFPS(int fPS) {
            this.fPS = fPS;
        }

        public int getBitRate() {
            return bitRate;
        }

        public void setBitRate(int bitRate) {
            this.bitRate = bitRate;
        }
    }
}
