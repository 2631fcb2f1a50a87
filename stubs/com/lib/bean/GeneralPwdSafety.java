// Stand-in for the vendor SDK's bean: the "General.PwdSafety" config sent to a device (fastjson, PascalCase keys).
package com.lib.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.List;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class GeneralPwdSafety {
    private List<PwdReset> pwdReset;
    private int verifyCodeRestorePwdType;
    private String securityEmail;
    private String securityPhone;

    public List<PwdReset> getPwdReset() {
        return pwdReset;
    }

    public void setPwdReset(List<PwdReset> pwdReset) {
        this.pwdReset = pwdReset;
    }

    public int getVerifyCodeRestorePwdType() {
        return verifyCodeRestorePwdType;
    }

    public void setVerifyCodeRestorePwdType(int verifyCodeRestorePwdType) {
        this.verifyCodeRestorePwdType = verifyCodeRestorePwdType;
    }

    public String getSecurityEmail() {
        return securityEmail;
    }

    public void setSecurityEmail(String securityEmail) {
        this.securityEmail = securityEmail;
    }

    public String getSecurityPhone() {
        return securityPhone;
    }

    public void setSecurityPhone(String securityPhone) {
        this.securityPhone = securityPhone;
    }
}
