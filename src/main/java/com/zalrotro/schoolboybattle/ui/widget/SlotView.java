package com.zalrotro.schoolboybattle.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalrotro.schoolboybattle.R;
import com.squareup.picasso.Picasso;

/**
 * A slot of the hero screen that holds one item, or is empty, or is locked (not bought yet).
 * Subclasses give the layout, which holds the views slot_image, slot_lock and slot_loading, and
 * show the item itself.
 */
public abstract class SlotView<T> extends FrameLayout {

    protected ImageView slotImage;
    private View lockView;
    private View loadingView;
    private T item;
    private boolean locked;

    public SlotView(Context context) {
        super(context);
        init();
    }

    public SlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected abstract int getLayoutId();

    protected void init() {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        slotImage = (ImageView) findViewById(R.id.slot_image);
        lockView = findViewById(R.id.slot_lock);
        loadingView = findViewById(R.id.slot_loading);
    }

    /**
     * Unlocks the slot and keeps the item; a null item (or one isEmpty rejects) shows the empty
     * slot.
     */
    public void setItem(T item) {
        this.item = item;
        locked = false;
        lockView.setVisibility(GONE);
        if (isEmpty()) {
            setEmpty();
        }
    }

    public T getItem() {
        return item;
    }

    /**
     * Clears the picture, also one still loading.
     */
    protected void setEmpty() {
        Picasso.with(getContext()).cancelRequest(slotImage);
        slotImage.setImageDrawable(null);
    }

    /**
     * Shows the slot as locked, with no item.
     */
    public void setLock() {
        item = null;
        setEmpty();
        locked = true;
        lockView.setVisibility(VISIBLE);
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isEmpty() {
        return item == null;
    }

    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? VISIBLE : GONE);
    }
}
