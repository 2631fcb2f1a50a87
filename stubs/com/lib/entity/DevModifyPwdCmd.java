// Stand-in for the vendor SDK's entity: the "ModifyPassword" command (UserName, PassWord, NewPassWord) sent through getSendMsg().
package com.lib.entity;

public class DevModifyPwdCmd extends BaseConfig {

    public DevModifyPwdCmd(String name) {
        super(name);
    }

    public void setUserName(String userName) {
        cfg.put("UserName", userName);
    }

    public void setPassWord(String passWord) {
        cfg.put("PassWord", passWord);
    }

    public void setNewPassWord(String newPassWord) {
        cfg.put("NewPassWord", newPassWord);
    }
}
