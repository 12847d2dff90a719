/*
 * Inventory slot for an army item that adds a quantity label on top of the base SlotView. The
 * label is hidden when the slot is empty or locked, and an item with a count of zero counts as
 * empty, so it shows neither a quantity nor a preview.
 */
package com.zalrotro.schoolboybattle.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBArmyItem;
import com.zalrotro.schoolboybattle.utils.CodeUtils;
import com.squareup.picasso.Picasso;

public class ArmySlot extends SlotView<SBArmyItem> {

    private TextView quantityView;

    public ArmySlot(Context context) {
        super(context);
    }

    public ArmySlot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArmySlot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.army_slot_view;
    }

    @Override
    protected void init() {
        super.init();
        // The label is looked up only after super.init has run.
        quantityView = (TextView) findViewById(R.id.army_slot_quantity);
    }

    @Override
    protected void setEmpty() {
        super.setEmpty();
        quantityView.setVisibility(INVISIBLE);
    }

    @Override
    public void setLock() {
        super.setLock();
        quantityView.setVisibility(INVISIBLE);
    }

    @Override
    public void setItem(SBArmyItem item) {
        super.setItem(item);
        // Uses the overridden isEmpty, so an item with count 0 skips the label and the preview
        // image.
        if (!isEmpty()) {
            quantityView.setVisibility(VISIBLE);
            quantityView.setText(CodeUtils.amountToString(item.getCount(), true));
            // The preview image is loaded only when there is a URL; otherwise the slot image keeps
            // whatever it already shows.
            if (!TextUtils.isEmpty(item.getPreviewSlot())) {
                Picasso.with(getContext()).load(item.getPreviewSlot()).into(slotImage);
            }
        }
    }

    @Override
    public boolean isEmpty() {
        // Short-circuits, so getItem().getCount() is read only when the base class reports the
        // slot as non-empty.
        return super.isEmpty() || getItem().getCount() == 0;
    }
}
