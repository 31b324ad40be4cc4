/*
 * Query whose width and height tell the backend the image size wanted for the avatar list.
 */
package com.dalrevex.sdk.http.request;

/**
 * Asks for the avatar choices at the given image size.
 */
public class GetAvatarList extends UnionReqBody {
    private int width;
    private int height;

    public GetAvatarList(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
