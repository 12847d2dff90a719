/*
 * Entry screen that either sends a registered user straight to HeroFightActivity or collects a
 * name and signs the user up. A registered user also has the stored GCM token sent on a background
 * thread; otherwise RegistrationIntentService is started. Sign-up runs as a FightSignUpTask, and
 * its sticky success event opens the hero screen.
 */
package com.zalrotro.schoolboybattle.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.schoolboybattle.App;
import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.task.FightSignUpTask;
import com.zalrotro.schoolboybattle.ui.helper.RegistrationIntentService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends BaseFightActivity {
    private static final String SIGN_UP_TASK = "SIGN_UP_TASK";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The start button reveals the name dialog and hides itself, so it can't be pressed again.
        findViewById(R.id.splash_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.enter_name_dialog).setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
            }
        });

        final EditText name = (EditText) findViewById(R.id.enter_name_text);

        // Shared by the go button and the keyboard action; an empty name only shows a toast and
        // starts no task.
        final View.OnClickListener go = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameText = name.getText().toString();
                if (TextUtils.isEmpty(nameText)) {
                    Toast.makeText(SplashActivity.this, getString(R.string.enter_name_error), Toast.LENGTH_SHORT).show();
                } else {
                    taskManager.startTask(new FightSignUpTask(nameText, fightDM.getGCMToken()), SIGN_UP_TASK);
                }
            }
        };
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event is null for many soft-keyboard actions, so the IME done action is
                // checked separately. Returning false leaves the action unconsumed for default
                // handling.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    go.onClick(v);
                }
                return false;
            }
        });
        findViewById(R.id.enter_name_go).setOnClickListener(go);

        if (isRegister()) {

            // The token update runs off the main thread and any exception it throws is swallowed,
            // so the hero screen opens either way.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String gcmToken = fightDM.getGCMToken();

                    try {
                        App.getInstance().getApi().fightUpdateGcmToken(gcmToken);
                    } catch (Exception e) {
                        // a failed token update is ignored
                    }
                }
            }).start();


            HeroFightActivity.start(this);
        } else {

            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);

        }
    }

    /**
     * Left empty, so user updates routed through the base activity change nothing on this screen.
     */
    @Override
    public void updateUser() {

    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void onSignUp(FightSignUpTask.SuccessFightSignUp event) {
        // The sticky event is removed first so a later registration does not receive it again and
        // reopen the hero screen.
        bus.removeStickyEvent(event);
        HeroFightActivity.start(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SplashActivity.class));
    }

}
