package com.sharjie.whatsinput.beans;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills a message bean from a JSON object: each public field takes the value of the key with its
 * name (String, int, long, boolean or double); absent keys leave the field's default.
 */
public class Jsoner {
    private static final Jsoner instance = new Jsoner();

    public static Jsoner getInstance() {
        return instance;
    }

    public <T> T fromJson(String json, Class<T> type) throws JSONException, ReflectiveOperationException {
        JSONObject object = new JSONObject(json);
        T bean = type.getDeclaredConstructor().newInstance();
        for (Field field : type.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || !object.has(field.getName())) {
                continue;
            }
            String name = field.getName();
            Class<?> t = field.getType();
            if (t == String.class) {
                field.set(bean, object.getString(name));
            } else if (t == int.class) {
                field.setInt(bean, object.getInt(name));
            } else if (t == long.class) {
                field.setLong(bean, object.getLong(name));
            } else if (t == boolean.class) {
                field.setBoolean(bean, object.getBoolean(name));
            } else if (t == double.class) {
                field.setDouble(bean, object.getDouble(name));
            }
        }
        return bean;
    }
}
