/*
 * Runs a battle screen in two modes: a live fight against a chosen opponent, or a replay of a
 * stored battle named by an id in the intent. Live mode chains tasks through event-bus callbacks.
 * Selecting an enemy lays out both armies and starts a countdown, the countdown's end starts the
 * fight request, and the fight's result is played back one step at a time. Replay loads a result
 * directly and plays it the same way. Each step is a delayed task that posts a sticky
 * StepFightEvent; onFightStep animates that step and schedules the next, and the result dialog
 * follows the last one. The enemy, the result and the countdown task survive configuration changes
 * through RetainData.
 */
package com.zalrotro.schoolboybattle.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.App;
import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.exceptions.ApiException;
import com.zalrotro.schoolboybattle.api.model.SBArmyItem;
import com.zalrotro.schoolboybattle.api.model.SBBattleResult;
import com.zalrotro.schoolboybattle.api.model.SBBattleStep;
import com.zalrotro.schoolboybattle.api.model.SBConfig;
import com.zalrotro.schoolboybattle.api.model.SBNewLevel;
import com.zalrotro.schoolboybattle.api.model.SBSelectEnemy;
import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.zalrotro.schoolboybattle.task.FightBattleDataTask;
import com.zalrotro.schoolboybattle.task.FightEnemyTask;
import com.zalrotro.schoolboybattle.task.FightLeaveTask;
import com.zalrotro.schoolboybattle.task.FightSelectEnemyTask;
import com.zalrotro.schoolboybattle.task.FightWaitTask;
import com.zalrotro.schoolboybattle.task.Task;
import com.zalrotro.schoolboybattle.task.events.FailTaskEvent;
import com.zalrotro.schoolboybattle.task.events.StatusTaskChangedEvent;
import com.zalrotro.schoolboybattle.ui.helper.SoundClickListener;
import com.zalrotro.schoolboybattle.ui.widget.FightArmyUnitController;
import com.zalrotro.schoolboybattle.ui.widget.FightHeroAvatarView;
import com.zalrotro.schoolboybattle.ui.widget.FightHeroFeaturesView;
import com.zalrotro.schoolboybattle.ui.widget.LoadingView;
import com.zalrotro.schoolboybattle.utils.CodeUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends BaseFightActivity, whose fightDM, taskManager and bus fields supply the user, the
 * config, the task runner and the event bus used throughout.
 */
@SuppressWarnings("ResourceType")
public class FightAnimationActivity extends BaseFightActivity {

    /**
     * Task tag for loading a stored battle in replay mode; onStatusTaskChanged also matches it to
     * drive the loading view.
     */
    public static final String BATTLE_DATA_TASK = "BATTLE_DATA_TASK";

    private FrameLayout armyContainer;
    private TextView fightNextEnemy;
    private TextView fightLeave;
    private TextView log;
    private LoadingView loadingView;
    private RelativeLayout fightWaitContainer;
    private TextView waitTimer;
    private FightHeroAvatarView avatarLeft;
    private FightHeroAvatarView avatarRight;
    private ImageView mantraLeft;
    private ImageView mantraRight;
    private FightHeroFeaturesView heroFeaturesLeft;
    private FightHeroFeaturesView heroFeaturesRight;

    /**
     * Current opponent: null until an enemy is selected or a stored battle loads, and restored
     * from RetainData after re-creation.
     */
    private SBUser enemy;
    /**
     * Fight outcome with its ordered steps, null until the fight request or the replay load
     * succeeds. onFightStep reads it, so it must be set before the first step task starts.
     */
    private SBBattleResult battleResult;

