package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKWallPostResult;

/**
 * Stand-in for the VK SDK's request. It runs against a small in-memory VK: users.get answers the
 * signed-in user's profile, a wall photo upload one photo, a wall post a new post id (as a model
 * only once setModelClass asked for VKWallPostResult). The listener is called on the main thread.
 */
public class VKRequest {
    static final String USERS_GET = "users.get";
    static final String UPLOAD_WALL_PHOTO = "photos.saveWallPhoto";
    static final String WALL_POST = "wall.post";

    private static int lastPhotoId;
    private static int lastPostId;

    private final String method;
    private final VKParameters params;
    private Class<?> modelClass;

    VKRequest(String method, VKParameters params) {
        this.method = method;
        this.params = params;
    }

    public void setModelClass(Class<?> modelClass) {
        this.modelClass = modelClass;
    }

    public void executeWithListener(final VKRequestListener listener) {
        final VKAccessToken token = VKAccessToken.currentToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    listener.onError(new VKError("User authorization failed"));
                    return;
                }
                VKResponse response = new VKResponse();
                response.parsedModel = answer(Integer.parseInt(token.userId));
                listener.onComplete(response);
            }
        });
    }

    private Object answer(int userId) {
        // Parameters are never read, so asked fields, the message and attachments change nothing,
        // where the real VK API uses them.
        if (USERS_GET.equals(method)) {
            VKApiUserFull user = new VKApiUserFull();
            user.id = userId;
            // A fixed name and sex stand in for the account's own profile.
            user.first_name = "Vk";
            user.last_name = "User " + userId;
            user.sex = 2;
            VKList<VKApiUserFull> users = new VKList<>();
            users.add(user);
            return users;
        } else if (UPLOAD_WALL_PHOTO.equals(method)) {
            VKApiPhoto photo = new VKApiPhoto();
            // Ids count from 1 in each process and are not kept across restarts.
            photo.id = ++lastPhotoId;
            photo.owner_id = userId;
            VKPhotoArray photos = new VKPhotoArray();
            photos.add(photo);
            return photos;
        } else {
            VKWallPostResult result = new VKWallPostResult();
            result.post_id = ++lastPostId;
            return modelClass == VKWallPostResult.class ? result : null;
        }
    }

    /**
     * Every callback does nothing unless overridden.
     */
    public abstract static class VKRequestListener {

        public void onComplete(VKResponse response) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }

        public void onError(VKError error) {
        }

        public void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal) {
        }
    }

    public enum VKProgressType {
        Download,
        Upload
    }
}
