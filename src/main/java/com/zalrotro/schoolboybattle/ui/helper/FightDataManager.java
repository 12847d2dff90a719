/*
 * Stores the game's local settings and player data in a private SharedPreferences file named
 * fight_data, and keeps the current user and config in memory. The user is parsed from JSON on
 * first read and written back on a background thread. The config comes from setConfig or, if none
 * is set, from a JSON resource bundled with the app. The other settings are simple keyed values
 * written with apply, which returns before the disk write ends.
 */
package com.zalrotro.schoolboybattle.ui.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalrotro.schoolboybattle.App;
import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBConfig;
import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;

public class FightDataManager {
   private static final String DATA_NAME = "fight_data";
   public static final String USER_PARAM = "USER_PARAM";
   private static final String PLAYER_ID = "PLAYER_ID";
   private static final String LAST_BANNER_CLICK_PARAM = "LAST_BANNER_CLICK_PARAM";
   public static final String SOUND_PARAM = "SOUND_PARAM";
   public static final String VK_ID_PARAM = "VK_ID_PARAM";
   public static final String GCM_TOKEN = "GCM_TOKEN";
   private final Context context;
   private SharedPreferences sp;
   private SBUser user;
   private SBConfig config;

   public FightDataManager(Context context) {
      this.context = context;
      sp = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
   }

   public void setConfig(SBConfig config) {
      this.config = config;
   }

   /**
    * Lazy: a null config, whether never set or set to null, is replaced by the bundled default on
    * the next call, and that default then stays cached.
    */
   public SBConfig getConfig() {
      if (config == null) {
         config = defaultConfig();
      }
      return config;
   }

   public void setPlayerId(String playerId) {
      sp.edit().putString(PLAYER_ID, playerId).apply();
   }

   /**
    * Returns an empty string until setPlayerId has stored a value.
    */
   public String getPlayerId() {
      return sp.getString(PLAYER_ID, "");
   }

   /**
    * When nothing is stored, the method returns null without caching it, so every call reads the
    * preferences again until a user is saved. A stored user is parsed with the shared Gson
    * instance once and then served from memory.
    */
   public SBUser getUser() {
      if (user == null) {
         String userStr = sp.getString(USER_PARAM, "");
         if (TextUtils.isEmpty(userStr)) {
            return null;
         }
         user = App.GSON.fromJson(userStr, SBUser.class);
      }
      return user;
   }

   /**
    * The cache is set at once, so getUser returns the new user before the background write
    * finishes. Each write stores the user set last, so writes that run out of order keep it.
    */
   public void setUser(final SBUser user) {
      this.user = user;
      new Thread(new Runnable() {
         @Override
         public void run() {
            // Locking on the preferences object keeps two background writes from running their
            // edit and apply steps at the same time.
            synchronized (sp) {
               sp.edit().putString(USER_PARAM, App.GSON.toJson(FightDataManager.this.user)).apply();
            }
         }
      }).start();
   }

   public void setLastBottomBannerLastClick(long lastBtClick) {
      sp.edit().putLong(LAST_BANNER_CLICK_PARAM, lastBtClick).apply();
   }

   public String getGCMToken() {
      // Returns the literal no_token when no token was saved, so callers can tell an unregistered
      // device from one with a stored token.
      return sp.getString(GCM_TOKEN, "no_token");
   }

   public void setGCMToken(String token) {
      sp.edit().putString(GCM_TOKEN, token).apply();
   }


   public long getLastBottomBannerLastClick() {
      return sp.getLong(LAST_BANNER_CLICK_PARAM, 0);
   }

   /**
    * Sound stays on by default until enableSound(false) is stored.
    */
   public boolean isSound() {
      return sp.getBoolean(SOUND_PARAM, true);
   }

   public void enableSound(boolean enable) {
      sp.edit().putBoolean(SOUND_PARAM, enable).apply();
   }

   /**
    * Static and built from the application instance, so it works without a FightDataManager. The
    * resource holds an SBBaseModel envelope, and only its payload is returned. The reader is
    * closed after parsing, and an error on close is ignored.
    */
   public static SBConfig defaultConfig() {
      InputStreamReader is = new InputStreamReader(App.getInstance().getResources()
            .openRawResource(R.raw.config));
      SBBaseModel<SBConfig> config = App.GSON.fromJson(is, new TypeToken<SBBaseModel<SBConfig>>() {
      }.getType());
      try { is.close(); } catch (IOException e) { }
      return config.getPayload();
   }

   public void setVkId(int vkId) {
      sp.edit().putInt(VK_ID_PARAM, vkId).apply();
   }

   /**
    * 0 means no VK id has been saved.
    */
   public int getVkId() {
      return sp.getInt(VK_ID_PARAM, 0);
   }
}
