// Stand-in for the VK SDK's VKImageParameters (a sign-in and share service, not served): the
// upload format of an attached picture, which the stand-in does not upload.
package com.vk.sdk.api.photo;

public class VKImageParameters {
    public static VKImageParameters pngImage() {
        return new VKImageParameters();
    }
}
