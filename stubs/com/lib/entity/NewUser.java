// Stand-in for the vendor SDK's entity: a saved login: user name and encrypted password (ActiveAndroid model).
package com.lib.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "NewUsers")
public class NewUser extends Model {
    @Column(name = "name")
    public String name;

    @Column(name = "password")
    public String password;

    // Rows loaded from the table are made through this one.
    private NewUser() {
    }

    public NewUser(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public static NewUser findByUserName(String name) {
        return new Select().from(NewUser.class).where("name = ?", name).executeSingle();
    }
}
