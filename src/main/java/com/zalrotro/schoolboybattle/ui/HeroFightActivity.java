/*
 * Shows the hero's equipment, backpack artifacts and army, and lets the player change items, buy
 * slots, open other game screens and share a level-up on VK. Screen state is read from fightDM's
 * user by updateUserUI, which runs after the user loads, after an item is selected and after a
 * slot is bought. Background work goes through taskManager under string tags. Status and result
 * events come back on EventBus as sticky events on the main thread, and each @Subscribe handler
 * here removes its sticky event before acting on it. A level-up event adds an overlay whose share
 * button loads an image, uploads it to the VK wall, then reports the post through a share task.
 */
package com.zalrotro.schoolboybattle.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.schoolboybattle.App;
import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.exceptions.NetworkException;
import com.zalrotro.schoolboybattle.api.model.SBArmyItem;
import com.zalrotro.schoolboybattle.api.model.SBConfig;
import com.zalrotro.schoolboybattle.api.model.SBCost;
import com.zalrotro.schoolboybattle.api.model.SBFeatures;
import com.zalrotro.schoolboybattle.api.model.SBNewLevel;
import com.zalrotro.schoolboybattle.api.model.SBPostData;
import com.zalrotro.schoolboybattle.api.model.SBShopItem;
import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.zalrotro.schoolboybattle.task.FightBuySlotTask;
import com.zalrotro.schoolboybattle.task.FightGetSkipedBattle;
import com.zalrotro.schoolboybattle.task.FightSelectItemTask;
import com.zalrotro.schoolboybattle.task.FightSetArmyQuantityTask;
import com.zalrotro.schoolboybattle.task.FightShareTask;
import com.zalrotro.schoolboybattle.task.TaskManager;
import com.zalrotro.schoolboybattle.task.events.StatusTaskChangedEvent;
import com.zalrotro.schoolboybattle.task.events.StatusTaskChangedEvent.TaskStatus;
import com.zalrotro.schoolboybattle.ui.helper.SoundClickListener;
import com.zalrotro.schoolboybattle.ui.helper.VkHelper;
import com.zalrotro.schoolboybattle.ui.widget.ArmySlot;
import com.zalrotro.schoolboybattle.ui.widget.ItemSlot;
import com.zalrotro.schoolboybattle.ui.widget.LoadingView;
import com.zalrotro.schoolboybattle.utils.UiUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKWallPostResult;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HeroFightActivity extends BaseFightActivity {

    /**
     * Slot ids passed to ShopItemBackpackDialog. selectItem also uses them as task tags, so
     * onEvent can switch on these same strings to route loading spinners.
     */
    public static final String SLOT_HEAD = "head";
    public static final String SLOT_LEFT_HAND = "hand_left";
    public static final String SLOT_RIGHT_HAND = "hand_right";
    public static final String SLOT_BODY = "body";
    public static final String SLOT_BACKPACK = "backpack";


    private ImageView previewHero;
    private ItemSlot slotHead;
    private ItemSlot slotLeftHand;
    private ItemSlot slotRightHand;
    private ItemSlot slotBody;
    /**
     * Five artifact views in backpack order. A view's position equals the backpack index its click
     * listener passes on.
     */
    private ArrayList<ItemSlot> slotArtifacts;
    /**
     * Four army views, matched by position to entries of the user's army list.
     */
    private ArrayList<ArmySlot> armySlots;
    private LoadingView loadingView;
    private TextView battleHistoryText;
    /**
     * Prefix used by selectItemTaskTag.
     */
    private static final String SELECT_ITEM_TASK = "SELECT_ITEM_TASK";
    private static final String SKIPPED_BATTLE_TASK = "SKIPPED_BATTLE_TASK";
    /**
     * Tag for the VK share report. While it runs, onEvent shows the full-screen loading view.
     */
    public static final String SET_ARMY_QUANTITY_TASK = "SET_ARMY_QUANTITY_TASK";
    public static final String SHARE_TASK = "SHARE_TASK";


    public static void start(Context context) {
        Intent intent = new Intent(context, HeroFightActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hero_fight);

        loadingView = (LoadingView) findViewById(R.id.loading_view);
        previewHero = (ImageView) findViewById(R.id.hero_fight_hero);
        battleHistoryText = (TextView) findViewById(R.id.history_text);

        slotHead = (ItemSlot) findViewById(R.id.slot_head);
        slotLeftHand = (ItemSlot) findViewById(R.id.slot_left_hand);
        slotRightHand = (ItemSlot) findViewById(R.id.slot_right_hand);
        slotBody = (ItemSlot) findViewById(R.id.slot_body);
        slotArtifacts = new ArrayList<>();
        slotArtifacts.add((ItemSlot) findViewById(R.id.slot_artifact_1));
        slotArtifacts.add((ItemSlot) findViewById(R.id.slot_artifact_2));
        slotArtifacts.add((ItemSlot) findViewById(R.id.slot_artifact_3));
        slotArtifacts.add((ItemSlot) findViewById(R.id.slot_artifact_4));
        slotArtifacts.add((ItemSlot) findViewById(R.id.slot_artifact_5));

        // Equipment slots pass a null backpack index. Only artifact slots below pass their
        // position.
        slotHead.setClickListener(itemSlotClickListener(slotHead, SLOT_HEAD, null));
        slotLeftHand.setClickListener(itemSlotClickListener(slotLeftHand, SLOT_LEFT_HAND, null));
        slotRightHand.setClickListener(itemSlotClickListener(slotRightHand, SLOT_RIGHT_HAND, null));
        slotBody.setClickListener(itemSlotClickListener(slotBody, SLOT_BODY, null));

        // i is both the view's position and its backpack index.
        for (int i = 0; i < slotArtifacts.size(); i++) {
            ItemSlot itemSlot = slotArtifacts.get(i);
            itemSlot.setClickListener(itemSlotClickListener(itemSlot, SLOT_BACKPACK, i));
        }

        armySlots = new ArrayList<>();
        armySlots.add((ArmySlot) findViewById(R.id.army_slot_1));
        armySlots.add((ArmySlot) findViewById(R.id.army_slot_2));
        armySlots.add((ArmySlot) findViewById(R.id.army_slot_3));
        armySlots.add((ArmySlot) findViewById(R.id.army_slot_4));
        for (ArmySlot armySlot : armySlots) {
            armySlot.setOnClickListener(armySlotClickListener());
        }

        findViewById(R.id.warcoins_shop).setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopWarcoinsActivity.start(HeroFightActivity.this);
            }
        }));
        findViewById(R.id.fight_mine).setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineActivity.start(HeroFightActivity.this);
            }
        }));
        // A battle needs at least one army entry. With an empty army only a toast is shown and the
        // animation screen is not opened.
        findViewById(R.id.start_battle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SBUser user = fightDM.getUser();
                if (user.getArmy().size() == 0) {
                    Toast.makeText(HeroFightActivity.this, R.string.empty_army_error, Toast.LENGTH_SHORT).show();
                } else {
                    FightAnimationActivity.start(HeroFightActivity.this);
                }
            }
        });
        findViewById(R.id.fight_history).setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BattleHistoryDialog.show(getFragmentManager());
            }
        }));
        findViewById(R.id.fight_mantra).setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MantraActivity.start(HeroFightActivity.this);
            }
        }));
        findViewById(R.id.fight_selfie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound plays before createSelfie. Any exception from createSelfie is printed
                // and swallowed, so a failed selfie does not close the screen.
                App.getInstance().getGameSounds().selfie();
                try {
                    createSelfie();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The skipped-battle count is requested on every resume. The result arrives in
        // onSkippedBattle and updates the history badge.
        taskManager.startTask(new FightGetSkipedBattle(), SKIPPED_BATTLE_TASK);
    }

    @Override
    protected void userLoaded() {
        // The base class handles the load first, then the slots are redrawn from the freshly
        // loaded user.
        super.userLoaded();
        updateUserUI();
    }

    /**
     * Each artifact and army view gets one of four states: the item at its index, empty while the
     * index is below the owned slot count, locked at exactly the owned count (the next buyable
     * slot), or hidden beyond it. Example: 2 backpack items and 3 artifact slots give item, item,
     * empty, locked, hidden.
     */
    public void updateUserUI() {
        SBUser user = fightDM.getUser();

        Picasso.with(this).load(user.getHero().getPreviewProfile()).into(previewHero);
        slotHead.setItem(user.getEquipment().getHead());
        slotLeftHand.setItem(user.getEquipment().getHandLeft());
        slotRightHand.setItem(user.getEquipment().getHandRight());
        slotBody.setItem(user.getEquipment().getBody());

        ArrayList<SBShopItem> backpack = user.getEquipment().getBackpack();
        int i;
        for (i = 0; i < slotArtifacts.size(); i++) {
            ItemSlot itemSlot = slotArtifacts.get(i);
            // Visibility is reset first, so a view hidden on an earlier call shows again once more
            // slots are owned.
            itemSlot.setVisibility(View.VISIBLE);
            if (backpack.size() > i) {
                itemSlot.setItem(backpack.get(i));
            } else if (user.getArtifactsSlotsCount() > i) {
                itemSlot.setItem(null);
            } else if (user.getArtifactsSlotsCount() == i) {
                itemSlot.setLock();
            } else {
                itemSlot.setVisibility(View.GONE);
            }
        }

        // Same state rules for the four army slots. Example: 1 unit and 2 unit slots give item,
        // empty, locked, hidden.
        List<SBArmyItem> army = user.getArmy();
        for (i = 0; i < armySlots.size(); i++) {
            ArmySlot armySlot = armySlots.get(i);
            armySlot.setVisibility(View.VISIBLE);
            if (army.size() > i) {
                armySlot.setItem(army.get(i));
            } else if (user.getUnitsSlotsCount() > i) {
                armySlot.setItem(null);
            } else if (user.getUnitsSlotsCount() == i) {
                armySlot.setLock();
            } else {
                armySlot.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StatusTaskChangedEvent taskChangedEvent) {
        // The event is removed at once, so a sticky event is not handled again when the activity
        // re-registers.
        bus.removeStickyEvent(taskChangedEvent);

        if (USER_TASK.equals(taskChangedEvent.getTaskTag())) {
            // The full-screen loader covers user reloads only while no hero exists yet. Later
            // reloads leave the screen usable.
            loadingView.setLoading(taskChangedEvent.getTaskStatus() == TaskStatus.RUN && !existHero());
        }
        if (HeroFightActivity.SHARE_TASK.equals(taskChangedEvent.getTaskTag())) {
            loadingView.setLoading(taskChangedEvent.getTaskStatus() == TaskStatus.RUN);
        }

        // These cases match the tags of item selection tasks, which selectItem starts with the
        // slot id as tag.
        switch (taskChangedEvent.getTaskTag()) {
            case SLOT_HEAD:
                slotHead.setLoading(taskChangedEvent.getTaskStatus() == TaskStatus.RUN);
                break;
            case SLOT_LEFT_HAND:
                slotLeftHand.setLoading(taskChangedEvent.getTaskStatus() == TaskStatus.RUN);
                break;
            case SLOT_RIGHT_HAND:
                slotRightHand.setLoading(taskChangedEvent.getTaskStatus() == TaskStatus.RUN);
                break;
            case SLOT_BODY:
                slotBody.setLoading(taskChangedEvent.getTaskStatus() == TaskStatus.RUN);
                break;
            // Every artifact selection shares the SLOT_BACKPACK tag, so the tag cannot tell which
            // artifact view started the task.
            case SLOT_BACKPACK:
                // the first empty artifact slot shows the loading state
                for (ItemSlot slotArtifact : slotArtifacts) {
                    if (slotArtifact.isEmpty()) {
                        slotArtifact.setLoading(taskChangedEvent.getTaskStatus() == TaskStatus.RUN);
                        break;
                    }
                }
                break;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(FightSelectItemTask.SelectItemSuccess selectItemSuccess) {
        bus.removeStickyEvent(selectItemSuccess);

        updateUserUI();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSkippedBattle(FightGetSkipedBattle.FightGetSkipedBattleSuccess event) {
        bus.removeStickyEvent(event);

        long count = event.getCount();
        // INVISIBLE keeps the badge's layout space when the count is zero.
        battleHistoryText.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        // The badge is capped at two digits. A count of 150 shows "99".
        battleHistoryText.setText(count < 100 ? String.valueOf(count) : "99");
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHideVkLoading(HideVkSharingLoadingEvent event) {
        bus.removeStickyEvent(event);

        loadingView.setLoading(false);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNewLevel(FightAnimationActivity.NewLevelEvent event) {
        bus.removeStickyEvent(event);

        final SBNewLevel newLevel = event.getNewLevel();

        //create view
        final ViewGroup newLevelLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.new_level_layout, loadingView, false);
        loadingView.addView(newLevelLayout);

        ((TextView) newLevelLayout.findViewById(R.id.new_level_level)).setText(String.valueOf(newLevel.getNewLevel()));

        SBFeatures features = newLevel.getFeatures();
        LinearLayout items = (LinearLayout) newLevelLayout.findViewById(R.id.new_level_items);

        // Each characteristic line is shown only when its gain is positive. If features is null,
        // no characteristic is shown.
        if (features != null) {
            if (features.getForce() > 0) {
                TextView force = (TextView) newLevelLayout.findViewById(R.id.new_level_characteristic_damage);
                force.setVisibility(View.VISIBLE);
                force.setText(String.valueOf(features.getForce()));
            }
            if (features.getDefense() > 0) {
                TextView defense = (TextView) newLevelLayout.findViewById(R.id.new_level_characteristic_protection);
                defense.setVisibility(View.VISIBLE);
                defense.setText(String.valueOf(features.getDefense()));
            }
            if (features.getManaVolume() > 0) {
                TextView manaVolume = (TextView) newLevelLayout.findViewById(R.id.new_level_characteristic_mana);
                manaVolume.setVisibility(View.VISIBLE);
                manaVolume.setText(String.valueOf(features.getManaVolume()));
            }
            if (features.getMagicalForce() > 0) {
                TextView magicalForce = (TextView) newLevelLayout.findViewById(R.id.new_level_characteristic_magic_damage);
                magicalForce.setVisibility(View.VISIBLE);
                magicalForce.setText(String.valueOf(features.getMagicalForce()));
            }
            if (features.getMagicalDefense() > 0) {
                TextView magicalDefense = (TextView) newLevelLayout.findViewById(R.id.new_level_characteristic_magic_protection);
                magicalDefense.setVisibility(View.VISIBLE);
                magicalDefense.setText(String.valueOf(features.getMagicalDefense()));
            }
        }
        ((TextView) newLevelLayout.findViewById(R.id.new_level_share_plank)).setText(String.valueOf(newLevel.getShareAdditionalText()));

        //share
        SBCost cost = newLevel.getShareEarning();
        TextView shareButton = (TextView) newLevelLayout.findViewById(R.id.new_level_share_button);
        // The button shows the reward currency icon and amount, so the share earning must be
        // present.
        UiUtils.currencyDrawable(shareButton, cost);
        shareButton.setText(String.format(getString(R.string.share_for), cost.getAmount()));
        shareButton.setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loader stays on through the image load and upload. It is cleared by
                // HideVkSharingLoadingEvent on failure, or by SHARE_TASK's status events on
                // success.
                loadingView.setLoading(true);

                Picasso.with(v.getContext()).load(newLevel.getPostData().getImage()).into(new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        VkHelper.make(HeroFightActivity.this, new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // The loaded bitmap is JPEG-encoded at quality 0.9 and sent as a
                                // wall photo upload with both id arguments 0.
                                VKRequest request = VKApi.uploadWallPhotoRequest(new VKUploadImage(bitmap, VKImageParameters.jpgImage(0.9f)), 0, 0);
                                request.executeWithListener(new VKRequest.VKRequestListener() {
                                    @Override
                                    public void onComplete(VKResponse response) {
                                        super.onComplete(response);

                                        SBPostData postData = newLevel.getPostData();

                                        // The upload response is read as a photo array. Its first
                                        // photo is attached to the post together with the
                                        // server-provided link.
                                        VKApiPhoto photoModel = ((VKPhotoArray) response.parsedModel).get(0);
                                        VKApiLink vkApiLink = new VKApiLink(postData.getLink());
                                        VKAttachments vkApiAttachments = new VKAttachments(photoModel, vkApiLink);
                                        VkHelper.postWall(vkApiAttachments, postData.getText(), HeroFightActivity.this, new VkHelper.SuccessPostListener() {
                                            @Override
                                            public void onSuccess(VKWallPostResult postResult) {
                                                // After the wall post succeeds, the post id, the new
                                                // level and the VK id are reported under SHARE_TASK.
                                                // The result arrives in onShareSuccess.
                                                TaskManager.instance.startTask(FightShareTask.newLevelTask(postResult.post_id, newLevel.getNewLevel(), fightDM.getVkId()), SHARE_TASK);
                                            }
                                        });
                                    }

                                    @Override
                                    public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                                        super.attemptFailed(request, attemptNumber, totalAttempts);
                                    }

                                    @Override
                                    public void onError(VKError error) {
                                        super.onError(error);
                                        // On upload failure the VK error is shown and the loader
                                        // is cleared through the sticky hide event.
                                        UiUtils.showVkError(HeroFightActivity.this, error);
                                        EventBus.getDefault().postSticky(new HideVkSharingLoadingEvent());
                                    }

                                    @Override
                                    public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
                                        super.onProgress(progressType, bytesLoaded, bytesTotal);
                                    }
                                });
                                return null;
                            }
                        });
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // If the share image cannot be loaded, the loader is cleared and a network
                        // error is shown, and VK is never contacted.
                        EventBus.getDefault().postSticky(new HideVkSharingLoadingEvent());
                        UiUtils.showException(HeroFightActivity.this, new NetworkException());
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
            }
        }));

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in_name_dialog);
        newLevelLayout.startAnimation(anim);
        // Tapping anywhere on the overlay dismisses it without sharing.
        newLevelLayout.setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.removeView(newLevelLayout);
            }
        }));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShareSuccess(FightShareTask.FightShareEvent event) {
        bus.removeStickyEvent(event);

        // Only new-level shares are handled. The overlay is looked up by id because it may already
        // have been dismissed, in which case only the toast appears.
        if (FightShareTask.NEW_LEVEL_TYPE.equals(event.getShareType())) {
            View newLevelRoot = findViewById(R.id.new_level_root);
            if (newLevelRoot != null) {
                loadingView.removeView(newLevelRoot);
            }
            Toast.makeText(this, R.string.share_money_will_be_added, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBoughtSlot(FightBuySlotTask.FightBuySlotEvent fightBuySlotEvent) {
        super.onBoughtSlot(fightBuySlotEvent);
        // After a purchase the new slot becomes empty and the next index becomes the locked one.
        updateUserUI();
    }

    /**
     * backpackIndex is null for equipment slots and the artifact position for backpack slots. It
     * is forwarded unchanged to the dialog.
     */
    private View.OnClickListener itemSlotClickListener(final ItemSlot slot, final String slotID, final Integer backpackIndex) {
        return new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slot.isLocked()) {
                    // The locked artifact view always sits at index equal to the owned count, so
                    // its price is the store entry for count + 1. Example: with 3 slots owned,
                    // entry 4 is offered.
                    int nextSlot = fightDM.getUser().getArtifactsSlotsCount() + 1;
                    final SBConfig.StoreItem storeItem = fightDM.getConfig().getStore().getArtifactSlot().get(nextSlot);
                    ConfirmationDialog.show(HeroFightActivity.this, "" + storeItem.getTitle() + "?", storeItem.getCost(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The purchase starts only if checkMoney accepts the cost. true asks
                            // FightBuySlotTask for an artifact slot.
                            if (checkMoney(storeItem.getCost(), "slot")) {
                                taskManager.startTask(new FightBuySlotTask(true), BUY_SLOT_TASK);
                            }
                        }
                    });
                } else {
                    ShopItemBackpackDialog.showDialog(getFragmentManager(), slotID, backpackIndex);
                }
            }
        });
    }

    private View.OnClickListener armySlotClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkSecret runs on every army slot tap, before the lock check.
                adHelper.checkSecret();

                final ArmySlot armySlot = (ArmySlot) v;
                if (armySlot.isLocked()) {
                    // Same pricing rule as artifact slots: with 2 unit slots owned, unit slot
                    // entry 3 is offered.
                    int nextUnitSlot = fightDM.getUser().getUnitsSlotsCount() + 1;
                    final SBConfig.StoreItem storeItem = fightDM.getConfig().getStore().getUnitSlot().get(nextUnitSlot);

                    ConfirmationDialog.show(HeroFightActivity.this, "" + storeItem.getTitle() + "?", storeItem.getCost(), new SoundClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkMoney(storeItem.getCost(), "slot")) {
                                // false asks FightBuySlotTask for a unit slot rather than an
                                // artifact slot.
                                taskManager.startTask(new FightBuySlotTask(false), BUY_SLOT_TASK);
                            }
                        }
                    }));
                } else {
                    final SBArmyItem item = armySlot.getItem();
                    // Empty and filled unlocked slots both open the army dialog with whatever item
                    // the slot holds.
                    ArmyItemBackpackDialog.showDialog(getFragmentManager(), item);
                }
            }
        };
    }

    /**
     * The slot id doubles as the task tag, which lets onEvent put the spinner on the matching slot
     * view.
     */
    public void selectItem(final SBShopItem item, final String slotId, Integer backpackIndex) {
        taskManager.startTask(new FightSelectItemTask(item, slotId, backpackIndex), slotId);
    }

    /**
     * Builds a tag from the prefix, the item type and the item id.
     */
    private String selectItemTaskTag(SBShopItem item) {
        return SELECT_ITEM_TASK + item.getType() + item.getId().getId();
    }

    public void setArmyQuantity(SBArmyItem armyItem, int quantity) {
        // Every quantity change runs under one shared tag.
        taskManager.startTask(new FightSetArmyQuantityTask(armyItem, quantity), SET_ARMY_QUANTITY_TASK);
    }

    /**
     * Marker event with no data. Receiving it only turns the loading view off.
     */
    public static class HideVkSharingLoadingEvent {
    }
}
