// Stand-in for ActiveAndroid's Model: a row of the subclass's table; save() inserts or updates by Id, delete() removes it.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

public abstract class Model {

    private Long id;

    public final Long getId() {
        return id;
    }

    public final Long save() {
        TableInfo info = Cache.getTableInfo(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : info.getFields()) {
                String column = info.getColumnName(field);
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer || value instanceof Long) {
                    values.put(column, ((Number) value).longValue());
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else {
                    // Only booleans, ints, longs and strings can be stored here; ActiveAndroid
                    // also stores types such as doubles, dates and Model references, where this
                    // stub throws.
                    throw new IllegalStateException("Unsupported column type of " + field);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (id == null) {
            id = Cache.openDatabase().insert(info.getTableName(), null, values);
        } else {
            Cache.openDatabase().update(info.getTableName(), values, "Id=?", new String[]{String.valueOf(id)});
        }
        return id;
    }

    public final void delete() {
        TableInfo info = Cache.getTableInfo(getClass());
        // Only the row is deleted; ActiveAndroid also drops the object from its cache of loaded
        // models.
        Cache.openDatabase().delete(info.getTableName(), "Id=?", new String[]{String.valueOf(id)});
    }

    public final void loadFromCursor(Cursor cursor) {
        TableInfo info = Cache.getTableInfo(getClass());
        id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        try {
            for (Field field : info.getFields()) {
                int index = cursor.getColumnIndex(info.getColumnName(field));
                if (index < 0) {
                    continue;
                }
                Class<?> t = field.getType();
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) {
                        field.set(this, null);
                    }
                } else if (t == String.class) {
                    field.set(this, cursor.getString(index));
                } else if (t == int.class || t == Integer.class) {
                    field.set(this, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(this, cursor.getLong(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(this, cursor.getInt(index) != 0);
                } else {
                    throw new IllegalStateException("Unsupported column type " + t + " of " + field);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
