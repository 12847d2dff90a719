/*
 * Retrofit 1 description of the game server's REST endpoints, all plain GET requests relative to
 * the base URL. Each method returns its SBBaseModel wrapper directly, so a call runs synchronously
 * on the calling thread. On Android it therefore has to run off the main thread. Fixed query parts
 * written in the path, such as "?mode=history", are kept, and the @Query arguments are appended
 * after them. Retrofit 1 leaves out a @Query whose value is null. The interceptor in App adds the
 * device, app, version, platform and locale parameters to every call.
 */
package com.zalrotro.schoolboybattle.api;

import com.zalrotro.schoolboybattle.api.model.SBArmyItem;
import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBBattleHistory;
import com.zalrotro.schoolboybattle.api.model.SBBattleResult;
import com.zalrotro.schoolboybattle.api.model.SBBuilding;
import com.zalrotro.schoolboybattle.api.model.SBConfig;
import com.zalrotro.schoolboybattle.api.model.SBHero;
import com.zalrotro.schoolboybattle.api.model.SBMantra;
import com.zalrotro.schoolboybattle.api.model.SBRateCheck;
import com.zalrotro.schoolboybattle.api.model.SBRatingVk;
import com.zalrotro.schoolboybattle.api.model.SBSelectEnemy;
import com.zalrotro.schoolboybattle.api.model.SBShop;
import com.zalrotro.schoolboybattle.api.model.SBSkippedBattle;
import com.zalrotro.schoolboybattle.api.model.SBUser;

import java.util.List;
import java.util.Map;

