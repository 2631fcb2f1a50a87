// Stand-in for ActiveAndroid's From clause: WHERE (bound parameters), ORDER BY, run as SELECT (into Models) or DELETE.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class From {

    private final Class<? extends Model> table;
    private final boolean delete;
    private String where;
    private final List<String> arguments = new ArrayList<>();
    private String orderBy;

    From(Class<? extends Model> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        where = where == null ? clause : "(" + where + ") AND (" + clause + ")";
        for (Object arg : args) {
            arguments.add(arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg));
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        TableInfo info = Cache.getTableInfo(table);
        String[] args = arguments.toArray(new String[0]);
        if (delete) {
            Cache.openDatabase().delete(info.getTableName(), where, args);
            return null;
        }
        return (List<T>) query(info, args, null);
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        TableInfo info = Cache.getTableInfo(table);
        List<Model> rows = query(info, arguments.toArray(new String[0]), "1");
        return rows.isEmpty() ? null : (T) rows.get(0);
    }

    private List<Model> query(TableInfo info, String[] args, String limit) {
        List<Model> rows = new ArrayList<>();
        try (Cursor cursor = Cache.openDatabase().query(info.getTableName(), null, where, args, null, null, orderBy, limit)) {
            Constructor<? extends Model> constructor = table.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                // A new object is made for each row, where ActiveAndroid reuses the object it has
                // already loaded for that Id.
                Model row = constructor.newInstance();
                row.loadFromCursor(cursor);
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
