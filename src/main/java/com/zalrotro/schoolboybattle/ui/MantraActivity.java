/*
 * Shows the hero's mantras in a scrolling list and lets the player start or speed up learning
 * them. The list is rebuilt from the user held by fightDM on resume, on user load, and whenever a
 * study or accelerate task posts its result event. Each row wraps a mantra in a MantraContainer
 * holding its countdown; rows of mantras being learned register with the shared TimerView, which
 * pushes time updates back through the holder's setTime. Tapping a locked row starts the study
 * task, while the accelerate button asks for confirmation and checks money before starting the
 * accelerate task.
 */
package com.zalrotro.schoolboybattle.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBMantra;
import com.zalrotro.schoolboybattle.task.FightAccelerateMantraTask;
import com.zalrotro.schoolboybattle.task.FightStudyMantraTask;
import com.zalrotro.schoolboybattle.ui.helper.SoundClickListener;
import com.zalrotro.schoolboybattle.ui.helper.TimerView;
import com.zalrotro.schoolboybattle.ui.widget.LoadingView;
import com.zalrotro.schoolboybattle.utils.CodeUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MantraActivity extends BaseFightActivity {
    private static final String GET_MANTRAS_TASK = "GET_MANTRAS_TASK";
    /**
     * Tags under which the study and accelerate tasks are started on taskManager.
     */
    private static final String STUDY_MANTRA_TASK = "STUDY_MANTRA_TASK";
    private static final String ACCELERATE_STUDYING_TASK = "ACCELERATE_STUDYING_TASK";

    public static void start(Context c){
        c.startActivity(new Intent(c, MantraActivity.class));
    }

    private RecyclerView list;
    private Adapter adapter;
    private LoadingView loadingView;
    /**
     * Read directly by the adapter; updateMantras replaces it with a new list instead of clearing
     * it, then notifies the adapter.
     */
    private ArrayList<MantraContainer> items = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mantra);

        loadingView = (LoadingView) findViewById(R.id.mantra_list_loading);
        list = (RecyclerView) findViewById(R.id.mantra_list);

        // The adapter reports zero rows until updateMantras fills items.
        adapter = new Adapter();
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume refreshes the rows and restarts countdowns from the mantras'
        // current values after returning to the screen.
        updateMantras();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void mantraStudied(FightStudyMantraTask.StudyMantraEvent event){
        // Sticky events stay on the bus until removed, so removing it here keeps the same result
        // from being handled again when the activity subscribes again.
        bus.removeStickyEvent(event);
        // The top panel and the list are refreshed together because the task result can change
        // both.
        updateTopPanel();
        updateMantras();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void mantraAccelerated(FightAccelerateMantraTask.AccelerateMantraEvent event){
        bus.removeStickyEvent(event);
        updateTopPanel();
        updateMantras();
    }

    @Override
    protected void userLoaded() {
        super.userLoaded();
        updateMantras();
    }

    private void updateMantras(){
        // Fresh containers are built from the mantras' current time values, so every countdown
        // restarts from the data held by fightDM.
        items = new ArrayList<>();
        List<SBMantra> mantras = fightDM.getUser().getHero().getMantras();

        for(SBMantra mantra : mantras){
            items.add(new MantraContainer(mantra));
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Pairs a mantra with a countdown that TimerView reads and writes through the Data interface.
     */
    private static class MantraContainer implements TimerView.Data{
        private final SBMantra mantra;
        // remaining time in milliseconds
        private long time;

        private MantraContainer(SBMantra mantra) {
            this.mantra = mantra;
            // getElapsedTime is taken as seconds and scaled to milliseconds, so 90 becomes 90000.
            this.time = mantra.getElapsedTime() * 1000L;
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

    private class Adapter extends RecyclerView.Adapter<Holder>{

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mantra_item, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class Holder extends RecyclerView.ViewHolder implements TimerView.View{
        private ImageView image;
        private TextView title;
        private TextView accelerate;
        private TextView timer;
        private ImageView stars;
        private TextView time;
        private TextView level;
        private TextView force, cost;
        /**
         * Set on every bind; the click listeners and setTime read this field when they run, so a
         * recycled holder always acts on the mantra it currently shows.
         */
        private SBMantra mantra;

        public Holder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.mantra_item_image);
            title = (TextView) itemView.findViewById(R.id.mantra_item_title);
            accelerate = (TextView) itemView.findViewById(R.id.mantra_item_accelerate);
            timer = (TextView) itemView.findViewById(R.id.mantra_item_timer);
            stars = (ImageView) itemView.findViewById(R.id.mantra_item_stars);
            time = (TextView) itemView.findViewById(R.id.mantra_item_time);
            level = (TextView) itemView.findViewById(R.id.mantra_item_level);
            force = (TextView) itemView.findViewById(R.id.mantra_item_force);
            cost = (TextView) itemView.findViewById(R.id.mantra_item_cost);
        }

        /**
         * Styling runs in two passes: the first chooses the active look (completed or being
         * learned) or the locked look, the second sets accelerate, timer and stars for the two
         * active states.
         */
        public void bind(final MantraContainer container){
            Context c = itemView.getContext();
            mantra = container.mantra;

            title.setText(mantra.getTitle());
            force.setText(String.valueOf(mantra.getForce()));
            cost.setText(String.valueOf(mantra.getManaCost()));

            if(mantra.isCompleted() || mantra.isStartLearning()){
                itemView.setBackgroundResource(R.drawable.background_magical_cell);
                image.setBackgroundResource(R.drawable.background_mantra_icons);
                Picasso.with(c).load(mantra.getPreviewStore()).into(image);
                title.setTextColor(ContextCompat.getColor(c, R.color.white));

                time.setVisibility(View.GONE);
                level.setVisibility(View.GONE);

                // Holders are recycled, so the listener is cleared or else an active row could
                // keep the study click set when it last showed a locked mantra.
                itemView.setOnClickListener(null);

                Drawable forceIcon = ContextCompat.getDrawable(c, R.drawable.icon_magic_attack);
                Drawable costIcon = ContextCompat.getDrawable(c, R.drawable.magic_damage_to_an_icon);

                force.setCompoundDrawablesWithIntrinsicBounds(forceIcon, null, null, null);
                cost.setCompoundDrawablesWithIntrinsicBounds(costIcon, null, null, null);

                force.setTextColor(ContextCompat.getColor(c, R.color.white));
                cost.setTextColor(ContextCompat.getColor(c, R.color.white));

            } else{
                itemView.setBackgroundResource(R.drawable.background_magical_cell_gray);
                image.setBackgroundResource(R.drawable.background_icons_mantra_gray);
                title.setTextColor(ContextCompat.getColor(c, R.color.black));

                itemView.setOnClickListener(new SoundClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's mantra field at click time, not the container
                        // captured at bind.
                        taskManager.startTask(new FightStudyMantraTask(mantra), STUDY_MANTRA_TASK);
                    }
                }));

                accelerate.setVisibility(View.GONE);
                time.setVisibility(View.VISIBLE);
                level.setVisibility(View.VISIBLE);
                stars.setVisibility(View.GONE);
                timer.setVisibility(View.GONE);

                Drawable forceIcon = ContextCompat.getDrawable(c, R.drawable.magic_damage_gray);
                Drawable costIcon = ContextCompat.getDrawable(c, R.drawable.manoemkost_gray);

                force.setCompoundDrawablesWithIntrinsicBounds(forceIcon, null, null, null);
                cost.setCompoundDrawablesWithIntrinsicBounds(costIcon, null, null, null);

                force.setTextColor(ContextCompat.getColor(c, R.color.black));
                cost.setTextColor(ContextCompat.getColor(c, R.color.black));

                time.setText(teachTime(c, mantra.getTimeLearning()));
                Picasso.with(c).load(mantra.getPreviewInactiveStore()).into(image);
                level.setText(String.valueOf(mantra.getAccessLevel()));

                // A locked row shows no countdown, so a recycled holder that was counting down for
                // another mantra is taken off the timer.
                TimerView.instance.remove(this);
            }

            // Only the two active states are handled here; the locked state was fully styled in
            // the else branch above.
            if(mantra.isCompleted()) {
                accelerate.setVisibility(View.GONE);
                timer.setVisibility(View.GONE);
                stars.setVisibility(View.VISIBLE);
                // Completed mantras need no countdown, which also ends the ticking after setTime
                // marks a mantra done.
                TimerView.instance.remove(this);
            } else if(mantra.isStartLearning()){
                accelerate.setVisibility(View.VISIBLE);
                timer.setVisibility(View.VISIBLE);
                // From here TimerView drives setTime on this holder with this container's
                // remaining time.
                TimerView.instance.add(this, container);
                stars.setVisibility(View.GONE);

                // Fills the button text with the amount of the accelerate cost.
                accelerate.setText(String.format(getString(R.string.mine_item_accelerate), mantra.getAccelerateCost().getAmount()));
                accelerate.setOnClickListener(new SoundClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmationDialog.show(MantraActivity.this, String.format(getString(R.string.accelerate_mana_confirm), mantra.getTitle()), mantra.getAccelerateCost(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // checkMoney gates the request; the task only starts when it
                                // returns true.
                                if(checkMoney(mantra.getAccelerateCost(), "mantra")){
                                    taskManager.startTask(new FightAccelerateMantraTask(mantra), ACCELERATE_STUDYING_TASK);
                                }
                            }
                        });
                    }
                }));
            }
        }

        @Override
        public void setTime(TimerView.Data data) {
            // At zero or below the mantra is marked completed locally and the whole list is
            // rebound; the next bind takes the completed branch, which removes this holder from
            // TimerView.
            if(data.getTime() <= 0){
                mantra.setCompleted(true);
                mantra.setStartLearning(false);
                adapter.notifyDataSetChanged();
            }else {
                // Shows the remaining milliseconds in the format produced by
                // CodeUtils.formatTimer.
                timer.setText(CodeUtils.formatTimer(itemView.getContext(), data.getTime()));
            }
        }
    }

    /**
     * Turns a learning time in seconds into a single rounded-down unit; for example 3599 gives 59
     * minutes, 5400 gives 1 hour, and 172800 gives 2 days.
     */
    private static String teachTime(Context c, long sec){
        String s;
        if(sec / 3600 < 1) {
            s = String.format(c.getString(R.string.min), sec / 60);
        } else if (sec / 86400 < 1){
            int hour = (int) (sec / 3600);
            // The plural resource picks its form from the hour count, which is also passed as the
            // format argument.
            s = String.format(c.getResources().getQuantityString(R.plurals.hour_plular, hour), hour);
        } else {
            int day = (int) (sec / 86400);
            s = String.format(c.getResources().getQuantityString(R.plurals.day_plular, day), day);
        }
        return s;
    }
}