    /**
     * Starting a task under a tag lets onResume ask whether it is running, and lets the status and
     * failure handlers tell the tasks apart.
     */
    private static final String SELECT_ENEMY_TASK = "SELECT_ENEMY_TASK";
    private static final String WAIT_FIGHT_TASK = "WAIT_FIGHT_TASK";
    private static final String FIGHT_ENEMY_TASK = "FIGHT_ENEMY_TASK";
    private static final String LEAVE_TASK_TAG = "LEAVE_TASK_TAG";
    private static final String STEP_FIGHT_TAG = "STEP_FIGHT_TAG";
    /**
     * Countdown before the fight; kept in a field so the next-enemy and leave buttons can cancel
     * it, also after re-creation.
     */
    private FightWaitTask fightWaitTask;
    /**
     * Delay in milliseconds before each step at normal speed; fastTimeFightStep is 3000 / 10 = 300
     * ms.
     */
    public static final int NORMAL_TIME_FIGHT_STEP = 2500;
    /**
     * The player's units are on the left and the enemy's on the right; handleStep finds units by
     * army item id in these lists.
     */
    private ArrayList<FightArmyUnitController> leftArmyControllers = new ArrayList<>();
    private ArrayList<FightArmyUnitController> rightArmyControllers = new ArrayList<>();
    /**
     * Toggled by the speed button and read both when each step is scheduled and when it animates,
     * so a change applies from the next step on.
     */
    private boolean fastMode;
    private int fastTimeFightStep = 3000 / 10;
    public static final String BATTLE_ID = "BATTLE_ID";
    /**
     * Non-empty only when the screen is launched with a battle id, which switches it to replay
     * mode.
     */
    private String battleId = null;

    /**
     * Opens the screen in live mode, where an enemy is selected on resume.
     */
    public static void start(Context c) {
        Intent i = new Intent(c, FightAnimationActivity.class);
        c.startActivity(i);
    }

    /**
     * Opens the screen in replay mode for the stored battle with this id.
     */
    public static void start(Context c, String battleId) {
        Intent i = new Intent(c, FightAnimationActivity.class);
        i.putExtra(BATTLE_ID, battleId);
        c.startActivity(i);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);


        // Returns the object built by onRetainCustomNonConfigurationInstance when this is a
        // re-creation after a configuration change, and null on a fresh start.
        RetainData retainData = (RetainData) getLastCustomNonConfigurationInstance();
        if (retainData != null) {
            enemy = retainData.enemy;
            battleResult = retainData.result;
            fightWaitTask = retainData.waitTask;
        }
        battleId = getIntent().getStringExtra(BATTLE_ID);

        setContentView(R.layout.activity_fight_animation);

