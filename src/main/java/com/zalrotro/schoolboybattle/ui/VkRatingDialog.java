/*
 * Dialog that loads a rating and lists its top 100 users, each with an avatar, a place cup, a
 * flag, a score and heroes. Each onStart registers with the event bus and starts a VkRatingTask.
 * On the main thread, the task's sticky result event fills the adapter and its status events drive
 * the loading indicator. A row is highlighted when its id matches the fight data manager's current
 * user.
 */
package com.zalrotro.schoolboybattle.ui;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.App;
import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBRatingVk;
import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.zalrotro.schoolboybattle.task.TaskManager;
import com.zalrotro.schoolboybattle.task.VkRatingTask;
import com.zalrotro.schoolboybattle.task.events.StatusTaskChangedEvent;
import com.zalrotro.schoolboybattle.ui.helper.RoundedTransformation;
import com.zalrotro.schoolboybattle.ui.widget.LoadingView;
import com.zalrotro.schoolboybattle.utils.CodeUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VkRatingDialog extends NoTitlteDialog {
    private static final String DIALOG_TAG = "VkRatingDialog";
    /**
     * Registered only between onStart and onStop, so events that arrive while the dialog is
     * stopped are not handled here.
     */
    private EventBus eventBus = EventBus.getDefault();
    private TaskManager taskManager = TaskManager.instance;
    public static final String VK_RATING_TASK = "VK_RATING_TASK";
    private Adapter adapter;
    private LoadingView loadingView;

    @Override
    public int layoutId() {
        return R.layout.dialog_vk_rating;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindCloseDialog(view);

        loadingView = (LoadingView) view.findViewById(R.id.loading_view);

        // Created in onViewCreated, which runs before onStart, so a sticky result delivered at
        // registration already has an adapter to fill.
        adapter = new Adapter();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.vk_rating_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        eventBus.register(this);
        // Reloads the rating every time the dialog starts, not just once when it is created.
        taskManager.startTask(new VkRatingTask(), VK_RATING_TASK);
    }

    @Override
    public void onStop() {
        eventBus.unregister(this);
        super.onStop();
    }

    public static void show(FragmentManager fm) {
        VkRatingDialog dialog = new VkRatingDialog();
        show(fm, dialog, DIALOG_TAG);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRatingLoaded(VkRatingTask.VkRatingEvent event) {
        // Removing the sticky result keeps a later dialog from showing it again as soon as that
        // dialog registers.
        eventBus.removeStickyEvent(event);
        adapter.setList(event.getRatingVk().getTop100());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StatusTaskChangedEvent event) {
        eventBus.removeStickyEvent(event);
        // Status events arrive for every task, so only those tagged VK_RATING_TASK toggle the
        // spinner, which shows while the status is RUN.
        if (VK_RATING_TASK.equals(event.getTaskTag())) {
            loadingView.setLoading(event.getTaskStatus() == StatusTaskChangedEvent.TaskStatus.RUN);
        }
    }

    public class Adapter extends RecyclerView.Adapter<Holder> {

        private List<SBRatingVk.User> list = new ArrayList<>();

        public void setList(List<SBRatingVk.User> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vk_rating_item, parent, false);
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
    }

    /**
     * Holds the row's views, which are looked up once per inflated row.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private ImageView image;
        private final ImageView cup;
        private final ImageView flag;
        private TextView name;
        private TextView exp;
        private LinearLayout heroContainer;

        public Holder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.vk_rating_item_image);
            cup = (ImageView) itemView.findViewById(R.id.vk_rating_item_cup);
            flag = (ImageView) itemView.findViewById(R.id.vk_rating_item_flag);
            name = (TextView) itemView.findViewById(R.id.vk_rating_item_name);
            exp = (TextView) itemView.findViewById(R.id.vk_rating_item_exp);
            heroContainer = (LinearLayout) itemView.findViewById(R.id.vk_rating_item_heroes_container);
        }

        /**
         * The lint suppression covers the locale-free String.format of the place and name.
         */
        @SuppressLint("DefaultLocale")
        public void bind(SBRatingVk.User data) {
            final Context c = itemView.getContext();
            SBUser user = App.getInstance().getFightDataManager().getUser();
            // Rows are recycled, so both branches set a background; without the else branch a
            // highlight could stay on another user's row.
            if (user.getId().equals(data.getId())) {
                itemView.setBackgroundResource(R.drawable.box_asset_rating);
            } else {
                itemView.setBackgroundResource(R.drawable.battle_history_item_background);
            }
            if (!TextUtils.isEmpty(data.getAvatar()))
                Picasso.with(c)
                        .load(data.getAvatar())
                        .transform(CodeUtils.XHDPI_TRANSFORM)
                        .transform(RoundedTransformation.big)
                        .into(image);
            else {
                // A recycled row drops the previous user's avatar.
                Picasso.with(c).cancelRequest(image);
                image.setImageDrawable(null);
            }
            // Places 1, 2 and 3 get gold, silver and bronze cups; any other place sets resource 0,
            // which clears an icon left over from a recycled row.
            switch (data.getPlace()) {
                case 1:
                    cup.setImageResource(R.drawable.cup_zoloto_reyting);
                    break;
                case 2:
                    cup.setImageResource(R.drawable.cup_serebro_reyting);
                    break;
                case 3:
                    cup.setImageResource(R.drawable.cup_bronza_reyting);
                    break;
                default:
                    cup.setImageResource(0);
                    break;
            }
            // Place 7 gives text starting with "7. " followed by the user's name.
            name.setText(String.format("%d. %s", data.getPlace(), data.getName()));
            exp.setText(CodeUtils.amountToString(data.getScore(), true));
            // Cleared before re-adding because a recycled row still holds the previous user's hero
            // views.
            heroContainer.removeAllViews();

            Picasso.with(c).load(data.getFlag()).into(flag);

            for (SBRatingVk.Hero hero : data.getHeroes()) {
                // Inflated with the container as parent so layout params apply, but not attached;
                // it is added explicitly once filled.
                View view = LayoutInflater.from(c).inflate(R.layout.vk_rating_item_hero, heroContainer, false);

                ImageView heroImage = (ImageView) view.findViewById(R.id.vk_rating_item_hero_image);
                TextView heroLevel = (TextView) view.findViewById(R.id.vk_rating_item_hero_level);

                Picasso.with(c)
                        .load(hero.getIcon())
                        .transform(CodeUtils.XHDPI_TRANSFORM)
                        .transform(RoundedTransformation.big)
                        .into(heroImage);
                heroLevel.setText(String.valueOf(hero.getLevel()));

                heroContainer.addView(view);
            }
        }
    }
}
