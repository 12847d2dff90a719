package com.vk.sdk.api;

import com.vk.sdk.api.photo.VKUploadImage;

/**
 * Stand-in for the VK SDK's API entry: builds the requests that the in-memory VK of VKRequest
 * answers.
 */
public class VKApi {

    public static Users users() {
        return new Users();
    }

    public static Wall wall() {
        return new Wall();
    }

    public static VKRequest uploadWallPhotoRequest(VKUploadImage image, long userId, int groupId) {
        return new VKRequest(VKRequest.UPLOAD_WALL_PHOTO, VKParameters.from("image", image));
    }

    public static class Users {
        public VKRequest get(VKParameters params) {
            return new VKRequest(VKRequest.USERS_GET, params);
        }
    }

    public static class Wall {
        public VKRequest post(VKParameters params) {
            return new VKRequest(VKRequest.WALL_POST, params);
        }
    }
}
