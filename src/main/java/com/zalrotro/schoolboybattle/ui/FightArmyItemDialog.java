/*
 * Shows an army unit from the shop in a dialog where the player picks how many to recruit, then
 * stores that count on the hosting RecruitArmyActivity. The inherited fields are filled from the
 * unit's data, and the count field starts from any count chosen earlier for the same unit. Every
 * change to the count goes through the text watcher, which recomputes the total cost and shows the
 * submit button only for a positive count. Plus and minus buttons change the count by one per tap
 * and keep repeating, faster over time, while held.
 */
package com.zalrotro.schoolboybattle.ui;

import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBArmyItem;
import com.zalrotro.schoolboybattle.api.model.SBCost;
import com.zalrotro.schoolboybattle.api.model.SBFeatures;
import com.zalrotro.schoolboybattle.utils.CodeUtils;
import com.squareup.picasso.Picasso;

public class FightArmyItemDialog extends FightItemDialog<SBArmyItem> {
    private static final String TAG = FightArmyItemDialog.class.getSimpleName();

    /**
     * The unit must be put into the arguments before the dialog is shown, because the base class
     * reads it back in onViewCreated.
     */
    public static void show(final FragmentManager fragmentManager, final SBArmyItem shopItem) {
        FightArmyItemDialog dialog = new FightArmyItemDialog();
        dialog.putData(shopItem);
        show(fragmentManager, dialog, TAG);
    }

    private EditText amount;

    /**
     * Current count, kept separately from the field text so the plus/minus buttons can step it
     * without parsing.
     */
    private int amountValue;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The base call must run first, since it loads data and binds the shared views used below.
        super.onViewCreated(view, savedInstanceState);
        title.setText(data.getTitle());
        Picasso.with(getActivity())
               .load(data.getPreviewBattle())
               .into(image);
        description.setText(data.getDescription());
        SBFeatures features = data.getFeatures();
        force.setText(String.valueOf(features.getForce()));
        health.setText(String.valueOf(features.getHealth()));
        protect.setText(String.valueOf(features.getDefense()));
        magicalDefense.setText(String.valueOf(features.getMagicalDefense()));
        magicalForce.setText(String.valueOf(features.getMagicalForce()));
        // Army units show no mana, so both views are hidden; INVISIBLE keeps their space in the
        // layout.
        view.findViewById(R.id.dialog_fight_item_mana_volume_title).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.dialog_fight_item_mana_volume).setVisibility(View.INVISIBLE);

        ViewStub viewStub = (ViewStub) view.findViewById(R.id.dialog_fight_item_stub);
        // The stub is inflated before the count field and plus/minus buttons are looked up.
        viewStub.inflate();
        RecruitArmyActivity recruitArmyActivity = (RecruitArmyActivity) getActivity();
        // Null when no count was stored for this unit id yet, which the code below treats as 0.
        Integer previousCount = recruitArmyActivity.buyUnit.get(data.getId().getId());
        needLevel.setVisibility(View.GONE);
        amount = (EditText) view.findViewById(R.id.dialog_fight_item_count);
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field counts as 0, so clearing the text hides the button instead of
                // failing.
                amountValue = !TextUtils.isEmpty(editable) ? Integer.parseInt(editable.toString()) : 0;
                SBCost itemCost = data.getCost();
                // Total cost is the unit price times the count, in the unit's currency; for
                // example a price of 50 and a count of 3 give 150.
                SBCost totalCost = new SBCost(itemCost.getAmount() * amountValue, itemCost.getCurrency());
                submit.setText(String.format(getActivity().getString(R.string.dialog_shop_army_cost), CodeUtils.amountToString(totalCost)));
                if (amountValue > 0) {
                    submit.setVisibility(View.VISIBLE);
                } else {
                    submit.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Set only after the watcher is attached, so setAmount fires it and the initial button
        // text and visibility match the restored count.
        amountValue = previousCount != null ? previousCount : 0;
        setAmount();
        view.findViewById(R.id.dialog_fight_item_plus).setOnTouchListener(new TouchManager(1));
        view.findViewById(R.id.dialog_fight_item_minus).setOnTouchListener(new TouchManager(-1));
    }

    private void setAmount() {
        amount.setText(String.valueOf(amountValue));
    }


    @Override
    protected void submit() {
        // The button is visible only for a count above 0, so a zero count is never stored.
        if (submit.getVisibility() == View.VISIBLE) {
            dismissAllowingStateLoss();
            RecruitArmyActivity recruitArmyActivity = (RecruitArmyActivity) getActivity();
            // The count is read back from the field and stored under the unit id, replacing any
            // earlier count for that unit.
            recruitArmyActivity.buyUnit.put(data.getId().getId(), Integer.parseInt(amount.getText().toString()));
            recruitArmyActivity.recalculatePurchases();

        }
    }

    /**
     * Turns touches on a plus or minus button into count changes: a single tap applies the delta
     * once, a long press starts a background thread that keeps applying it until the next touch
     * event.
     */
    public class TouchManager implements View.OnTouchListener {

        private final Handler handler;

        private final int deltaValue;
        private Thread longPressThread;
        private GestureDetectorCompat gestureDetectorCompat;

        public TouchManager(final int delta) {
            this.deltaValue = delta;
            // The handler runs on the main looper, so the repeating thread can post view updates
            // to the UI thread.
            handler = new Handler(amount.getContext().getMainLooper());
            gestureDetectorCompat = new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent motionEvent) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent motionEvent) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    changeValue(delta);
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent motionEvent) {
                    longPressThread = new Thread(new Runnable() {

                        private long sleep = 300;
                        private int step = 0;
                        private int edge = 5;

                        @Override
                        public void run() {

                            // repeats the change until the next touch, speeding up after each edge step
                            while (!Thread.interrupted()) {
                                // Views may only be changed on the UI thread, so each step is
                                // posted through the handler instead of run here.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        changeValue(deltaValue);
                                    }
                                });
                                try {
                                    Thread.sleep(sleep);
                                } catch (InterruptedException e) {
                                    break;
                                }
                                // With the starting values the gap is 300 ms for the first six
                                // steps, then 200 ms after step 5 and 100 ms after step 15; at 100
                                // ms the check fails and the speed stays there.
                                if (step == edge && sleep > 100) {
                                    sleep -= 100;
                                    edge += 10;
                                }
                                step += 1;
                            }
                        }
                    });
                    longPressThread.start();
                }

                @Override
                public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                    return false;
                }
            });
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Any touch event, including lifting the finger, stops the repeating thread before the
            // event reaches the detector.
            if (longPressThread != null) {
                longPressThread.interrupt();
                longPressThread = null;
            }
            return gestureDetectorCompat.onTouchEvent(motionEvent);
        }
        private void changeValue(int delta) {
            // Setting the text fires the watcher, which recalculates the cost and the button
            // visibility. The count stops at 0.
            amountValue = Math.max(0, amountValue + delta);
            setAmount();
        }
    }
}
