/*
 * Base dialog showing a four-column grid of items supplied by a subclass, with a shop button and a
 * loading overlay. onViewCreated builds the adapter. Every onStart then registers on the default
 * EventBus and calls updateData before updateList, so a subclass sets its selection before the
 * cells bind. onStop unregisters. Subclasses supply the items, the cell binding, the refresh logic
 * and the shop action.
 */
package com.zalrotro.schoolboybattle.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.ui.helper.SoundClickListener;
import com.zalrotro.schoolboybattle.ui.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BackpackDialog<T> extends NoTitlteDialog {
    /**
     * Fragment tag used when showing any backpack dialog.
     */
    protected static final String TAG = "BackpackDialog";

    protected LoadingView view;
    protected Adapter adapter;

    protected EventBus eventBus = EventBus.getDefault();


    protected static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }


    @Override
    public int layoutId() {
        return R.layout.dialog_backpack;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout root must be a LoadingView; subclasses toggle its loading state through this
        // field.
        this.view = (LoadingView) view;

        adapter = new Adapter();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.backpack_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setAdapter(adapter);
        bindCloseDialog(view);
        // The shop button's click is wrapped in SoundClickListener before it reaches openShop.
        view.findViewById(R.id.backpack_shop).setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShop();
            }
        }));
    }

    public abstract void updateData();

    public abstract void openShop();

    @Override
    public void onStart() {
        super.onStart();
        // Sticky events are delivered during registration, before the refresh; EventBus rejects a
        // subscriber class that has no @Subscribe methods.
        eventBus.register(this);
        updateData();
        updateList();
    }

    @Override
    public void onStop() {
        eventBus.unregister(this);
        super.onStop();
    }

    protected void updateList() {
        adapter.setList(getItems());
    }

    public abstract List<T> getItems();

    public abstract void bindItemToHolder(T item, Holder holder);

    public class Adapter extends RecyclerView.Adapter<Holder> {
        /**
         * Starts empty so the grid shows no cells before setList.
         */
        private List<T> list = new ArrayList<>();

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.backpack_cell, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            T t = list.get(position);
            bindItemToHolder(t, holder);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public void setList(List<T> list) {
            // A null list is ignored and the previous contents stay; a given list is kept by
            // reference, not copied.
            if (list != null) {
                this.list = list;
                notifyDataSetChanged();
            }
        }
    }

}
