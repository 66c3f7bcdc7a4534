// Stand-in for the VK SDK's VKSdk (a sign-in and share service, not served): sign-in succeeds at
// once and hands the listener a new token; the session lives as long as the app's process.
package com.vk.sdk;

public class VKSdk {
    private static VKSdkListener listener;
    private static VKAccessToken token;

    public static void initialize(VKSdkListener sdkListener, String appId) {
        listener = sdkListener;
        token = null;
    }

    /**
     * Scope is ignored; no sign-in screen opens.
     */
    public static void authorize(String... scope) {
        token = new VKAccessToken();
        listener.onReceiveNewToken(token);
    }

    public static boolean wakeUpSession() {
        return token != null;
    }
}
