/*
 * Wraps the VK SDK for signing in, sending the VK profile to the game backend and posting a selfie
 * to the user's wall. init must run first, and the hosting activity must forward its
 * onActivityResult here so the SDK can finish a login that login or make started. On a successful
 * login the VK user id is saved, the profile is sent to the backend through updateProfile, and the
 * pending action in the static task field is run. The selfie flow uploads the saved selfie as a
 * wall photo, posts it through postWall with the sharing text and link, and then starts a share
 * task with the new post id.
 */
package com.zalrotro.schoolboybattle.ui.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrotro.schoolboybattle.App;
import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBPostData;
import com.zalrotro.schoolboybattle.task.FightShareTask;
import com.zalrotro.schoolboybattle.task.TaskManager;
import com.zalrotro.schoolboybattle.ui.BaseFightActivity;
import com.zalrotro.schoolboybattle.ui.HeroFightActivity;
import com.zalrotro.schoolboybattle.utils.UiUtils;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKWallPostResult;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public class VkHelper {
    /**
     * Name of the selfie file in the app's private file storage, read by postSelfie through
     * openFileInput.
     */
    public static final String SELFIE = "selfi.jpg";
    /**
     * Key under which the selfie share task is started in TaskManager.
     */
    public static final String SELFIE_TASK = "SELFIE_TASK";

    /**
     * Pending action to run after a successful login. make sets it and login clears it; it is
     * static and shared, so the most recent make call decides what runs.
     */
    private static Callable task;

    /**
     * Token tracker whose change callback is empty, so token changes have no effect here; init
     * starts it.
     */
    private static VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, final VKAccessToken newToken) {}
    };

    /**
     * Must be called before the other methods, because they all rely on an initialized VKSdk;
     * tracking starts before the SDK is initialized.
     */
    public static void init(Context c) {
        vkAccessTokenTracker.startTracking();
        VKSdk.initialize(c);
    }

    /**
     * Hands the activity result to the SDK, which calls back with the new token on login success
     * or with a VKError on failure or cancel.
     */
    public static void onActivityResult(final BaseFightActivity c, int requestCode, int resultCode, Intent data) {
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override public void onResult(VKAccessToken res) {
                // A missing or non-numeric userId is swallowed so that the toast, profile sync and
                // pending task still run; for example "12345" is stored as 12345.
                try {
                    if (!TextUtils.isEmpty(res.userId)) { c.fightDM.setVkId(Integer.parseInt(res.userId)); } }
                catch (Exception ignored) {}
                try {
                    Toast.makeText(App.getInstance(), R.string.success_vk_enter, Toast.LENGTH_SHORT).show();
                    // updateProfile returns at once and syncs in the background, so the pending
                    // task runs without waiting for the backend call.
                    VkHelper.updateProfile(c, res);
                    if (task != null) task.call(); }
                catch (Exception e) { UiUtils.showException(c, e); } }

            @Override
            public void onError(VKError error) {
                UiUtils.showVkError(c, error);
            }
        });
    }

    /**
     * Fetches the signed-in user's profile fields, then sends them with the token's email and
     * access token to the game backend's vkAuth; failures of the VK request are shown as VK
     * errors.
     */
    private static void updateProfile(final BaseFightActivity activity, final VKAccessToken vkAccessToken) {
        final VKRequest request = VKApi.users().get(VKParameters.from(
            VKApiConst.FIELDS, "id,first_name,last_name, photo_50,photo_100, photo_200, sex"));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(final VKResponse response) {
                // The backend call runs on a new thread, not on the thread that delivers the
                // listener callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only the first entry of the returned user list is used.
                            final VKApiUserFull vkApiUserFull = ((VKList<VKApiUserFull>)response.parsedModel).get(0);
                            // Maps VK's numeric sex: 0 gives "empty", 1 gives "female", and any
                            // other value, such as 2, gives "male".
                            String sex = vkApiUserFull.sex == 0 ? "empty" :
                                (vkApiUserFull.sex == 1 ? "female" : "male");
                            // Missing photo URLs are replaced with placeholder strings, so the
                            // backend always receives three non-null photo values.
                            if (vkApiUserFull.photo_50 == null) vkApiUserFull.photo_50 = "no_photo_50";
                            if (vkApiUserFull.photo_100 == null) vkApiUserFull.photo_100 = "no_photo_100";
                            if (vkApiUserFull.photo_200 == null) vkApiUserFull.photo_200 = "no_photo_200";
                            App.getInstance().getApi().vkAuth(
                                vkApiUserFull.id, vkAccessToken.email, vkAccessToken.accessToken,
                                vkApiUserFull.first_name, vkApiUserFull.last_name, sex,
                                vkApiUserFull.photo_50, vkApiUserFull.photo_100, vkApiUserFull.photo_200); }
                        catch (Exception e) { UiUtils.showException(activity, e); } } }).start(); }

            @Override
            public void onError(VKError error) { super.onError(error);
                UiUtils.showVkError(activity, error); } });
    }

    /**
     * Plain login with no follow-up: the pending task is cleared so a successful login runs
     * nothing extra.
     */
    public static void login(BaseFightActivity activity) {
        task = null;
        loginInternal(activity);
    }

    private static void loginInternal(BaseFightActivity activity) {
        // Requests email, wall posting, photo access and the offline scope, which gives a token
        // that doesn't expire.
        VKSdk.login(activity, VKScope.EMAIL, VKScope.WALL, VKScope.PHOTOS, VKScope.OFFLINE);
    }

    /**
     * Runs callable now if a VK session exists, or else starts login and leaves callable stored so
     * onActivityResult runs it after success.
     */
    public static void make(BaseFightActivity activity, Callable callable) {
        task = callable;
        // Restores any saved session, so isLoggedIn reflects a token stored from an earlier run.
        VKSdk.wakeUpSession(activity);
        if (VKSdk.isLoggedIn()) {
            try { callable.call(); }
            catch (Exception e) { UiUtils.showException(activity, e); } }
        else loginInternal(activity);
    }

    /**
     * Throws FileNotFoundException if no selfie file has been saved yet.
     */
    public static void postSelfie(final BaseFightActivity activity) throws FileNotFoundException {
        FileInputStream inputStream = activity.openFileInput(VkHelper.SELFIE);
        Bitmap photo = BitmapFactory.decodeStream(inputStream);
        // The stream is only needed for decoding, so a failure to close it is ignored.
        try { inputStream.close(); } catch (IOException e) { }
        // Uploads the decoded bitmap as a JPEG at quality 0.9.
        VKRequest request = VKApi.uploadWallPhotoRequest(new VKUploadImage(photo, VKImageParameters.jpgImage(0.9f)), 0, 0);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override public void onComplete(VKResponse response) {
                super.onComplete(response);
                // The post text and link come from the user's sharing data; the uploaded photo
                // comes first in the attachments.
                SBPostData postData = App.getInstance().getFightDataManager().getUser().getSharing().getPostData();
                VKApiPhoto photoModel = ((VKPhotoArray) response.parsedModel).get(0);
                VKApiLink link = new VKApiLink(postData.getLink());
                VkHelper.postWall(new VKAttachments(photoModel, link), postData.getText(), activity, new SuccessPostListener() {
                    @Override public void onSuccess(VKWallPostResult result) {
                        FightDataManager fightDataManager = App.getInstance().getFightDataManager();
                        // After the wall post succeeds, starts the selfie share task with the post
                        // id, the hero's level and the stored VK id, then confirms with a toast.
                        TaskManager.instance.startTask(
                            FightShareTask.selfieTask(result.post_id,
                                fightDataManager.getUser().getHero().getFeatures().getLevel(),
                                fightDataManager.getVkId()), SELFIE_TASK);
                        Toast.makeText(activity, R.string.selfie_was_posted_to_wall, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // These overrides only call super and add no handling of their own.
            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                super.attemptFailed(request, attemptNumber, totalAttempts);
            }

            @Override
            public void onError(VKError error) {
                super.onError(error); UiUtils.showVkError(activity, error);
            }

            @Override
            public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
                super.onProgress(progressType, bytesLoaded, bytesTotal);
            }
        });
    }

    /**
     * Posts text with attachments to the wall. Setting the model class makes parsedModel a
     * VKWallPostResult, which onComplete casts and passes to the listener.
     */
    public static void postWall(VKAttachments attachments, String text, final BaseFightActivity activity, final SuccessPostListener listener) {
        VKRequest post = VKApi.wall().post(VKParameters.from(VKApiConst.ATTACHMENTS, attachments, VKApiConst.MESSAGE, text));
        post.setModelClass(VKWallPostResult.class);
        post.executeWithListener(new VKRequest.VKRequestListener() {
            @Override public void onComplete(VKResponse response) {
                VKWallPostResult result = (VKWallPostResult) response.parsedModel;
                listener.onSuccess(result); }

            @Override public void onError(VKError error) {
                // The sticky event stays with EventBus and is delivered even to a subscriber that
                // registers later, so the sharing spinner is hidden on error; the success path
                // does not post it.
                EventBus.getDefault().postSticky(new HeroFightActivity.HideVkSharingLoadingEvent());
                UiUtils.showVkError(activity, error); }
        });
    }

    /**
     * Callback that receives the result of a successful wall post.
     */
    public interface SuccessPostListener { void onSuccess(VKWallPostResult result); }
}
