/*
 * Dialog that lists past battles. On start it registers with the bus and starts the history task;
 * the sticky success event fills the adapter, and status events carrying this dialog's task tag
 * show or hide the loading view. Each row shows the enemy avatar, a win or lose icon, a name line,
 * details, experience and coins. Tapping a row closes the dialog and opens the fight animation for
 * that battle.
 */
package com.zalrotro.schoolboybattle.ui;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBBattleHistory;
import com.zalrotro.schoolboybattle.task.FightGetHistory;
import com.zalrotro.schoolboybattle.task.TaskManager;
import com.zalrotro.schoolboybattle.task.events.StatusTaskChangedEvent;
import com.zalrotro.schoolboybattle.ui.helper.RoundedTransformation;
import com.zalrotro.schoolboybattle.ui.widget.LoadingView;
import com.zalrotro.schoolboybattle.utils.CodeUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BattleHistoryDialog extends NoTitlteDialog {
    private static final String DIALOG_TAG = "BattleHistoryDialog";

    /**
     * Status events are compared with this tag, so other tasks do not toggle this dialog's loading
     * view.
     */
    private static final String BATTLE_HISTORY_TASK = "BATTLE_HISTORY_TASK";

    private Adapter adapter;
    private LoadingView loadingView;

    private EventBus bus = EventBus.getDefault();

    private TaskManager taskManager = TaskManager.instance;

    /**
     * Each call shows a new instance under the same fragment tag.
     */
    public static void show(FragmentManager fm){
        final BattleHistoryDialog dialog = new BattleHistoryDialog();
        show(fm, dialog, DIALOG_TAG);
    }

    @Override
    public int layoutId() {
        return R.layout.dialog_battle_history;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindCloseDialog(view);
        loadingView = (LoadingView)view.findViewById(R.id.loading_view);
        // The adapter is created in onViewCreated, before onStart registers, so a sticky result
        // delivered at registration has a list to fill.
        adapter = new Adapter();
        final RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.battle_history_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        bus.register(this);
        // The history loads again on every start, including when the dialog returns from the
        // background.
        taskManager.startTask(new FightGetHistory(), BATTLE_HISTORY_TASK);
    }

    @Override
    public void onStop() {
        // A result that arrives after stop stays sticky and is applied on the next start.
        bus.unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHistoryLoaded(FightGetHistory.FightGetHistorySuccess event) {
        bus.removeStickyEvent(event);
        adapter.setList(event.getList());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StatusTaskChangedEvent event) {
        bus.removeStickyEvent(event);
        if (BATTLE_HISTORY_TASK.equals(event.getTaskTag())){
            // The loading view shows only while the status is RUN; any other status hides it.
            loadingView.setLoading(event.getTaskStatus() == StatusTaskChangedEvent.TaskStatus.RUN);
        }
    }

    public class Adapter extends RecyclerView.Adapter<Holder>{

        /**
         * Starts empty, so the list shows no rows until the history arrives.
         */
        private List<SBBattleHistory> list = new ArrayList<>();

        public void setList(List<SBBattleHistory> list) {
            // The list is replaced by reference and every row is rebound.
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.battle_history_item, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.bind(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    public class Holder extends RecyclerView.ViewHolder{

        private ImageView image;
        private ImageView result;
        private TextView name;
        private TextView date;
        private TextView exp;
        private TextView coins;

        @SuppressLint("SimpleDateFormat")
        private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");

        public Holder(View itemView) {
            super(itemView);

            image = (ImageView)itemView.findViewById(R.id.battle_history_item_image);
            result = (ImageView)itemView.findViewById(R.id.battle_history_item_result);
            name = (TextView)itemView.findViewById(R.id.battle_history_item_name);
            date = (TextView)itemView.findViewById(R.id.battle_history_item_date);
            exp = (TextView)itemView.findViewById(R.id.battle_history_item_exp);
            coins = (TextView)itemView.findViewById(R.id.battle_history_item_coins);
        }

        @SuppressLint("DefaultLocale")
        public void bind(final SBBattleHistory data){
            final Context c = itemView.getContext();

            // The avatar loads only for a non-empty URL; without one the placeholder replaces a
            // recycled row's avatar. The XHDPI transform is applied before the rounding.
            if (!TextUtils.isEmpty(data.getEnemyAvatar()))
                Picasso.with(c).load(data.getEnemyAvatar())
                        .transform(CodeUtils.XHDPI_TRANSFORM)
                        .transform(RoundedTransformation.big)
                        .placeholder(R.drawable.backpack_cell_background).into(image);
            else {
                Picasso.with(c).cancelRequest(image);
                image.setImageResource(R.drawable.backpack_cell_background);
            }

            // Any winner value other than "enemy", null included, shows the win icon.
            result.setImageResource("enemy".equals(data.getWinner()) ? R.drawable.battle_history_item_lose : R.drawable.battle_history_item_win);

            final String nameStr = String.format(c.getString(R.string.battle_with), data.getEnemyName());
            name.setText(nameStr);

            date.setText(data.getDetails());
            // Experience gets a "+ " prefix; coins are shown without one.
            exp.setText(String.format("+ %s", CodeUtils.amountToString(data.getEarnedXp(), true)));
            coins.setText(CodeUtils.amountToString(data.getEarnedCoins()));

            // The listener is set on each bind, so a recycled row opens the battle it now shows;
            // the dialog is dismissed before the activity starts with the captured context.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                    FightAnimationActivity.start(c, data.getBattleId());
                }
            });
        }
    }
}