        loadingView = (LoadingView) findViewById(R.id.loading_view);
        armyContainer = (FrameLayout) findViewById(R.id.fight_army_container);
        // The label names the mode the next tap switches to. Fast mode shortens the step delay and
        // turns off unit animations in handleStep.
        findViewById(R.id.fight_speed_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView b = (TextView) v;
                fastMode = !fastMode;
                if (fastMode) {
                    b.setText("Замедлить битву");
                } else {
                    b.setText("Ускорить битву");
                }
            }
        });
        fightWaitContainer = (RelativeLayout) findViewById(R.id.fight_wait_container);
        waitTimer = (TextView) findViewById(R.id.fight_battle_timer);

        avatarLeft = (FightHeroAvatarView) findViewById(R.id.fight_avatar_left);
        avatarRight = (FightHeroAvatarView) findViewById(R.id.fight_avatar_right);

        mantraLeft = (ImageView) findViewById(R.id.mantra_left);
        mantraRight = (ImageView) findViewById(R.id.mantra_right);

        heroFeaturesLeft = (FightHeroFeaturesView) findViewById(R.id.fight_features_left);
        heroFeaturesRight = (FightHeroFeaturesView) findViewById(R.id.fight_features_right);

        // The left side always shows the signed-in user, so it can be bound before any enemy is
        // known.
        avatarLeft.bind(fightDM.getUser());
        heroFeaturesLeft.bind(fightDM.getUser());

        // After a re-creation the retained enemy and both armies are shown again, from the battle's
        // initial army once there is a result; the units are placed once the container has a size.
        if (enemy != null) {
            avatarRight.bind(enemy);
            heroFeaturesRight.bind(enemy);
            armyContainer.post(new Runnable() {
                @Override
                public void run() {
                    initBattleArea(FightArmyUnitController.TypeImpl.LEFT, leftArmyControllers,
                            battleResult != null ? battleResult.getPlayerInitial().getArmy() : fightDM.getUser().getArmy());
                    initBattleArea(FightArmyUnitController.TypeImpl.RIGHT, rightArmyControllers, enemy.getArmy());
                }
            });
        }

        fightNextEnemy = (TextView) findViewById(R.id.fight_next_enemy);
        fightNextEnemy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown first so the fight does not start while a new enemy is being
                // chosen. There is none before the first enemy is chosen, or in replay mode.
                if (fightWaitTask != null) fightWaitTask.cancel();
                taskManager.startTask(new FightSelectEnemyTask(true, FightAnimationActivity.this), SELECT_ENEMY_TASK);
            }
        });
        fightLeave = (TextView) findViewById(R.id.fight_leave);
        fightLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown, if one runs; if leaving fails, handleApiException starts the
                // fight with the current enemy.
                if (fightWaitTask != null) fightWaitTask.cancel();
                taskManager.startTask(new FightLeaveTask(), LEAVE_TASK_TAG);
            }
        });
        log = (TextView) findViewById(R.id.fight_log);
        setBackground();

        // Exceptions from createSelfie are caught and printed so a failed capture does not end the
        // battle screen.
        findViewById(R.id.fight_selfie).setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getInstance().getGameSounds().selfie();
                try {
                    createSelfie();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));

        // Paired with unloadBattleSounds in onDestroy.
        App.getInstance().getGameSounds().loadBattleSounds();
    }

    /**
     * TextUtils.isEmpty treats both null and an empty string as empty, so a start without the
     * extra gives live mode.
     */
    private boolean onlyShowBattle() {
        return !TextUtils.isEmpty(battleId);
    }

    /**
     * Every step runs under the same tag. The delay is chosen at this point, so toggling speed
     * affects only steps scheduled afterwards.
     */
    private void startStepTask(int step) {
        taskManager.startTask(new StepFightTask(step, fastMode ? fastTimeFightStep : NORMAL_TIME_FIGHT_STEP), STEP_FIGHT_TAG);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        RetainData retainData = new RetainData();
        retainData.enemy = enemy;
        retainData.result = battleResult;
        retainData.waitTask = fightWaitTask;
        return retainData;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (onlyShowBattle()) {
            if (battleResult == null) {
                taskManager.startTask(new FightBattleDataTask(battleId), BATTLE_DATA_TASK);
            }
        } else if (enemy == null && !taskManager.isRunning(SELECT_ENEMY_TASK)) {
            taskManager.startTask(new FightSelectEnemyTask(false, this), SELECT_ENEMY_TASK);
        } else if (enemy != null && battleResult == null && !taskManager.isRunning(WAIT_FIGHT_TASK) && !taskManager.isRunning(FIGHT_ENEMY_TASK)) {
            taskManager.startTask(new FightEnemyTask(enemy), FIGHT_ENEMY_TASK);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the sounds loaded in onCreate.
        App.getInstance().getGameSounds().unloadBattleSounds();
        super.onDestroy();
    }

    /**
     * Picks the arena image from the config by hero level, using inclusive ranges: with level 7
     * and ranges 1–5, 6–10 and 6–20, one of the last two is chosen at random. When no range
     * matches, the last configured background is used, and with an empty config list the bundled
     * backyard drawable is shown.
     */
    private void setBackground() {
        ArrayList<SBConfig.Background> targetImages = new ArrayList<>();

        int level = fightDM.getUser().getHero().getFeatures().getLevel();

        List<SBConfig.Background> backgrounds = fightDM.getConfig().getBackgrounds();

        for (SBConfig.Background image : backgrounds) {
            if (level >= image.getStartLevel() && level <= image.getEndLevel())
                targetImages.add(image);
        }

        if (targetImages.size() == 0 && backgrounds.size() > 0) {
            targetImages.add(backgrounds.get(backgrounds.size() - 1));
        }

        ImageView background = (ImageView) findViewById(R.id.fight_background);
        if (targetImages.size() > 0) {
            SBConfig.Background image = CodeUtils.getRandomItem(targetImages);
            Picasso.with(this).load(image.getUrl()).into(background);
        } else {
            background.setImageResource(R.drawable.battle_backyard);
        }
    }

    /**
     * Events run from index 0 to steps.size(), one more than there are steps; the extra event
     * animates nothing and ends the chain, so the dialog appears one delay after the last step.
     * With 3 steps, events 0, 1 and 2 animate and schedule 1, 2 and 3. Event 3 computes nextStep
     * 4, which is not below 4, and shows the result. With no steps, event 0 goes straight to the
     * result.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onFightStep(StepFightEvent event) {
        // The sticky event is removed once handled, so a later registration, such as after
        // re-creation, does not replay the same step.
        bus.removeStickyEvent(event);

        if (event.step < battleResult.getSteps().size()) {
            SBBattleStep step = battleResult.getSteps().get(event.step);
            handleStep(step);
        }

        int nextStep = event.step + 1;

        if (nextStep < battleResult.getSteps().size() + 1) {
            startStepTask(nextStep);
        } else {
            showBattleResult();
        }

    }

    /**
     * An attacking value of "enemy" makes the right-hand army attack the left; any other value
     * makes the left attack. On the defending side, the unit whose id matches the step's defending
     * unit blocks with the step's losses and the rest return to normal. The attacker is either a
     * unit, which kicks, or a mantra, which flies to the blocking unit. Animations are skipped in
     * fast mode.
     */
    private void handleStep(SBBattleStep step) {

        logStep(step);

        List<FightArmyUnitController> attackControllers;
        List<FightArmyUnitController> defenceControllers;
        if ("enemy".equals(step.getAttacking())) {
            attackControllers = rightArmyControllers;
            defenceControllers = leftArmyControllers;
        } else {
            attackControllers = leftArmyControllers;
            defenceControllers = rightArmyControllers;
        }

        FightArmyUnitController defenceTarget = null;

        for (FightArmyUnitController unit : defenceControllers) {
            if (unit.getArmyItem().getId().equals(step.getDefensingUnit().getId())) {
                unit.block(!fastMode, step.getLosses());
                defenceTarget = unit;
            } else {
                unit.normal(!fastMode);
            }
        }

        // A unit attack takes precedence; the mantra branch runs only when there is no attacking
        // unit and a defending unit was found to aim at.
        if (step.getAttackingUnit() != null) {

            for (FightArmyUnitController unit : attackControllers) {
                if (unit.getArmyItem().getId().equals(step.getAttackingUnit().getId())) {
                    unit.kick(!fastMode);
                } else {
                    unit.normal(!fastMode);
                }
            }
        } else if (step.getAttackingMantra() != null && defenceTarget != null) {

            for (FightArmyUnitController unit : attackControllers) {
                unit.normal(!fastMode);
            }

            final ImageView targetMantra;
            if ("enemy".equals(step.getAttacking())) {
                targetMantra = mantraRight;
            } else {
                targetMantra = mantraLeft;
            }

            // The mantra icon on the attacking side is loaded, then moved from its resting place
            // to the target.
            Picasso.with(this)
                    .load(step.getAttackingMantra().getPreview())
                    .into(targetMantra);

            // go to target

            int[] coordFrom = new int[2];
            // Both positions are window coordinates of the views' top-left corners, so their
            // difference is the translation needed.
            targetMantra.getLocationInWindow(coordFrom);

            int[] coordTo = new int[2];
            defenceTarget.getView().getLocationInWindow(coordTo);

            final float dX = coordTo[0] - coordFrom[0];
            // Half the target's height is added so the icon lands at the target's vertical middle
            // rather than its top.
            final float dY = coordTo[1] - coordFrom[1] + defenceTarget.getView().getHeight() / 2f;

            // Runs for 300 ms from 0 to 1, and each frame maps the fraction through a quadratic
            // Bézier for each axis. The control point is 0 for x and dY for y, so y moves ahead of
            // x: at f = 0.5 the icon has covered 0.25·dX sideways but 0.75·dY vertically, which
            // curves the path.
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float f = (float) animation.getAnimatedValue();

                    float x = bezier(0, 0, dX, f);
                    float y = bezier(0, dY, dY, f);

                    targetMantra.setTranslationX(x);
                    targetMantra.setTranslationY(y);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clears the icon and resets its translation so the next mantra starts from
                    // the resting place.
                    targetMantra.setImageDrawable(null);
                    targetMantra.setTranslationX(0);
                    targetMantra.setTranslationY(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    /**
     * Quadratic Bézier value (1−t)²·p0 + 2t(1−t)·p1 + t²·p2; it equals p0 at t = 0 and p2 at t =
     * 1.
     */
    private float bezier(float p0, float p1, float p2, float t) {
        return (float) (
                Math.pow(1f - t, 2) * p0 +
                        2f * t * (1f - t) * p1 +
                        Math.pow(t, 2) * p2
        );
    }

    /**
     * Keeps only the last three messages in the log view. The newline count is the line count
     * minus one; at two or more, three lines are showing, so the first is dropped before
     * appending. For "a\nb\nc" the count is 2, the text becomes "b\nc" and then "b\nc\nd". An
     * empty log gets no leading newline.
     */
    private void logStep(SBBattleStep step) {

        String LN = "\n";

        String originLog = log.getText().toString();

        // Number of newlines, found as the length lost when they are removed.
        int delta = originLog.length() - originLog.replace(LN, "").length();

        if (delta >= 2) {
            int index = originLog.indexOf(LN);
            originLog = originLog.substring(index + 1);
        }

        if (originLog.length() > 0) {
            originLog += LN + step.getLogMessage();
        } else {
            originLog += step.getLogMessage();
        }

        log.setText(originLog);
    }

    /**
     * Closes the screen once leaving succeeds; a failed leave goes through handleApiException
     * instead.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLeave(FightLeaveTask.FightLeaveTaskEvent event) {
        bus.removeStickyEvent(event);
        finish();
    }

    /**
     * Replay entry point: binds the stored enemy, lays out both armies from the player's initial
     * army, and starts playback at step 0 without a countdown.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBattleLoaded(FightBattleDataTask.FightBattleDataEvent event) {
        bus.removeStickyEvent(event);

        SBBattleResult result = event.getResult();

        // start fight

        enemy = result.getEnemy();
        avatarRight.bind(enemy);
        heroFeaturesRight.bind(enemy);

        List<SBArmyItem> userArmy = result.getPlayerInitial().getArmy();
        // Collections.shuffle reorders the returned lists in place, so units get a random vertical
        // order on screen.
        Collections.shuffle(userArmy, CodeUtils.RANDOM);
        List<SBArmyItem> enemyArmy = enemy.getArmy();
        Collections.shuffle(enemyArmy, CodeUtils.RANDOM);

        // Views from any earlier layout are removed here because initBattleArea clears only the
        // controller lists.
        armyContainer.removeAllViews();

        initBattleArea(FightArmyUnitController.TypeImpl.LEFT, leftArmyControllers, userArmy);
        initBattleArea(FightArmyUnitController.TypeImpl.RIGHT, rightArmyControllers, enemyArmy);

        // Set before the first step is scheduled because onFightStep reads it.
        battleResult = result;
        startStepTask(0);
    }

    /**
     * Also runs after the next-enemy button picks a new opponent. The button labels show the costs
     * of the next switch and of leaving, a fresh countdown replaces the old one, and both armies
     * are laid out again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEnemySelected(FightSelectEnemyTask.SelectEnemySuccessEvent event) {
        bus.removeStickyEvent(event);

        enemy = event.getData().getEnemy();
        SBSelectEnemy.PreBattle preBattle = event.getData().getPreBattle();

        fightNextEnemy.setText(String.format(getString(R.string.fight_animation_next_amount), CodeUtils.amountToString(preBattle.getCostNextEnemy())));
        fightLeave.setText(String.format(getString(R.string.fight_animation_leave_amount), CodeUtils.amountToString(preBattle.getCostLeaveBattle())));

        avatarRight.bind(enemy);
        heroFeaturesRight.bind(enemy);

        // Stored in the field so the buttons and RetainData can reach this countdown.
        fightWaitTask = new FightWaitTask();
        taskManager.startTask(fightWaitTask, WAIT_FIGHT_TASK);

        List<SBArmyItem> userArmy = fightDM.getUser().getArmy();
        Collections.shuffle(userArmy, CodeUtils.RANDOM);
        List<SBArmyItem> enemyArmy = enemy.getArmy();
        Collections.shuffle(enemyArmy, CodeUtils.RANDOM);

        armyContainer.removeAllViews();

        initBattleArea(FightArmyUnitController.TypeImpl.LEFT, leftArmyControllers, userArmy);
        initBattleArea(FightArmyUnitController.TypeImpl.RIGHT, rightArmyControllers, enemyArmy);
    }

    /**
     * Builds one controller and view per army item and spreads them evenly down the container. The
     * top margin is height·i/n minus 60 dp, multiplied before dividing so integer division keeps
     * the spacing: with a 1000 px container and 4 units the raw offsets are 0, 250, 500 and 750
     * px. A random side offset below 30 dp staggers the column, and left units get 20 dp more. It
     * reads the container's height, which is why onCreate posts its call until after layout.
     */
    private void initBattleArea(FightArmyUnitController.TypeImpl type, ArrayList<FightArmyUnitController> controllers, List<SBArmyItem> armyItemList) {
        // Only the controller list is cleared; callers remove old views themselves.
        controllers.clear();

        for (int i = 0; i < armyItemList.size(); i++) {
            SBArmyItem item = armyItemList.get(i);

            FightArmyUnitController controller = new FightArmyUnitController(type, item);
            View v = controller.inflate(this, armyContainer);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
            lp.topMargin = armyContainer.getHeight() * i / armyItemList.size();
            lp.topMargin -= CodeUtils.dpToPx(60);

            int sideMargin = (int) (CodeUtils.RANDOM.nextFloat() * CodeUtils.dpToPx(30));

            if (type == FightArmyUnitController.TypeImpl.LEFT) {
                lp.leftMargin = CodeUtils.dpToPx(20) + sideMargin;
                lp.gravity = Gravity.LEFT;
            } else {
                lp.rightMargin = sideMargin;
                lp.gravity = Gravity.RIGHT;
            }

            // Sets the resting pose without animation before the view is added.
            controller.normal(false);

            armyContainer.addView(v);
            controllers.add(controller);

            controller.init();
        }
    }

    /**
     * Not sticky, so a tick that arrives while no subscriber is registered is dropped; each tick
     * shows the countdown panel with its remaining time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaitTimeChanged(FightWaitTask.FightWaitChange event) {
        fightWaitContainer.setVisibility(View.VISIBLE);
        waitTimer.setText(String.valueOf(event.getTime()));
    }

    /**
     * The end of the countdown is sticky, so it still reaches a re-created screen and starts the
     * fight once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onWaitTimeFinished(FightWaitTask.FightWaitSuccess event) {
        bus.removeStickyEvent(event);
        startBattle();
    }

    /**
     * Hides the countdown and requests the fight with the current enemy; onFightFinished receives
     * the result. Also used when leaving, or selecting a next enemy, fails.
     */
    private void startBattle() {
        fightWaitContainer.setVisibility(View.GONE);
        taskManager.startTask(new FightEnemyTask(enemy), FIGHT_ENEMY_TASK);
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    /**
     * Starts step playback. When the result reports level data marked as new, it also posts that
     * data as a sticky NewLevelEvent for whichever subscriber consumes it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onFightFinished(FightEnemyTask.FightEnemySuccessEvent event) {
        bus.removeStickyEvent(event);

        battleResult = event.getResult();
        startStepTask(0);

        if (battleResult.getNewLevelData() != null && battleResult.getNewLevelData().isNew()) {
            bus.postSticky(new NewLevelEvent(battleResult.getNewLevelData()));
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStatusTaskChanged(StatusTaskChangedEvent event) {
        bus.removeStickyEvent(event);

        switch (event.getTaskTag()) {
            case BATTLE_DATA_TASK:
            case SELECT_ENEMY_TASK:
            case FIGHT_ENEMY_TASK:
                loadingView.setLoading(event.getTaskStatus() == StatusTaskChangedEvent.TaskStatus.RUN);
                break;
        }
    }

    /**
     * A failed enemy selection with an enemy already chosen means a next-enemy request failed, so
     * the current enemy is fought. Server error code 2051 on that task also closes the screen and
     * lets the base handler report it; other selection errors are not passed on. A failed leave
     * starts the fight with the current enemy, and every other tag goes to the base handler.
     */
    @Override
    protected void handleApiException(FailTaskEvent event) {
        switch (event.getTag()) {
            case SELECT_ENEMY_TASK:

                if (enemy != null) {
                    startBattle();
                }

                if (event.getException() instanceof ApiException) {
                    ApiException apiException = (ApiException) event.getException();
                    if (apiException.getSbError() != null) {
                        if (apiException.getSbError().getErrorCode() == 2051) {
                            finish();
                            super.handleApiException(event);
                        }
                    }
                }
                break;
            case LEAVE_TASK_TAG:
                startBattle();
                break;
            default:
                super.handleApiException(event);
                break;
        }
    }

    /**
     * Opens the result dialog after the last step.
     */
    private void showBattleResult() {
        BattleResultDialog.show(this, battleResult);
    }

    // utils

    public static class StepFightTask implements Task<StepFightEvent> {

        /**
         * Index of the step to deliver, and the delay in milliseconds before delivering it.
         */
        private final int step;
        private final int wait;

        public StepFightTask(int step, int wait) {
            this.step = step;
            this.wait = wait;
        }

        @Override
        public StepFightEvent onRun() throws Exception {
            // Blocks the task's thread for the whole delay; the step reaches the UI only
            // afterwards, through onSuccess.
            Thread.sleep(wait);
            return new StepFightEvent(step);
        }

        @Override
        public String getTag() {
            // Every step uses this fixed tag; setTag ignores the key it is given.
            return STEP_FIGHT_TAG;
        }

        @Override
        public void setTag(String key) {
        }

        @Override
        public void onSuccess(StepFightEvent data) {
            // Posted sticky so the step still reaches a subscriber that registers after the post,
            // such as a re-created screen.
            EventBus.getDefault().postSticky(data);
        }

        /**
         * Does nothing, so a failed delay posts no event and no further step is scheduled.
         */
        @Override
        public void onFail(Exception e) {

        }
    }

    /**
     * Carries state across a configuration change; the outer class reads its private fields
     * directly.
     */
    public static class RetainData {
        private SBUser enemy;
        private SBBattleResult result;
        private FightWaitTask waitTask;
    }


    /**
     * Delivers one step index from StepFightTask to onFightStep.
     */
    public static class StepFightEvent {
        private final int step;

        public StepFightEvent(int step) {
            this.step = step;
        }
    }

    /**
     * Wraps level data that a finished fight reports as new; onFightFinished posts it sticky.
     */
    public static class NewLevelEvent {
        private final SBNewLevel newLevel;

        public NewLevelEvent(SBNewLevel newLevel) {
            this.newLevel = newLevel;
        }

        public SBNewLevel getNewLevel() {
            return newLevel;
        }
    }
}
