/*
 * Shows the fight units the player can recruit, lets them choose a count for each, and buys the
 * whole selection at once. onResume starts a units task, and its sticky success event sorts the
 * list into the adapter. The adapter then calls recalculatePurchases, which redraws the cells and
 * totals the chosen counts onto the buy button. The button runs checkMoney and then a buy task
 * that is given the buyUnit map; the buy success event closes the screen with a toast. Task status
 * events show and hide the loading view for the units task.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBArmyItem;
import com.zalrotro.schoolboybattle.api.model.SBCost;
import com.zalrotro.schoolboybattle.task.FightBuyUnitsTask;
import com.zalrotro.schoolboybattle.task.FightGetUnitsTask;
import com.zalrotro.schoolboybattle.task.events.StatusTaskChangedEvent;
import com.zalrotro.schoolboybattle.ui.helper.FeatureLayoutHelper;
import com.zalrotro.schoolboybattle.ui.helper.SoundClickListener;
import com.zalrotro.schoolboybattle.ui.widget.LoadingView;
import com.zalrotro.schoolboybattle.utils.CodeUtils;
import com.zalrotro.schoolboybattle.utils.UiUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecruitArmyActivity extends BaseFightActivity {

    private static final String UNIT_TASK = "UNIT_TASK";
    private static final String BUY_UNIT_TASK = "BUY_UNIT_TASK";
    private LoadingView loadingView;
    private Adapter adapter;
    /**
     * Maps a unit id string to the count chosen for it. Cells read it when they are bound and
     * recalculatePurchases totals it, so recalculatePurchases must run after any change for both
     * to redraw.
     */
    public HashMap<String, Integer> buyUnit = new HashMap<>();
    private TextView buyButton;

    public static void start(Context context) {
        context.startActivity(new Intent(context, RecruitArmyActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruit_army_fight);
        bindBackButton();
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        adapter = new Adapter();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recruit_army_fight_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        buyButton = (TextView) findViewById(R.id.recruit_army_fight_buy);
        // Runs once with an empty map and an empty list, so the total is zero and the buy button
        // starts hidden.
        recalculatePurchases();
    }

    /**
     * Redraws every cell, then prices the selection: for each id with a count above zero it scans
     * the loaded list and adds count times that unit's cost amount. Example: counts {a: 3, b: 0}
     * with a costing 10 give 30, and b is skipped. The currency of the total is that of the last
     * cost read during the scan.
     */
    public void recalculatePurchases() {
        adapter.notifyDataSetChanged();
        long amount = 0;
        SBCost cost = null;
        for (String unitId : buyUnit.keySet()) {
            int count = buyUnit.get(unitId);
            if (count > 0) {
                for (SBArmyItem unit : adapter.list) {
                    cost = unit.getCost();
                    if (unitId.equals(unit.getId().getId())) {
                        amount += count * unit.getCost().getAmount();
                    }
                }
            }
        }
        // A positive total shows the button with that cost and rebinds its click to buy exactly
        // this total; a zero total hides the button.
        if (amount > 0) {
            final SBCost armyCost = new SBCost(amount, cost.getCurrency());
            UiUtils.moneyText(buyButton, armyCost);
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setOnClickListener(new SoundClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // checkMoney gets the total and the "unit" kind, and the buy task is started
                    // under BUY_UNIT_TASK only when it returns true.
                    if (checkMoney(armyCost, "unit")) {
                        taskManager.startTask(new FightBuyUnitsTask(buyUnit), BUY_UNIT_TASK);
                    }
                }
            }));
        } else {
            buyButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The units are fetched again every time the screen returns to the foreground.
        taskManager.startTask(new FightGetUnitsTask(), UNIT_TASK);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void unitsLoaded(FightGetUnitsTask.FightGetUnitsSuccess event) {
        // Removing the sticky event keeps it from being delivered again on a later registration.
        bus.removeStickyEvent(event);
        List<SBArmyItem> list = event.getList();
        // Sorts the list in place by SBArmyItem's natural order before it reaches the adapter.
        Collections.sort(list);
        adapter.setData(list);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void unitsBought(FightBuyUnitsTask.BuyUnitsSuccess event) {
        bus.removeStickyEvent(event);
        // Closes the screen once the purchase succeeds and tells the player with a long toast.
        finish();
        Toast.makeText(RecruitArmyActivity.this, R.string.army_are_bought, Toast.LENGTH_LONG).show();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StatusTaskChangedEvent event) {
        bus.removeStickyEvent(event);
        if (event.getTaskStatus() == StatusTaskChangedEvent.TaskStatus.RUN) {
            // The spinner shows for the units task only while the list is still empty, so a reload
            // on resume leaves cells that are already loaded visible. It is hidden when that task
            // finishes.
            if (UNIT_TASK.equals(event.getTaskTag()) && adapter.list.size() == 0)
                loadingView.setLoading(true);
        } else if (event.getTaskStatus() == StatusTaskChangedEvent.TaskStatus.FINISH
                && UNIT_TASK.equals(event.getTaskTag())) {
            loadingView.setLoading(false);
        }
    }

    /**
     * Holds the loaded units. setData replaces the list and goes through recalculatePurchases,
     * which both notifies the view and recomputes the total.
     */
    private class Adapter extends RecyclerView.Adapter<Holder> {

        private List<SBArmyItem> list = new ArrayList<>();

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.recruit_army_cell, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.bind(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public void setData(List<SBArmyItem> units) {
            this.list = units;
            recalculatePurchases();
        }
    }

    private class Holder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView description;
        private ImageView icon;
        private FeatureLayoutHelper featureLayoutHelper;
        private TextView cost;

        public Holder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.recruit_army_сell_title);
            description = (TextView) itemView.findViewById(R.id.recruit_army_сell_description);
            icon = (ImageView) itemView.findViewById(R.id.recruit_army_сell_image);
            featureLayoutHelper = new FeatureLayoutHelper(itemView.findViewById(R.id.features_layout));
            cost = (TextView) itemView.findViewById(R.id.recruit_army_сell_cost);
        }

        public void bind(final SBArmyItem unit) {
            title.setText(unit.getTitle());
            description.setText(unit.getDescription());
            Context context = itemView.getContext();
            Picasso.with(context).load(unit.getPreviewStore()).into(icon);
            icon.setBackgroundResource(R.drawable.gray_box_hiring_troops);
            featureLayoutHelper.bindFeatures(unit.getFeatures());
            // The cell shows the unit price. When the unit has an entry in buyUnit, it shows the
            // count and the price merged through the dialog_shop_army_count format string.
            String text = CodeUtils.amountToString(unit.getCost());
            if (buyUnit.containsKey(unit.getId().getId()))
                text = String.format(context.getString(R.string.dialog_shop_army_count),
                        CodeUtils.amountToString(buyUnit.get(unit.getId().getId())), text);
            cost.setText(text);
            // Tapping a cell opens the item dialog for that unit.
            itemView.setOnClickListener(new SoundClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FightArmyItemDialog.show(getFragmentManager(), unit);
                }
            }));
        }
    }
}