import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface Api {

    /**
     * Default base; paths are appended to it, e.g. "/user" is requested at URL + "/user", unless
     * the "api.url" system property overrides it in App.
     */
    String URL = "https://api.game.example/api";

    String U_ID_PARAM = "u_id";

    /**
     * GET /api/user
     * Returns information about authenticated user.
     */
    @GET("/user")
    SBBaseModel<SBUser> fightUser();

    /**
     * GET /api/sign_up
     * Register new user.
     */
    @GET("/sign_up")
    SBBaseModel<SBUser> fightSignUp(
            @Query(value = "device_model") String deviceModel,
            @Query(value = "device_model_name") String deviceModelName,
            @Query(value = "device_name") String deviceName,
            @Query(value = "device_os") String deviceOs,
            @Query(value = "gcm_token") String gcmToken,
            @Query(value = "platform") String platform,
            @Query(value = "timezone") String timezone,
            @Query(value = "root_check") boolean rootCheck,
            @Query(value = "name") String name
    );

    /**
     * GET /api/pick_up?from={from}
     */
    @GET("/pick_up")
    SBBaseModel<SBSelectEnemy> fightSelectEnemy(
            @Query(value = "from") String from);

    /**
     * GET /api/heroes
     * Returns all availible heroes.
     */
    @GET("/heroes")
    SBBaseModel<List<SBHero>> fightGetHeroes();

    /**
     * GET /api/market
     * Returns information about shop.
     */
    @GET("/market")
    SBBaseModel<SBShop> fightGetShop();

    /**
     * GET /api/units_select?{units}
     * Set unit quantities, passed as query parameters.
     */
    @GET("/units_select")
    SBBaseModel<SBUser> fightSetArmyQuantity(@QueryMap Map<String, String> map);

    /**
     * GET /api/leave_battle
     * Leave battle.
     */
    @GET("/leave_battle")
    SBBaseModel<SBUser> fightLeaveBattle();

    /**
     * GET /api/units
     * Returns list of units available to player.
     */
    @GET("/units")
    SBBaseModel<List<SBArmyItem>> fightGetUnits();

    /**
     * GET /api/building_collect?building_id={building_id}
     * Collect resources from building.
     */
    @GET("/building_collect")
    SBBaseModel<SBUser> fightCollectBuilding(
            @Query(value = "building_id") String building_id);

    /**
     * GET /api/building_accelerate?building_id={building_id}&action=accelerate
     * Instant building completion.
     */
    @GET("/building_accelerate?action=accelerate")
    SBBaseModel<SBUser> fightAccelerateBuilding(
            @Query(value = "building_id") String building_id);

    /**
     * GET /api/mantras?action=accelerate_mana_repair
     * Instant mana regeneration.
     */
    @GET("/mantras?action=accelerate_mana_repair")
    SBBaseModel<SBUser> fightAccelerateMana();

    /**
     * GET /api/battle?mode=history
     * Returns list of previous battles.
     */
    @GET("/battle?mode=history")
    SBBaseModel<List<SBBattleHistory>> fightHistory();

    /**
     * GET /api/battle?battle_id={battle_id}&mode=battle
     * Returns battle data in Json.
     */
    @GET("/battle?mode=battle")
    SBBaseModel<SBBattleResult> fightBattleData(
            @Query(value = "battle_id") String battle_id);

    /**
     * GET /api/mantras?action={action}&mantra_id={mantra_id}
     * Performs an action on a mantra.
     */
    @GET("/mantras")
    SBBaseModel<SBUser> fightMantraAction(
            @Query(value = "action") String action,
            @Query(value = "mantra_id") String mantraId);

    /**
     * GET /api/mantras?action=list
     * Returns list of mantras available to player.
     */
    @GET("/mantras?action=list")
    SBBaseModel<List<SBMantra>> fightGetMantras();

    /**
     * GET /api/config
     * Returns application config.
     */
    @GET("/config")
    SBBaseModel<SBConfig> fightConfig();

    /**
     * Starts a fight against the given enemy and returns the same battle-result model as
     * fightBattleData.
     */
    @GET("/fight")
    SBBaseModel<SBBattleResult> fightEnemy(
            @Query(value = "enemy_id") String enemyId);

    /**
     * Retrofit appends the arguments after the fixed part, e.g. coins 100 and source "x" give
     * "/buy_gold_coins?by=coins&coins=100&source=x".
     */
    @GET("/buy_gold_coins?by=coins")
    SBBaseModel<SBUser> fightBuyCoins(
            @Query(value = "coins") long coins,
            @Query(value = "source") String source);

    /**
     * Same path as fightBuyCoins, but without "by=coins"; the purchase is named by a pack id
     * instead of a coin count.
     */
    @GET("/buy_gold_coins")
    SBBaseModel<SBUser> fightBuyCoinsPack(
            @Query(value = "coins_pack_id") String coins_pack_id);

    /**
     * Declared with the raw SBBaseModel type, so callers get no typed payload.
     */
    @GET("/update_token")
    SBBaseModel fightUpdateGcmToken(
            @Query(value = "gcm_token") String pushToken);

    /**
     * Buys a market item identified by its type and id.
     */
    @GET("/market_buy")
    SBBaseModel<SBUser> fightBuyItem(
            @Query(value = "item_type") String itemType,
            @Query(value = "item_id") String itemId);

    /**
     * Puts an item into a slot. All three values are strings, and a null artifactIndex is left out
     * of the query.
     */
    @GET("/market_select")
    SBBaseModel<SBUser> fightSelectItem(
            @Query(value = "slot_id") String slotId,
            @Query(value = "item_id") String itemId,
            @Query(value = "artifact_index") String artifactIndex);

    /**
     * Takes no arguments; only the interceptor's common parameters are sent.
     */
    @GET("/market_buy_slot")
    SBBaseModel<SBUser> fightBuyArtifactSlot();

    /**
     * Buys an extra army slot, again with only the common parameters.
     */
    @GET("/units_buy_slot")
    SBBaseModel<SBUser> fightBuyArmySlot();

    /**
     * Sends the store purchase's product id, token and developer payload to the server, which
     * answers with the user.
     */
    @GET("/purchase_check")
    SBBaseModel<SBUser> fightCheckPurchase(
            @Query(value = "product_id") String productId,
            @Query(value = "purchase_token") String purchaseToken,
            @Query(value = "dev_payload") String developerPayload);

    /**
     * Buys the building with the given id.
     */
    @GET("/building_buy")
    SBBaseModel<SBUser> fightBuyBuilding(
            @Query(value = "building_id") String buildingId);

    /**
     * Lists the player's buildings.
     */
    @GET("/buildings")
    SBBaseModel<List<SBBuilding>> fightGetBuildings();

    /**
     * Activates a building manager for the given building.
     */
    @GET("/building_manager_activate")
    SBBaseModel<SBUser> fightActivateBuildingManager(
            @Query(value = "building_id") String buildingId);

    /**
     * Each map entry becomes its own query parameter, so {k: "3"} gives "/units_buy?k=3"; this is
     * the same shape that fightSetArmyQuantity uses.
     */
    @GET("/units_buy")
    SBBaseModel<SBUser> fightBuyUnits(@QueryMap Map<String, String> map);

    /**
     * The int is sent as its decimal text, e.g. 1 becomes "debug_mode=1".
     */
    @GET("/rate")
    SBBaseModel<SBRateCheck> fightCheckRate(
            @Query(value = "debug_mode") int debugMode);

    /**
     * With an Object payload, Gson turns the response's data into generic maps and lists instead
     * of a model class.
     */
    @GET("/feedback")
    SBBaseModel<Object> feedback(
            @Query(value = "stars") int stars);

    /**
     * Reports a share. The three ints are sent as decimal text next to the share type.
     */
    @GET("/share")
    SBBaseModel<Object> fightShare(
            @Query(value = "post_id") int postId,
            @Query(value = "share_type") String shareType,
            @Query(value = "level") int level,
            @Query(value = "vk_user_id") int vkUserId);

    /**
     * Takes no arguments; only the common parameters are sent.
     */
    @GET("/ping")
    SBBaseModel<Object> fightPing();

    /**
     * Shares the /battle path with fightHistory and fightBattleData; only the fixed mode value
     * differs.
     */
    @GET("/battle?mode=count")
    SBBaseModel<SBSkippedBattle> fightSkippedBattle();

    /**
     * Selects the hero with the given id and returns the updated user.
     */
    @GET("/select_hero")
    SBBaseModel<SBUser> selectHero(
            @Query(value = "hero_id") String heroId);

    /**
     * Fetches the rating as SBRatingVk.
     */
    @GET("/rating")
    SBBaseModel<SBRatingVk> ratingVk();

    /**
     * Sends nine profile fields as query parameters. The second name goes as "last_name", and the
     * response uses the raw SBBaseModel type.
     */
    @GET("/vk_auth")
    SBBaseModel vkAuth(
            @Query(value = "uid") int uid,
            @Query(value = "email") String email,
            @Query(value = "access_token") String vkToken,
            @Query(value = "first_name") String firstName,
            @Query(value = "last_name") String secondName,
            @Query(value = "sex") String sex,
            @Query(value = "photo_50") String photo50,
            @Query(value = "photo_100") String photo100,
            @Query(value = "photo_200") String photo200);
}
