/*
 * Registers the device for fights. It sends the device brand, model, SDK level, gcmToken, platform
 * name, default time zone id and root flag together with the chosen name. On success it stores the
 * returned user and its id in the fight data manager, then posts a sticky SuccessFightSignUp.
 */
package com.zalrotro.schoolboybattle.task;

import android.os.Build;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.zalrotro.schoolboybattle.utils.RootUtil;

import java.util.TimeZone;

public class FightSignUpTask extends BaseApiTask<SBUser> {
    private final String gcmToken;
    private final String name;

    /**
     * Takes the name first and gcmToken second, while fightSignUp receives gcmToken earlier in its
     * argument list and name last.
     */
    public FightSignUpTask(String name,String gcmToken) {
        this.name = name;
        this.gcmToken = gcmToken;
    }

    @Override
    protected SBBaseModel<SBUser> onApiRun() throws Exception {
        // SDK_INT is sent as a decimal string, so 23 becomes "23".
        return api.fightSignUp(Build.BRAND,Build.MODEL,"no_name", String.valueOf(Build.VERSION.SDK_INT),gcmToken,"android", TimeZone.getDefault().getID(), RootUtil.isDeviceRooted(),name);
    }

    public class SuccessFightSignUp {

    }

    @Override
    public void onSuccess(SBBaseModel<SBUser> res) {
        super.onSuccess(res);
        final SBUser user = res.getPayload();
        // The user and player id are stored before the event is posted, so subscribers that read
        // the fight data manager see the new values.
        app.getFightDataManager().setUser(user);
        String playerId = user.getId().getId();
        app.getFightDataManager().setPlayerId(playerId);
        eventBus.postSticky(new SuccessFightSignUp());
    }
}
