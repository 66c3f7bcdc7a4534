// Stand-in for the VK SDK's VKAccessToken (a sign-in and share service, not served): a session.
package com.vk.sdk;

public class VKAccessToken {
}
