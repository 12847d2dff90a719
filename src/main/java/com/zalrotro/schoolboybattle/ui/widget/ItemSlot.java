package com.zalrotro.schoolboybattle.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBShopItem;
import com.squareup.picasso.Picasso;

/**
 * Equipment or artifact slot showing the icon of its item.
 */
public class ItemSlot extends SlotView<SBShopItem> {

    public ItemSlot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_slot_view;
    }

    @Override
    public void setItem(SBShopItem item) {
        super.setItem(item);
        if (!isEmpty()) {
            Picasso.with(getContext()).load(item.getIcon()).into(slotImage);
        }
    }

    /**
     * Taps anywhere on the slot go to the listener.
     */
    public void setClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
