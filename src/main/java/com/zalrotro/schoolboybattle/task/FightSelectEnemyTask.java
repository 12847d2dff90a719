/*
 * Selects an enemy through the API and, before returning, downloads on the worker thread every
 * battle image for both heroes and for the enemy's army, using Picasso. When the work succeeds,
 * onSuccess posts the SBSelectEnemy payload as a sticky SelectEnemySuccessEvent. The preloading
 * happens inside onApiRun, so the task only completes after all images have been fetched.
 */
package com.zalrotro.schoolboybattle.task;

import android.content.Context;

import com.zalrotro.schoolboybattle.api.model.SBArmyItem;
import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBSelectEnemy;
import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FightSelectEnemyTask extends BaseApiTask<SBSelectEnemy> {
    private final boolean nextEnemy;
    private final Context context;

    /**
     * fromBattle is stored as nextEnemy. When it is true, onApiRun sends "battle" to
     * fightSelectEnemy; when it is false, it sends null.
     */
    public FightSelectEnemyTask(boolean fromBattle, Context context) {
        this.nextEnemy = fromBattle;
        // Keeps the application context, which Picasso.with uses for every image load.
        this.context = context.getApplicationContext();
    }

    @Override
    protected SBBaseModel<SBSelectEnemy> onApiRun() throws Exception {
        SBBaseModel<SBSelectEnemy> enemyResp = api.fightSelectEnemy(nextEnemy ? "battle" : null);
        // Images are preloaded only for an OK response; any other response is returned without
        // touching the payload.
        if (enemyResp.isOK()) {
            SBUser enemy = enemyResp.getPayload().getEnemy();
            ArrayList<String> imagesToLoad = new ArrayList<>();
            imagesToLoad.add(enemy.getHero().getPreviewBattle());
            // The player's own hero image comes from the user held by the fight data manager, so a
            // user must already be stored there before this task runs.
            imagesToLoad.add(app.getFightDataManager().getUser().getHero().getPreviewBattle());
            // Each army unit adds eight images. With three units plus the two hero images, the
            // list holds 2 + 3 × 8 = 26 URLs.
            for (SBArmyItem armyItem : enemy.getArmy()) {
                imagesToLoad.add(armyItem.getPreviewBattle());
                imagesToLoad.add(armyItem.getPreviewBattleLeft());
                imagesToLoad.add(armyItem.getPreviewBattleLeftBlock());
                imagesToLoad.add(armyItem.getPreviewBattleLeftKick());
                imagesToLoad.add(armyItem.getPreviewBattleRight());
                imagesToLoad.add(armyItem.getPreviewBattleRightBlock());
                imagesToLoad.add(armyItem.getPreviewBattleRightKick());
                imagesToLoad.add(armyItem.getPreviewBattleRip());
            }
            for (String url : imagesToLoad) {
                // get() loads each image synchronously on this thread. If it throws, onApiRun
                // exits without returning enemyResp.
                Picasso.with(context).load(url).get();
            }

        }
        return enemyResp;

    }

    @Override
    public void onSuccess(SBBaseModel<SBSelectEnemy> res) {
        super.onSuccess(res);
        eventBus.postSticky(new SelectEnemySuccessEvent(res.getPayload()));
    }

    public static class SelectEnemySuccessEvent {
        private final SBSelectEnemy data;

        public SelectEnemySuccessEvent(SBSelectEnemy data) {
            this.data = data;
        }

        public SBSelectEnemy getData() {
            return data;
        }
    }
}
