/*
 * Converts between JSON text and Java objects with Gson, in both directions, through two static
 * helpers.
 */
package com.norvatix.sys.utils;

import com.google.gson.Gson;

public class BaseParser {
    //json 解析器
    public static Object parse(String json_str, Class cls){
        Gson gson = new Gson();
        return gson.fromJson(json_str, cls);
    }
    //json解析器转换 JSON  从entity 对象
    public static String objectToJson(Object trackableObject) {
        Gson gson = new Gson();
        return gson.toJson(trackableObject);
    }
}
