// Stand-in for the VK SDK's VKUtil (a sign-in and share service, not served): the SHA-1 of each
// signing certificate of a package, in upper-case hex.
package com.vk.sdk.util;

import java.security.MessageDigest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VKUtil {
    public static String[] getCertificateFingerprint(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            String[] result = new String[info.signatures.length];
            for (int i = 0; i < result.length; i++) {
                byte[] digest = MessageDigest.getInstance("SHA-1").digest(info.signatures[i].toByteArray());
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) hex.append(String.format("%02X", b));
                result[i] = hex.toString();
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
