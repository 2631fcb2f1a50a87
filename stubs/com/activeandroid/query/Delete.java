// Stand-in for the ActiveAndroid ORM's Delete query: new Delete().from(Model class) starts a DELETE.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
