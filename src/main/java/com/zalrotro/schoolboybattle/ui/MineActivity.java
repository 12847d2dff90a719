/*
 * Shows the game's building catalogue as a list: buildings the user owns come first, followed by
 * the rest of the catalogue. Each row offers the action that fits the building's state (buy,
 * upgrade, hire a manager, collect, or speed up construction). Every resume starts
 * FightGetBuildingTask. The activity then listens on the event bus for the catalogue and for the
 * result events of its own tasks, and each result rebuilds the merged list through mergeBuildings.
 * Rows that are still under construction register with the shared TimerView, whose ticks update
 * the countdown. When a countdown reaches zero, the row flips to its completed layout.
 */
package com.zalrotro.schoolboybattle.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBBuilding;
import com.zalrotro.schoolboybattle.task.FightAccelerateBuildingTask;
import com.zalrotro.schoolboybattle.task.FightActivateManagerBuilding;
import com.zalrotro.schoolboybattle.task.FightBuyBuildingTask;
import com.zalrotro.schoolboybattle.task.FightCollectBuildingTask;
import com.zalrotro.schoolboybattle.task.FightGetBuildingTask;
import com.zalrotro.schoolboybattle.task.events.StatusTaskChangedEvent;
import com.zalrotro.schoolboybattle.ui.helper.SoundClickListener;
import com.zalrotro.schoolboybattle.ui.helper.TimerView;
import com.zalrotro.schoolboybattle.ui.widget.LoadingView;
import com.zalrotro.schoolboybattle.utils.CodeUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineActivity extends BaseFightActivity {

    /**
     * Tags that tie each started task to its status events; onEvent reacts only to
     * GET_BUILDING_TASK.
     */
    private static final String ACCELERATE_BUILDING_TASK = "ACCELERATE_BUILDING_TASK";
    private static final String BUY_BUILDING_TASK = "BUY_BUILDING_TASK";
    private static final String ACTIVATE_MANAGER_BUILDING_TASK = "ACTIVATE_MANAGER_BUILDING_TASK";
    private static final String COLLECT_BUILDING_TASK = "COLLECT_BUILDING_TASK";
    private static final String GET_BUILDING_TASK = "GET_BUILDING_TASK";

    /**
     * Entry point for other screens; it takes no extras because the activity loads everything it
     * needs in onResume.
     */
    public static void start(Context c) {
        c.startActivity(new Intent(c, MineActivity.class));
    }

    private RecyclerView list;
    private Adapter adapter;
    /**
     * Rows currently shown by the adapter; mergeBuildings replaces this list rather than clearing
     * it.
     */
    private ArrayList<BuildingContainer> items = new ArrayList<>();
    private LoadingView loadingView;
    /**
     * Full catalogue from the last GetBuildingEvent. It stays empty until the first load, so
     * merges before then list only the user's own buildings.
     */
    private List<SBBuilding> allBuildings = new ArrayList<>();

    /**
     * Only wires the list and its adapter; the data arrives later through bus events, after
     * onResume starts the load.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);

        loadingView = (LoadingView) findViewById(R.id.mine_list_loading);
        list = (RecyclerView) findViewById(R.id.mine_list);
        adapter = new Adapter();
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

    }

    /**
     * Reloads the catalogue on every return to the screen, so changes made elsewhere show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        taskManager.startTask(new FightGetBuildingTask(), GET_BUILDING_TASK);
    }

    /**
     * Handlers here remove their sticky event first, so the same result is not delivered again
     * when the activity registers on the bus later. The spinner is shown while the load task's
     * status is RUN and hidden for any other status.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StatusTaskChangedEvent ev) {
        bus.removeStickyEvent(ev);
        if (GET_BUILDING_TASK.equals(ev.getTaskTag())) {
            loadingView.setLoading(ev.getTaskStatus() == StatusTaskChangedEvent.TaskStatus.RUN);
        }
    }

    /**
     * Stores the new catalogue before merging, because mergeBuildings reads allBuildings.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void buildingsLoaded(FightGetBuildingTask.GetBuildingEvent ev) {
        bus.removeStickyEvent(ev);
        allBuildings = ev.getBuildings();
        mergeBuildings();
    }

    /**
     * This handler, and the three that follow, refresh the top panel and then re-merge against
     * fightDM's current user buildings, so balances and row states follow the finished action.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void buildingBought(FightBuyBuildingTask.BuyBuildingEvent ev) {
        bus.removeStickyEvent(ev);
        updateTopPanel();
        mergeBuildings();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void buildingAccelerated(FightAccelerateBuildingTask.AccelerateBuildingEvent ev) {
        bus.removeStickyEvent(ev);
        updateTopPanel();
        mergeBuildings();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void buildingCollected(FightCollectBuildingTask.CollectBuildingEvent ev) {
        bus.removeStickyEvent(ev);
        updateTopPanel();
        mergeBuildings();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void buildingManagerActivated(FightActivateManagerBuilding.ActivateManagerBuildingEvent ev) {
        bus.removeStickyEvent(ev);
        updateTopPanel();
        mergeBuildings();
    }

    /**
     * Builds the rows by id matching, with the owned buildings first in the user's order, then the
     * catalogue entries the user lacks in catalogue order. For example, with catalogue A, B, C and
     * user buildings [C], the rows are C (bought), A, B. The nested loop costs catalogue size
     * times owned count.
     */
    private void mergeBuildings() {
        items = new ArrayList<>();
        List<SBBuilding> notBoughtBuildings = new ArrayList<>();
        for (SBBuilding allBuilding : allBuildings) {
            boolean found = false;
            for (SBBuilding userBuilding : fightDM.getUser().getBuildings()) {
                if (allBuilding.getId().equals(userBuilding.getId())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                notBoughtBuildings.add(allBuilding);
            }
        }

        for (SBBuilding building : fightDM.getUser().getBuildings()) {
            BuildingContainer c = new BuildingContainer(building, true);
            items.add(c);
        }
        for (SBBuilding building : notBoughtBuildings) {
            BuildingContainer c = new BuildingContainer(building, false);
            items.add(c);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Pairs a building with its owned flag and carries the countdown that TimerView reads and
     * writes through getTime and setTime.
     */
    private static class BuildingContainer implements TimerView.Data {
        private final SBBuilding building;
        private final boolean bought;
        private long time;

        private BuildingContainer(SBBuilding building, boolean bought) {
            this.building = building;
            this.bought = bought;
            // Converts seconds to milliseconds using long arithmetic, so 90 becomes 90000;
            // Holder.setTime treats this value as the time left.
            time = building.getElapsedTime() * 1000L;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public void setTime(long time) {
            this.time = time;
        }
    }

    /**
     * Row view holder. The building field is the one bound most recently; the click listeners and
     * the timer callback read it.
     */
    private class Holder extends RecyclerView.ViewHolder implements TimerView.View {
        private ImageView image;
        private TextView level;
        private TextView title;
        private TextView revenue;
        private TextView got;
        private TextView accelerate;
        private View get;
        private ImageView manager;
        private ImageButton upgrade;
        private TextView timer;
        private TextView price;
        private ProgressBar revenueProgress;
        private View lockContainer;
        private TextView lock;

        private SBBuilding building;

        public Holder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.mine_item_image);
            level = (TextView) itemView.findViewById(R.id.mine_item_level);
            title = (TextView) itemView.findViewById(R.id.mine_item_title);
            revenue = (TextView) itemView.findViewById(R.id.mine_item_revenue);
            got = (TextView) itemView.findViewById(R.id.mine_item_got);
            accelerate = (TextView) itemView.findViewById(R.id.mine_item_accelerate);
            get = itemView.findViewById(R.id.mine_item_get);
            manager = (ImageView) itemView.findViewById(R.id.mine_item_manager);
            upgrade = (ImageButton) itemView.findViewById(R.id.mine_item_upgrade);
            timer = (TextView) itemView.findViewById(R.id.mine_item_timer);
            price = (TextView) itemView.findViewById(R.id.mine_item_price);
            revenueProgress = (ProgressBar) itemView.findViewById(R.id.mine_item_revenue_progress);
            lockContainer = itemView.findViewById(R.id.mine_item_lock);
            lock = (TextView) itemView.findViewById(R.id.mine_item_lock_text);

        }

        /**
         * Picks one of four layouts: owned and completed, owned and under construction, not owned
         * but available, or not owned and locked. Holders are recycled, so each branch sets the
         * visibility, listeners and timer registration of every view it uses. A stale value from
         * an earlier row would otherwise stay on screen.
         */
        public void bind(final BuildingContainer container) {
            Context c = itemView.getContext();
            building = container.building;

            title.setText(building.getTitle());
            revenue.setText(String.format(getString(R.string.mine_item_revenue), building.getRevenue().getAmount()));

            // Owned rows get no row-wide click, which removes the buy listener a recycled
            // not-owned row may have left behind.
            if (container.bought) {
                itemView.setSelected(true);
                itemView.setOnClickListener(null);
                lockContainer.setVisibility(View.GONE);

                Picasso.with(c).load(building.getIcon()).into(image);

                if (building.isCompleted()) {
                    itemView.setBackgroundResource(R.drawable.mine_background_bought);
                    revenue.setVisibility(View.VISIBLE);
                    got.setVisibility(View.VISIBLE);
                    manager.setVisibility(View.VISIBLE);
                    manager.setEnabled(!building.isManager());
                    revenueProgress.setVisibility(View.VISIBLE);
                    accelerate.setVisibility(View.GONE);
                    timer.setVisibility(View.GONE);
                    level.setVisibility(View.VISIBLE);

                    got.setText(String.format(getString(R.string.mine_item_got), building.getEarned(), building.getVolumeStorage()));
                    // The progress bar takes ints, so storage and earnings are cast; with storage
                    // 500 and earned 120, the bar is about a quarter full.
                    revenueProgress.setMax((int) building.getVolumeStorage());
                    revenueProgress.setProgress((int) building.getEarned());

                    // Upgrading is offered only below the config's level cap; with a cap of 10,
                    // level 9 gets the active button and level 10 gets the disabled one with no
                    // listener.
                    int maxLevel = fightDM.getConfig().getBuildings().getMaxAllowedLevelForUpgrade();
                    if (building.getLevel() < maxLevel) {
                        CodeUtils.widthWrap(upgrade);
                        price.setVisibility(View.VISIBLE);
                        upgrade.setImageResource(R.drawable.rise);
                        upgrade.setOnClickListener(new SoundClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The upgrade goes through the same buy task as a first purchase,
                                // priced at getCost. The task starts only after the user confirms
                                // and checkMoney returns true.
                                ConfirmationDialog.show(MineActivity.this,
                                        String.format(getString(R.string.buy_confirm), building.getTitle() + "-" + String.valueOf(building.getLevel() + 1)),
                                        building.getCost(),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (checkMoney(building.getCost(), "building")) {
                                                    taskManager.startTask(new FightBuyBuildingTask(building), BUY_BUILDING_TASK);
                                                }
                                            }
                                        });

                            }
                        }));

                    } else {
                        CodeUtils.widthWrap(upgrade);
                        upgrade.setImageResource(R.drawable.rise_disabled);
                        upgrade.setOnClickListener(null);
                        price.setVisibility(View.GONE);
                    }
                    level.setText(String.valueOf(building.getLevel()));
                    price.setText(CodeUtils.amountToString(building.getCost()));

                    // With a manager hired, the manual collect button and the storage bar are
                    // hidden. Otherwise the manager button offers to hire one, and the get button
                    // starts a collect task.
                    if (building.isManager()) {
                        manager.setImageResource(R.drawable.manager_active_button);
                        manager.setOnClickListener(null);

                        get.setVisibility(View.GONE);
                        revenueProgress.setVisibility(View.GONE);
                    } else {
                        manager.setImageResource(R.drawable.manager_passive_button);
                        manager.setOnClickListener(new SoundClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ConfirmationDialog.show(MineActivity.this,
                                        String.format(getString(R.string.buy_confirm), getString(R.string.manager)),
                                        building.getManagerCost(),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (checkMoney(building.getManagerCost(), "building")) {
                                                    taskManager.startTask(new FightActivateManagerBuilding(building), ACTIVATE_MANAGER_BUILDING_TASK);
                                                }
                                            }
                                        });

                            }
                        }));
                        get.setVisibility(View.VISIBLE);
                        get.setOnClickListener(new SoundClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                taskManager.startTask(new FightCollectBuildingTask(building), COLLECT_BUILDING_TASK);
                            }
                        }));
                    }
                    // Completed rows need no ticks; removing this holder stops the timer from
                    // driving it with a countdown left over from a recycled row.
                    TimerView.instance.remove(this);
                } else {
                    itemView.setBackgroundResource(R.drawable.mine_background_process);
                    revenue.setVisibility(View.GONE);
                    CodeUtils.width0(upgrade);

                    get.setVisibility(View.GONE);
                    got.setVisibility(View.GONE);
                    manager.setVisibility(View.GONE);
                    revenueProgress.setVisibility(View.GONE);
                    accelerate.setVisibility(View.VISIBLE);
                    timer.setVisibility(View.VISIBLE);
                    price.setVisibility(View.GONE);

                    // Registers this holder and its container so later ticks arrive in setTime.
                    // The first text is formatted from seconds, and later ticks use milliseconds.
                    TimerView.instance.add(this, container);
                    timer.setText(CodeUtils.formatTimerSeconds(c, building.getElapsedTime()));
                    accelerate.setText(String.format(getString(R.string.mine_item_accelerate), building.getAccelerateCost().getAmount()));
                    accelerate.setOnClickListener(new SoundClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The speed-up is paid with getAccelerateCost. The task starts only
                            // once the user confirms and checkMoney accepts the cost.
                            ConfirmationDialog.show(MineActivity.this,
                                    getString(R.string.speed_up_building),
                                    building.getAccelerateCost(),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (checkMoney(building.getAccelerateCost(), "building")) {
                                                taskManager.startTask(new FightAccelerateBuildingTask(building), ACCELERATE_BUILDING_TASK);
                                            }
                                        }
                                    });

                        }
                    }));

                    level.setText(String.valueOf(building.getLevel()));

                }
            } else {
                // For a building the user does not own, the whole row opens the purchase
                // confirmation at the basic cost, whether or not the building is locked.
                itemView.setBackgroundResource(R.drawable.mine_background_default);
                itemView.setSelected(false);
                itemView.setOnClickListener(new SoundClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmationDialog.show(MineActivity.this,
                                String.format(getString(R.string.buy_confirm), building.getTitle()),
                                building.getCostBasic(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (checkMoney(building.getCostBasic(), "building")) {
                                            taskManager.startTask(new FightBuyBuildingTask(building), BUY_BUILDING_TASK);
                                        }
                                    }
                                });
                    }
                }));
                lockContainer.setVisibility(View.VISIBLE);

                level.setVisibility(View.VISIBLE);
                revenue.setVisibility(View.VISIBLE);
                CodeUtils.width0(upgrade);

                get.setVisibility(View.GONE);
                got.setVisibility(View.VISIBLE);
                manager.setVisibility(View.GONE);
                revenueProgress.setVisibility(View.GONE);
                accelerate.setVisibility(View.GONE);
                timer.setVisibility(View.GONE);
                price.setVisibility(View.VISIBLE);
                TimerView.instance.remove(this);
                // Available buildings show their basic storage volume. Locked ones show the lock
                // overlay with the required access level, and the level field also shows that
                // access level.
                if (building.isAvailable()) {
                    lockContainer.setVisibility(View.GONE);
                    revenue.setVisibility(View.VISIBLE);
                    got.setVisibility(View.VISIBLE);
                    got.setText(String.format(getString(R.string.mine_item_volume), building.getVolumeStorageBasic()));
                } else {
                    lockContainer.setVisibility(View.VISIBLE);
                    lock.setText(String.format(getString(R.string.mine_item_level_for_work), building.getAccessLevel()));
                    revenue.setVisibility(View.GONE);
                    got.setVisibility(View.GONE);
                }
                Picasso.with(c).load(building.getIconGray()).into(image);
                level.setText(String.valueOf(building.getAccessLevel()));
                price.setText(CodeUtils.amountToString(building.getCostBasic().getAmount()));
            }
        }

        /**
         * TimerView callback: while time is left, it shows the formatted time. At zero or below,
         * it marks the building completed locally and redraws all rows, so this row rebinds in its
         * completed layout and leaves the timer.
         */
        @Override
        public void setTime(TimerView.Data data) {
            if (data.getTime() > 0) {
                timer.setText(CodeUtils.formatTimer(itemView.getContext(), data.getTime()));
            } else {
                building.setCompleted(true);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each row is inflated from mine_item and bound from items at its position; the item count
     * follows the list that mergeBuildings built last.
     */
    private class Adapter extends RecyclerView.Adapter<MineActivity.Holder> {

        @Override
        public MineActivity.Holder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_item, parent, false);
            return new MineActivity.Holder(itemView);
        }

        @Override
        public void onBindViewHolder(MineActivity.Holder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
