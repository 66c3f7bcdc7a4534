// Stand-in for the VK SDK's VKError (a sign-in and share service, not served).
package com.vk.sdk.api;

public class VKError {
}
