// Stand-in for the vendor SDK's entity: an account of the old saved-login table (ActiveAndroid model), read to move it to NewUser.
package com.lib.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

@Table(name = "Users")
public class User extends Model {
    @Column(name = "name")
    public String name;

    @Column(name = "password")
    public String password;

    /** The saved user names that start with prefix, in name order. */
    public static List<String> allUsernames(String prefix) {
        List<User> users = new Select().from(User.class).where("name LIKE ?", prefix + "%").orderBy("name").execute();
        return names(users);
    }

    public static List<String> findAllUser() {
        List<User> users = new Select().from(User.class).orderBy("name").execute();
        return names(users);
    }

    public static User findByUserName(String name) {
        return new Select().from(User.class).where("name = ?", name).executeSingle();
    }

    private static List<String> names(List<User> users) {
        List<String> names = new ArrayList<>();
        for (User user : users) {
            names.add(user.name);
        }
        return names;
    }
}
