/*
 * Stand-in for the VK ID SDK's sign-in failure (com.vk.id, not served by any registry here).
 */
package com.vk.id;

public class VKIDAuthFail {
    private final String description;

    public VKIDAuthFail(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
