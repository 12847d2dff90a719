/*
 * Settings dialog for the fight screens: a sound toggle stored through the activity's fight data
 * manager, a VK login or logout entry, and entries that open the rating flow or external pages in
 * a browser. It must be hosted by a BaseFightActivity, whose fightDM and rating handler it uses.
 */
package com.zalrotro.schoolboybattle.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.App;
import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.ui.helper.FightDataManager;
import com.zalrotro.schoolboybattle.ui.helper.SoundClickListener;
import com.zalrotro.schoolboybattle.ui.helper.VkHelper;
import com.vk.sdk.VKSdk;

public class SettingDialog extends NoTitlteDialog {

    public static final String SETTING_DIALOG = "SettingDialog";

    public static void show(final BaseFightActivity activity) {
        SettingDialog settingDialog = new SettingDialog();
        SettingDialog.show(activity.getFragmentManager(), settingDialog, SETTING_DIALOG);
    }

    @Override
    public int layoutId() {
        return R.layout.dialog_setting;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        bindCloseDialog(v);
        final BaseFightActivity activity = (BaseFightActivity) getActivity();
        final FightDataManager dataManager = activity.fightDM;
        View sound = v.findViewById(R.id.setting_sound);
        // The view's selected state mirrors the stored sound flag. Each tap flips the flag,
        // updates the view and stores the new value.
        sound.setSelected(dataManager.isSound());
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean enabled = !dataManager.isSound();
                view.setSelected(enabled);
                dataManager.enableSound(enabled);
            }
        });

        TextView vkLogin = (TextView) v.findViewById(R.id.setting_vk_login);
        // The label reflects the VK SDK login state when the dialog opens. A tap logs out or
        // starts login from the activity, then closes the dialog.
        if (VKSdk.isLoggedIn()) {
            vkLogin.setText(R.string.vk_exit);
        } else {
            vkLogin.setText(R.string.dialog_setting_enter_vk);
        }
        vkLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VKSdk.isLoggedIn()) {
                    VKSdk.logout();
                } else {
                    VkHelper.login(activity);
                }
                dismissAllowingStateLoss();
            }
        });
        // The group and rating entries close the dialog before leaving it. The help, news and apps
        // entries keep it open and are wrapped in the sound click listener.
        v.findViewById(R.id.setting_vk_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                openLink("https://vk.com/example_group");
            }
        });
        v.findViewById(R.id.setting_rating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                activity.clickGoogleRating();
            }
        });
        v.findViewById(R.id.setting_help).setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink("http://game.example/help");
            }
        }));
        v.findViewById(R.id.setting_news).setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink("http://game.example/news");
            }
        }));
        v.findViewById(R.id.setting_our_apps).setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the device id from the API interceptor into the query of the apps page.
                String link = String.format("https://game.example/our_apps?platform=android&device_id=%s", App.getInstance().getApiInterceptor().getDeviceId());
                openLink(link);
            }
        }));
    }

    /**
     * Opens the address with ACTION_VIEW; startActivity throws ActivityNotFoundException when
     * nothing on the device can handle it.
     */
    private void openLink(String link) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(browserIntent);
    }
}
