// Stand-in for the VK SDK's VKScope (a sign-in and share service, not served): permission names.
package com.vk.sdk;

public class VKScope {
    public static final String WALL = "wall";
    public static final String PHOTOS = "photos";
    public static final String NOHTTPS = "nohttps";
}
