// Stand-in for the vendor SDK's bean: the "GetSafetyAbility" reply of a device (fastjson; keys Question, VerifyQRCode).
package com.lib.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class GetSafetyAbility {
    private int question;
    private int verifyQRCode;

    public int getQuestion() {
        return question;
    }

    public void setQuestion(int question) {
        this.question = question;
    }

    public int getVerifyQRCode() {
        return verifyQRCode;
    }

    public void setVerifyQRCode(int verifyQRCode) {
        this.verifyQRCode = verifyQRCode;
    }
}
