package com.eldero.health.utils;

/**
 * Address of the service that hands out the video player's STS credentials.
 */
public class MyVideoStsUtil {

    public static String getStsUrl(String t) {
        return "http://video-host.example/api/sts?t=" + t;
    }
}
