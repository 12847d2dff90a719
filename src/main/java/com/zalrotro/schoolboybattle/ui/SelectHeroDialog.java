/*
 * Pages through the fight heroes one per page and lets the player confirm the shown hero as
 * theirs, labelling it as current, owned or to be bought. onStart registers on the event bus and
 * starts a task that loads the heroes. The sticky success event fills the pager and labels the
 * shown page; an empty list or a failed load closes the dialog. Confirm starts a select task
 * unless the shown hero is already the current one. The select task's success closes the dialog
 * and asks the hosting fight activity to refresh the user, and task status events drive a shared
 * loading view.
 */
package com.zalrotro.schoolboybattle.ui;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.App;
import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBHero;
import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.zalrotro.schoolboybattle.task.FightGetHeroesTask;
import com.zalrotro.schoolboybattle.task.FightSelectHeroTask;
import com.zalrotro.schoolboybattle.task.TaskManager;
import com.zalrotro.schoolboybattle.task.events.FailTaskEvent;
import com.zalrotro.schoolboybattle.task.events.StatusTaskChangedEvent;
import com.zalrotro.schoolboybattle.ui.widget.LoadingView;
import com.zalrotro.schoolboybattle.utils.CodeUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectHeroDialog extends NoTitlteDialog {
    private static final String TAG = "SelectHeroDialog";
    private static final String SELECT_HERO_TASK = "SELECT_HERO_TASK";
    private static final String GET_HEROES_TASK = "GET_HEROES_TASK";

    private EventBus bus = EventBus.getDefault();
    private ViewPager viewPager;
    private TaskManager taskManager = TaskManager.instance;
    private TextView confirm;
    private LoadingView loadingView;
    private Adapter adapter;
    /**
     * Read once in onViewCreated from the fight data manager. pageSelected and the confirm handler
     * compare heroes against it, and the shown code does not refresh it while the dialog is open.
     */
    private SBUser currentUser;
    private ImageButton leftArrow;
    private ImageButton rightArrow;

    public static void show(FragmentManager fragmentManager) {
        // Shows at most one copy: the call does nothing while a fragment with this tag is
        // attached.
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            SelectHeroDialog selectHeroDialog = new SelectHeroDialog();
            SelectHeroDialog.show(fragmentManager, selectHeroDialog, TAG);
        }
    }

    @Override
    public int layoutId() {
        return R.layout.dialog_select_hero;
    }

    @Override
    public void onViewCreated(final View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        currentUser = App.getInstance().getFightDataManager().getUser();
        // A player with no current hero has to choose one, so back and outside taps cannot close
        // the dialog.
        if (isFirstSelection())
            setCancelable(false);
        loadingView = (LoadingView) v.findViewById(R.id.loading_view);
        confirm = (TextView) v.findViewById(R.id.select_hero_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the pager's current page as the index into the loaded list. confirm is made
                // visible only in onHeroesLoaded, after a non-empty list arrives.
                SBHero hero = adapter.heroes.get(viewPager.getCurrentItem());
                // Picking the hero that is already current just closes the dialog. Any other hero
                // starts the select task with that hero's id string.
                if (currentUser != null && currentUser.getHero() != null && hero.getId().equals(currentUser.getHero().getId()))
                    dismissAllowingStateLoss();
                else {
                    taskManager.startTask(new FightSelectHeroTask(hero.getId().getId()), SELECT_HERO_TASK);
                }
            }
        });
        adapter = new Adapter(getActivity());
        leftArrow = (ImageButton) v.findViewById(R.id.select_hero_left);
        rightArrow = (ImageButton) v.findViewById(R.id.select_hero_right);
        viewPager = (ViewPager) v.findViewById(R.id.select_hero_pager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each arrow moves one page and stops at its own end of the list.
                if (viewPager.getCurrentItem() != 0)
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);

            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager.getCurrentItem() != adapter.getCount() - 1)
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });
    }

    /**
     * Hides the left arrow on the first page and the right arrow on the last, so a single hero
     * shows neither. Once the player has a hero, confirm is relabelled for the shown one:
     * confirmed for the current hero, confirm for one in the user's owned heroes, and otherwise a
     * buy label with the hero's cost and a diamond icon on its right.
     */
    private void pageSelected(int position) {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
        if (position == 0)
            leftArrow.setVisibility(View.GONE);
        if (position == adapter.getCount() - 1)
            rightArrow.setVisibility(View.GONE);
        if (!isFirstSelection()) {
            SBHero hero = adapter.heroes.get(viewPager.getCurrentItem());
            boolean found = false;
            for (SBHero existHero : currentUser.getHeroes()) {
                if (hero.getId().equals(existHero.getId()))
                    found = true;
            }
            if (currentUser.getHero().getId().equals(hero.getId())) {
                confirm.setText(R.string.select_hero_confirmed);
                confirm.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else if (found) {
                confirm.setText(R.string.select_hero_confirm);
                confirm.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                confirm.setText(String.format(getString(R.string.select_hero_buy_for), CodeUtils.amountToString(hero.getCost())));
                Drawable icon = CodeUtils.getDrawable(getActivity(), R.drawable.diamond_cell);
                confirm.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            }
        }
    }

    private boolean isFirstSelection() {
        // Returns true when there is no user, no hero, or a hero without an id; all three count as
        // never having chosen.
        return currentUser == null || currentUser.getHero() == null || currentUser.getHero().getId() == null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart delivers any sticky heroes or selection result posted while the
        // dialog was stopped. The heroes are requested again on every start.
        bus.register(this);
        taskManager.startTask(new FightGetHeroesTask(), GET_HEROES_TASK);
    }

    @Override
    public void onStop() {
        bus.unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHeroesLoaded(FightGetHeroesTask.GetHeroesSuccess event) {
        bus.removeStickyEvent(event);
        adapter.setHeroes(event.getHeroes());
        // An empty hero list closes the dialog. Otherwise the page shown is labelled and confirm
        // becomes visible.
        if (adapter.getCount() > 0) {
            pageSelected(viewPager.getCurrentItem());
            confirm.setVisibility(View.VISIBLE);
        } else
            dismissAllowingStateLoss();
    }

    /**
     * This subscription is not sticky, so a failure posted while the dialog is stopped is not
     * replayed. Only a failed heroes load closes the dialog; a failed selection leaves it open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onTaskException(FailTaskEvent event) {
        if (GET_HEROES_TASK.equals(event.getTag())) {
            dismissAllowingStateLoss();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHeroSelected(FightSelectHeroTask.SelectHeroSuccess event) {
        bus.removeStickyEvent(event);
        // Dismisses first, then the hosting activity, which must be a BaseFightActivity, refreshes
        // its user data.
        dismissAllowingStateLoss();
        ((BaseFightActivity) getActivity()).updateUser();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StatusTaskChangedEvent event) {
        bus.removeStickyEvent(event);
        // Shows the loading view while a tracked task runs and hides it when one finishes. Other
        // statuses and tags leave it unchanged.
        if (event.getTaskStatus() == StatusTaskChangedEvent.TaskStatus.RUN) {
            if (loadingViewTag(event.getTaskTag())) {
                loadingView.setLoading(true);
            }
        } else if (event.getTaskStatus() == StatusTaskChangedEvent.TaskStatus.FINISH) {
            if (loadingViewTag(event.getTaskTag())) {
                loadingView.setLoading(false);
            }
        }
    }

    private boolean loadingViewTag(String tag) {
        // && binds tighter than ||, so a select task always counts and a heroes task counts only
        // while no hero is loaded. Example: a reload in onStart after the heroes have arrived
        // returns false, so the pages stay uncovered.
        return SELECT_HERO_TASK.equals(tag) || GET_HEROES_TASK.equals(tag) && adapter.getCount() == 0;
    }

    /**
     * A plain helper, not a fragment: it inflates one hero page and fills in its name, scrollable
     * description, preview image and the four force and defense stats.
     */
    public static class HeroPage {
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
            return inflater.inflate(R.layout.fragment_hero, container, false);
        }

        public void onViewCreated(Context context, View v, SBHero hero) {

            TextView title = (TextView) v.findViewById(R.id.fragment_hero_title);
            TextView desc = (TextView) v.findViewById(R.id.fragment_hero_description);
            desc.setMovementMethod(new ScrollingMovementMethod());
            ImageView image = (ImageView) v.findViewById(R.id.fragment_hero_image);
            TextView force = (TextView) v.findViewById(R.id.fragment_hero_force);
            TextView protect = (TextView) v.findViewById(R.id.fragment_hero_protect);
            TextView magicForce = (TextView) v.findViewById(R.id.fragment_hero_magic_force);
            TextView magicProtect = (TextView) v.findViewById(R.id.fragment_hero_magic_protect);


            title.setText(hero.getName());
            desc.setText(hero.getDescription());
            Picasso.with(context).load(hero.getPreviewIcon()).into(image);
            force.setText(CodeUtils.amountToString(hero.getFeatures().getForce()));
            protect.setText(CodeUtils.amountToString(hero.getFeatures().getDefense()));
            magicForce.setText(CodeUtils.amountToString(hero.getFeatures().getMagicalForce()));
            magicProtect.setText(CodeUtils.amountToString(hero.getFeatures().getMagicalDefense()));
        }
    }

    /**
     * Builds each page on demand from the hero at that position and uses the page view itself as
     * the key, which isViewFromObject checks by identity.
     */
    private static class Adapter extends PagerAdapter {

        private final Context context;
        private List<SBHero> heroes = new ArrayList<>();

        private Adapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            SBHero hero = heroes.get(position);
            LayoutInflater inflater = LayoutInflater.from(context);
            HeroPage heroPage = new HeroPage();
            View root = heroPage.onCreateView(inflater, collection);
            heroPage.onViewCreated(context, root, hero);
            collection.addView(root);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return heroes.size();
        }

        /**
         * Replaces the list with the one given and notifies the pager; getCount, and with it the
         * arrows' limits, follow the new size.
         */
        public void setHeroes(List<SBHero> heroes) {
            this.heroes = heroes;
            notifyDataSetChanged();
        }
    }
}
