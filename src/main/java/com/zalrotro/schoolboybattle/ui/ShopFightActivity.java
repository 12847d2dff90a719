/*
 * Shows the fight shop as three swipeable pages (defences, artefacts, weapons), kept in step with
 * a row of radio-button tabs. Each resume starts a shop-loading task under a fixed tag. The sticky
 * success event stores the shop in the activity's data field and pushes it to every page
 * instantiated so far. Pages created later read the same field when their view is created.
 * Task-status events for that tag toggle a loading view, which appears only while no shop has been
 * loaded yet. Each page lists its items in a RecyclerView whose cells open an item dialog when
 * clicked, and the shared cell holder can also bind store items with a sale countdown.
 */
package com.zalrotro.schoolboybattle.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBConfig;
import com.zalrotro.schoolboybattle.api.model.SBCost;
import com.zalrotro.schoolboybattle.api.model.SBShop;
import com.zalrotro.schoolboybattle.api.model.SBShopItem;
import com.zalrotro.schoolboybattle.task.FightGetShopTask;
import com.zalrotro.schoolboybattle.task.events.StatusTaskChangedEvent;
import com.zalrotro.schoolboybattle.ui.helper.FeatureLayoutHelper;
import com.zalrotro.schoolboybattle.ui.helper.SoundClickListener;
import com.zalrotro.schoolboybattle.ui.helper.TimerView;
import com.zalrotro.schoolboybattle.ui.widget.LoadingView;
import com.zalrotro.schoolboybattle.utils.CodeUtils;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopFightActivity extends BaseFightActivity{

    /**
     * Tag under which the task manager runs the shop task; status events are matched against it.
     */
    private static final String SHOP_TASK = "SHOP_TASK";
    /**
     * Intent extra carrying the caller's slot id; it is only compared with the backpack slot to
     * choose the opening page.
     */
    private static final String SLOT_ID_PARAM = "SLOT_ID_PARAM";

    private LoadingView loadingView;


    private Adapter adapter;
    /**
     * Null until the first success event arrives; pages read it through the activity, and
     * Page.refresh does nothing while it is null.
     */
    private SBShop data;

    /**
     * The slot id only chooses the starting page: the backpack slot opens on artefacts, and any
     * other value, including null, leaves the pager on its first page.
     */
    public static void start(Context context, String slotID){
        Intent intent = new Intent(context, ShopFightActivity.class);
        intent.putExtra(SLOT_ID_PARAM, slotID);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_fight);
        bindBackButton();

        adapter = new Adapter(getFragmentManager());
        final ViewPager viewPager = ((ViewPager) findViewById(R.id.shop_fight_pager));
        viewPager.setAdapter(adapter);

        loadingView = ((LoadingView) findViewById(R.id.loading_view));

        ((RadioButton)findViewById(R.id.protect_tab)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // Tab order protect, artefact, weapon must match positions 0, 1, 2 in
                    // Adapter.getItem and the tabs array below.
                    viewPager.setCurrentItem(0);
                }
            }
        });

        RadioButton artefactTab = (RadioButton) findViewById(R.id.artefact_tab);
        artefactTab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    viewPager.setCurrentItem(1);
                }
            }
        });

        ((RadioButton)findViewById(R.id.weapon_tab)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    viewPager.setCurrentItem(2);
                }
            }
        });

        // A swiped page checks its tab, so the radio group matches the page shown.
        final int[] tabs = {R.id.protect_tab, R.id.artefact_tab, R.id.weapon_tab};
        // Checking an already checked button fires no listener, and the tab listeners only move
        // the pager, so a swipe and the tab listener settle after one round.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) findViewById(tabs[position])).setChecked(true);
            }
        });

        // The backpack slot only takes artefact items, so the shop opens on that page.
        if(HeroFightActivity.SLOT_BACKPACK.equals(getIntent().getStringExtra(SLOT_ID_PARAM))) {
            artefactTab.setChecked(true);
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen reloads the shop; the earlier data
        // stays in place meanwhile, which keeps the loading view hidden on reloads.
        taskManager.startTask(new FightGetShopTask(), SHOP_TASK);
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void shopLoaded(FightGetShopTask.GetFightShopSuccess shop){
        // Removing the sticky event keeps EventBus from delivering the same shop again when this
        // subscriber registers later.
        bus.removeStickyEvent(shop);
        data = shop.getShop();
        adapter.updateData();
    }



    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final StatusTaskChangedEvent event) {
        bus.removeStickyEvent(event);
        // RUN shows the loading view only for the first load, when data is still null; FINISH for
        // the shop tag always hides it. Events with other tags are dropped from the sticky store
        // but change nothing here.
        if(event.getTaskStatus() == StatusTaskChangedEvent.TaskStatus.RUN){
            if(SHOP_TASK.equals(event.getTaskTag()) && data == null){
                loadingView.setLoading(true);
            }
        } else if(event.getTaskStatus() == StatusTaskChangedEvent.TaskStatus.FINISH){
            if(SHOP_TASK.equals(event.getTaskTag())){
                loadingView.setLoading(false);
            }
        }
    }



    /**
     * Pager adapter for the three pages; it also keeps its own list of pages so that new shop data
     * can be pushed to them.
     */
    private static class Adapter extends FragmentPagerAdapter {

        /**
         * Weak references let updateData skip pages that have been collected. The list gains an
         * entry the first time the pager shows a page, also one restored after the activity was
         * re-created, which getItem never sees.
         */
        private List<WeakReference<Page>> fragments = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            // Called only when the FragmentManager has no fragment for this position yet; restored
            // fragments skip this method.
            Page fragment;
            switch (position) {
                case 0:
                    fragment = new ProtectPage();
                    break;
                case 1:
                    fragment = new ArtifactPage();
                    break;
                case 2:
                    fragment = new WeaponPage();
                    break;
                default:
                    // Reached only for positions outside 0 to 2, which getCount rules out.
                    throw new IllegalStateException();
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Super returns either a fresh page from getItem or one that the FragmentManager
            // restored; the cast holds because all three pages extend Page.
            Page page = (Page) super.instantiateItem(container, position);
            // A page attached again is already listed.
            for (WeakReference<Page> pageRef : fragments) {
                // Matches by identity. References whose pages were collected are never removed, so
                // the list only grows.
                if (pageRef.get() == page) return page;
            }
            fragments.add(new WeakReference<>(page));
            return page;
        }

        @Override
        public int getCount() {
            // Must equal the number of getItem cases and the length of the tabs array in onCreate.
            return 3;
        }

        /**
         * Reaches only pages shown so far; pages shown later load data themselves in
         * onViewCreated.
         */
        public void updateData(){
            for (WeakReference<Page> pageRef : fragments) {
                Page page = pageRef.get();
                if(page != null) {
                    page.refresh();
                }
            }
        }
    }

    /**
     * Defence items of the current shop; called only from refresh, after data has been checked for
     * null.
     */
    public static class ProtectPage extends Page {

        @Override
        public List<SBShopItem> getItems(ShopFightActivity activity) {
            return activity.data.getDefences();
        }
    }

    public static class ArtifactPage extends Page{
        @Override
        public List<SBShopItem> getItems(ShopFightActivity activity) {
            return activity.data.getArtifacts();
        }
    }

    public static class WeaponPage extends Page{
        @Override
        public List<SBShopItem> getItems(ShopFightActivity activity) {
            return activity.data.getWeapons();
        }
    }


    /**
     * Base for the three pages: it builds the list view and fills it from whichever shop category
     * the subclass picks in getItems.
     */
    public static abstract class Page extends Fragment{

        private RecyclerView recyclerView;
        private ListAdapter adapter;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The dialog opened from a cell is shown with this fragment manager.
            adapter = new ListAdapter(getFragmentManager());
            recyclerView = (RecyclerView) inflater.inflate(R.layout.shop_fight_fragment, container, false);
            recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
            recyclerView.setAdapter(adapter);
            return recyclerView;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Pages created after the shop arrived fill themselves here, because updateData
            // reaches only pages that were already listed.
            refresh();
        }

        public void refresh(){
            ShopFightActivity activity = (ShopFightActivity) getActivity();
            // Skips the update when the page is detached or no shop has arrived yet; the list then
            // keeps its earlier contents, which are empty at first.
            if(activity != null && activity.data != null){
                adapter.setList(getItems(activity));
            }
        }

        public abstract List<SBShopItem> getItems(ShopFightActivity activity);
    }


    private static class ListAdapter extends RecyclerView.Adapter<ItemHolder>{
        /**
         * Starts empty so the list shows no rows before the first setList.
         */
        private List<SBShopItem> list = new ArrayList<>();

        private final FragmentManager fragmentManager;


        public ListAdapter(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.fight_shop_cell, parent, false);
            return new ItemHolder(item);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            final SBShopItem item = list.get(position);
            holder.bind(item);
            // The listener is set again on each bind, so a recycled holder opens the dialog for
            // the item it now shows; the click is wrapped to also play a sound.
            holder.itemView.setOnClickListener(new SoundClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FightShopItemDialog.show(fragmentManager, item);
                }
            }));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public void setList(List<SBShopItem> list) {
            // Keeps the given list itself rather than a copy, then rebinds every visible row.
            this.list = list;
            notifyDataSetChanged();
        }
    }


    /**
     * Cell holder shared by this shop's list and by store items from ShopWarcoinsActivity; as a
     * TimerView.View it receives countdown ticks while registered with TimerView.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder implements TimerView.View{
        private TextView title;
        private TextView description;
        private TextView cost;
        private ImageView image;
        private ImageView currency;
        private FeatureLayoutHelper featureLayoutHelper;
        private TextView level;
        private TextView saleTitle;
        private TextView saleTime;
        private ImageView saleImage;
        private TextView saleValue;

        public ItemHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.fight_shop_item_title);
            description = (TextView) itemView.findViewById(R.id.fight_shop_item_description);
            cost = (TextView) itemView.findViewById(R.id.fight_shop_item_cost);
            image = (ImageView) itemView.findViewById(R.id.fight_shop_item_image);
            currency = (ImageView) itemView.findViewById(R.id.fight_shop_item_currency);
            featureLayoutHelper = new FeatureLayoutHelper(itemView);
            level = (TextView) itemView.findViewById(R.id.fight_shop_item_level);



            saleTitle = (TextView) itemView.findViewById(R.id.fight_shop_item_sale_title);
            saleTime = (TextView) itemView.findViewById(R.id.fight_shop_item_sale_time);
            saleImage = (ImageView) itemView.findViewById(R.id.fight_shop_item_sale_image);
            saleValue = (TextView) itemView.findViewById(R.id.fight_shop_item_sale_value);
        }



        /**
         * Fills the cell from a shop item; the visibility of the level, feature and sale views is
         * left as inflated, since only bindStoreItem changes it.
         */
        public void bind(SBShopItem item) {
            title.setText(item.getTitle());
            description.setText(item.getDescription());

            SBCost cost = item.getCost();

            bindCurrency(cost);

            this.cost.setText(CodeUtils.amountToString(cost));
            level.setText(String.valueOf(item.getFeatures().getLevel()));
            // Picasso loads the icon asynchronously, applying the XHDPI transform before setting
            // it into the image view.
            Picasso.with(itemView.getContext()).load(item.getIcon()).transform(CodeUtils.XHDPI_TRANSFORM).into(image);

            featureLayoutHelper.bindFeatures(item.getFeatures());
        }


        /**
         * Binds a store item: level and features are hidden, and the sale views stay hidden unless
         * a running discount applies.
         */
        public void bindStoreItem(ShopWarcoinsActivity.ListItem listItem) {
            SBConfig.StoreItem item = listItem.getItem();
            title.setText(item.getTitle());

            featureLayoutHelper.setVisibility(View.INVISIBLE);
            level.setVisibility(View.INVISIBLE);

            saleTitle.setVisibility(View.GONE);
            saleTime.setVisibility(View.GONE);
            saleImage.setVisibility(View.GONE);
            saleValue.setVisibility(View.GONE);

            Context context = itemView.getContext();

            if(item instanceof SBConfig.StoreGPItem){
                // Google Play items show their price text without the currency icon, so the icon
                // is given zero width.
                CodeUtils.width0(currency);
                SBConfig.StoreGPItem storeGPItem = (SBConfig.StoreGPItem) item;


                SBConfig.Discount discount =  storeGPItem.getDiscount();

                // The sale block appears only for an item that has a discount and time left; for
                // example, a remaining time of 0 keeps all four sale views GONE and unregisters
                // the holder. Registering with TimerView makes it push later times through
                // setTime.
                if(discount != null && listItem.getTime() > 0) {
                    saleTitle.setVisibility(View.VISIBLE);
                    saleTime.setVisibility(View.VISIBLE);
                    saleImage.setVisibility(View.VISIBLE);
                    saleValue.setVisibility(View.VISIBLE);
                    saleValue.setText(String.format(context.getString(R.string.fight_shop_item_sale_value), discount.getDiscountValue()));

                    saleTime.setText(CodeUtils.formatTimer(itemView.getContext(), listItem.getTime()));
                    TimerView.instance.add(this, listItem);
                } else {
                    // Unregistering stops a recycled holder from receiving ticks meant for the
                    // item it showed before.
                    TimerView.instance.remove(this);
                }



                this.cost.setText(storeGPItem.getGpPrice());
            } else {
                TimerView.instance.remove(this);
                SBCost cost = item.getCost();

                bindCurrency(cost);
                // Restores the icon width that the Google Play branch may have zeroed on this
                // recycled holder.
                CodeUtils.widthWrap(currency);


                this.cost.setText(CodeUtils.amountToString(cost));
            }

            description.setText(item.getDescription());

            Picasso.with(itemView.getContext()).load(item.getIcon()).into(image);

        }

        @Override
        public void setTime(TimerView.Data time) {
            // Times at zero or below are ignored, so the last shown countdown stays on screen.
            if (time.getTime() > 0) {
                saleTime.setText(CodeUtils.formatTimer(itemView.getContext(), time.getTime()));
            }
        }

        private void bindCurrency(SBCost cost) {
            // Crystal costs show the diamonds icon; all other costs show the coin icon.
            if(cost.isCrystals()){
                currency.setImageResource(R.drawable.diamonds_icon);
            } else {
                currency.setImageResource(R.drawable.coin_icon);
            }
        }
    }
}
