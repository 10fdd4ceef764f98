package com.eldero.health.beans;

/**
 * URLs of the back end's files and web pages.
 */
public class HttpUrl {
    public static final String HOST = "http://health.example";

    /** A stored file name becomes its URL; a full URL stays as it is. */
    public static String photo(String path) {
        if (path.startsWith("http")) {
            return path;
        }
        return HOST + "/upload/" + path;
    }

    public static String getExamH5(String id, String key) {
        return HOST + "/h5/exam?id=" + id + "&key=" + key;
    }

    /** The paper with its answers shown. */
    public static String getExamH52(String id, String key) {
        return getExamH5(id, key) + "&review=1";
    }

    public static String getExamDetail(String id) {
        return HOST + "/h5/detail?id=" + id;
    }
}
