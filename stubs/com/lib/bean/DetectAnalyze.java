// Stand-in for the vendor SDK's bean: one entry of the "Detect.Analyze" config list: the smart analysis module and its rules (fastjson, PascalCase keys).
package com.lib.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

import java.io.Serializable;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class DetectAnalyze implements Serializable {
    private int moduletype;
    private boolean enable;
    private Ruleconfig ruleconfig = new Ruleconfig();

    public int getModuletype() {
        return moduletype;
    }

    public void setModuletype(int moduletype) {
        this.moduletype = moduletype;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public Ruleconfig getRuleconfig() {
        return ruleconfig;
    }

    public void setRuleconfig(Ruleconfig ruleconfig) {
        this.ruleconfig = ruleconfig;
    }

    @JSONType(naming = PropertyNamingStrategy.PascalCase)
    public static class Ruleconfig implements Serializable {
        private Pearule pearule = new Pearule();
        private Oscrule oscrule = new Oscrule();
        private Avdrule avdrule = new Avdrule();

        public Pearule getPearule() {
            return pearule;
        }

        public void setPearule(Pearule pearule) {
            this.pearule = pearule;
        }

        public Oscrule getOscrule() {
            return oscrule;
        }

        public void setOscrule(Oscrule oscrule) {
            this.oscrule = oscrule;
        }

        public Avdrule getAvdrule() {
            return avdrule;
        }

        public void setAvdrule(Avdrule avdrule) {
            this.avdrule = avdrule;
        }
    }

    // Perimeter analysis: tripwire and area intrusion.
    @JSONType(naming = PropertyNamingStrategy.PascalCase)
    public static class Pearule implements Serializable {
        private int showtrace;
        private int showrule;
        private int showtrack;
        private int tripwireenable;
        private int perimeterenable;

        public int getShowtrace() {
            return showtrace;
        }

        public void setShowtrace(int showtrace) {
            this.showtrace = showtrace;
        }

        public int getShowrule() {
            return showrule;
        }

        public void setShowrule(int showrule) {
            this.showrule = showrule;
        }

        public int getShowtrack() {
            return showtrack;
        }

        public void setShowtrack(int showtrack) {
            this.showtrack = showtrack;
        }

        public int getTripwireenable() {
            return tripwireenable;
        }

        public void setTripwireenable(int tripwireenable) {
            this.tripwireenable = tripwireenable;
        }

        public int getPerimeterenable() {
            return perimeterenable;
        }

        public void setPerimeterenable(int perimeterenable) {
            this.perimeterenable = perimeterenable;
        }
    }

    // Object analysis: stolen and abandoned objects.
    @JSONType(naming = PropertyNamingStrategy.PascalCase)
    public static class Oscrule implements Serializable {
        private int showtrace;
        private int showrule;
        private int showtrack;
        private int stolenenable;
        private int abandumenable;

        public int getShowtrace() {
            return showtrace;
        }

        public void setShowtrace(int showtrace) {
            this.showtrace = showtrace;
        }

        public int getShowrule() {
            return showrule;
        }

        public void setShowrule(int showrule) {
            this.showrule = showrule;
        }

        public int getShowtrack() {
            return showtrack;
        }

        public void setShowtrack(int showtrack) {
            this.showtrack = showtrack;
        }

        public int getStolenenable() {
            return stolenenable;
        }

        public void setStolenenable(int stolenenable) {
            this.stolenenable = stolenenable;
        }

        public int getAbandumenable() {
            return abandumenable;
        }

        public void setAbandumenable(int abandumenable) {
            this.abandumenable = abandumenable;
        }
    }

    // Video quality: scene change, blur and signal loss.
    @JSONType(naming = PropertyNamingStrategy.PascalCase)
    public static class Avdrule implements Serializable {
        private int changeenable;
        private int clarityenable;
        private int nosignalenable;

        public int getChangeenable() {
            return changeenable;
        }

        public void setChangeenable(int changeenable) {
            this.changeenable = changeenable;
        }

        public int getClarityenable() {
            return clarityenable;
        }

        public void setClarityenable(int clarityenable) {
            this.clarityenable = clarityenable;
        }

        public int getNosignalenable() {
            return nosignalenable;
        }

        public void setNosignalenable(int nosignalenable) {
            this.nosignalenable = nosignalenable;
        }
    }
}
