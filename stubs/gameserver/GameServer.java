package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's server: answers every GET of api/Api.java under /api on 127.0.0.1 with
 * the SBBaseModel envelope and serves the placeholder images of stubs/gameserver/img under /img.
 * The catalogue is stubs/gameserver/seed.json and the config is the app's src/main/res/raw/config.json,
 * both read from the working directory (the project root). Players are kept in memory only, keyed
 * by device_id; nothing is persisted.
 */
public class GameServer {

    private static final String DIR = "stubs/gameserver/";
    private static final String[] SLOTS = {"head", "hand_left", "hand_right", "body"};
    private static final String[] FEATURES = {"health", "force", "defense", "magical_force", "magical_defense", "mana_volume"};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random RANDOM = new Random();

    /**
     * A rule's refusal, answered as resultCode ERROR with the code and message.
     */
    private static class Refusal extends RuntimeException {
        private final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Building {
        JsonObject item;
        int level;
        long finishAt, lastCollect;
        boolean manager;
    }

    private static class Player {
        String id, name, heroId, enemyId, gcmToken;
        long gold, crystals, score;
        int artifactSlots, unitSlots, vkId, stars;
        /** Battles that other players fought against this one since it last asked for their count. */
        int missedBattles;
        boolean bonus = true;
        double manaSpent;
        long manaTime = System.currentTimeMillis();
        /** Owned heroes by id: catalogue copies whose level, xp and mantras change. */
        final Map<String, JsonObject> heroes = new LinkedHashMap<>();
        final Map<String, Long> learnEnd = new HashMap<>();
        final JsonArray army = new JsonArray();
        final JsonArray armyBackpack = new JsonArray();
        /** Owned items that are not worn. */
        final JsonArray backpack = new JsonArray();
        final JsonObject equipment = new JsonObject();
        final Map<String, Building> buildings = new LinkedHashMap<>();
        final LinkedList<JsonObject> history = new LinkedList<>();
        final Map<String, JsonObject> battles = new HashMap<>();
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JsonObject seed;
    private final JsonObject config;
    private final JsonArray items = new JsonArray();
    private final JsonArray bots = new JsonArray();
    private final Map<String, Player> players = new HashMap<>();
    private int nextId;

    private GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // "@/" in the seed stands for this server's root, so image fields point here.
        String root = "\"http://127.0.0.1:" + getPort() + "/";
        seed = JsonParser.parseString(read(DIR + "seed.json").replace("\"@/", root)).getAsJsonObject();
        config = JsonParser.parseString(read("src/main/res/raw/config.json")).getAsJsonObject().getAsJsonObject("payload");
        for (Map.Entry<String, JsonElement> list : seed.getAsJsonObject("market").entrySet()) {
            items.addAll(list.getValue().getAsJsonArray());
        }
        for (JsonElement bot : seed.getAsJsonArray("bots")) {
            bots.add(bot(bot.getAsJsonObject()));
        }
        server.createContext("/api/", this::api);
        server.createContext("/img/", this::image);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts listening on 127.0.0.1 at port, or at a free port when port is 0.
     */
    public static GameServer start(int port) {
        try {
            return new GameServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getApiUrl() {
        return "http://127.0.0.1:" + getPort() + "/api";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.getApiUrl());
    }

    // http

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        String path = exchange.getRequestURI().getPath().substring("/api".length());
        send(exchange, 200, "application/json; charset=utf-8", answer(path, query).getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        File file = new File(DIR + "img", new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The whole answer is built and written out under the server's lock, so state shared with the
     * answer cannot change while it is serialized.
     */
    private synchronized String answer(String path, Map<String, String> query) {
        JsonObject answer = new JsonObject();
        try {
            JsonElement payload = handle(path, query);
            answer.addProperty("resultCode", "OK");
            if (payload != null) answer.add("payload", payload);
        } catch (Refusal refusal) {
            JsonObject error = new JsonObject();
            error.addProperty("code", refusal.code);
            error.addProperty("message", refusal.getMessage());
            answer.addProperty("resultCode", "ERROR");
            answer.add("error", error);
        }
        return GSON.toJson(answer);
    }

    // endpoints

    private JsonElement handle(String path, Map<String, String> q) {
        switch (path) {
            case "/config":
                return config;
            case "/ping":
                return null;
            case "/heroes":
                return seed.get("heroes");
            case "/market":
                return seed.get("market");
            case "/units":
                return seed.get("units");
            case "/sign_up":
                return signUp(q);
        }
        Player p = players.get(q.get("device_id"));
        if (p == null) throw new Refusal(2010, "Игрок не найден");
        tick(p);
        JsonObject battle = seed.getAsJsonObject("battle");
        switch (path) {
            case "/user": {
                boolean bonus = p.bonus;
                if (bonus) credit(p, seed.getAsJsonObject("bonus").getAsJsonObject("revenue"));
                p.bonus = false;
                JsonObject user = user(p);
                if (bonus) user.add("bonus", seed.get("bonus"));
                return user;
            }
            case "/select_hero": {
                String heroId = q.get("hero_id");
                JsonObject hero = find(seed.getAsJsonArray("heroes"), heroId);
                if (!p.heroes.containsKey(heroId)) {
                    // The first hero is free: the app offers no price for it.
                    if (p.heroId != null) pay(p, hero.getAsJsonObject("cost"));
                    p.heroes.put(heroId, hero.deepCopy());
                }
                p.heroId = heroId;
                return user(p);
            }
            case "/market_buy": {
                JsonObject item = find(items, q.get("item_id"));
                needLevel(p, num(item.getAsJsonObject("features"), "level"));
                pay(p, item.getAsJsonObject("cost"));
                p.backpack.add(item.deepCopy());
                return user(p);
            }
            case "/market_select":
                select(p, q.get("slot_id"), q.get("item_id"), q.get("artifact_index"));
                return user(p);
            case "/market_buy_slot":
                p.artifactSlots = buySlot(p, "artifact_slot", p.artifactSlots, "max_artifacts_slots_count");
                return user(p);
            case "/units_buy_slot":
                p.unitSlots = buySlot(p, "unit_slot", p.unitSlots, "max_units_slots_count");
                return user(p);
            case "/units_buy": {
                long gold = 0;
                long crystals = 0;
                for (JsonElement e : seed.getAsJsonArray("units")) {
                    JsonObject cost = e.getAsJsonObject().getAsJsonObject("cost");
                    long amount = Long.parseLong(q.getOrDefault(id(e), "0")) * num(cost, "amount");
                    if ("CRYSTALS".equals(cost.get("currency").getAsString())) crystals += amount;
                    else gold += amount;
                }
                charge(p, gold, crystals);
                for (JsonElement e : seed.getAsJsonArray("units")) {
                    int count = Integer.parseInt(q.getOrDefault(id(e), "0"));
                    if (count > 0) addUnits(p, e.getAsJsonObject(), count);
                }
                return user(p);
            }
            case "/units_select":
                for (JsonElement e : seed.getAsJsonArray("units")) {
                    if (q.containsKey(id(e))) selectUnits(p, e.getAsJsonObject(), Integer.parseInt(q.get(id(e))));
                }
                return user(p);
            case "/buy_gold_coins":
                if ("coins".equals(q.get("by"))) {
                    long coins = Long.parseLong(q.get("coins"));
                    charge(p, 0, coinsPrice(coins, user(p).get("total_revenue").getAsLong()));
                    p.gold += coins;
                } else {
                    JsonObject pack = findBy(store("gold_coins_store"), "id", q.get("coins_pack_id"));
                    pay(p, pack.getAsJsonObject("cost"));
                    p.gold += num(pack, "value");
                }
                return user(p);
            case "/purchase_check":
                p.crystals += num(findBy(store("crystal_coins_store"), "google_id", q.get("product_id")), "value");
                return user(p);
            case "/buildings": {
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("buildings")) {
                    JsonObject b = e.getAsJsonObject().deepCopy();
                    b.addProperty("available", level(p) >= num(b, "access_level"));
                    list.add(b);
                }
                return list;
            }
            case "/building_buy":
                buyBuilding(p, q.get("building_id"));
                return user(p);
            case "/building_collect": {
                Building b = owned(p, q.get("building_id"));
                if (b.finishAt > now()) throw new Refusal(2050, "Здание ещё строится");
                p.gold += num(building(b), "earned");
                b.lastCollect = now();
                return user(p);
            }
            case "/building_accelerate": {
                Building b = owned(p, q.get("building_id"));
                if (b.finishAt <= now()) throw new Refusal(2050, "Здание уже построено");
                pay(p, b.item.getAsJsonObject("accelerate_cost"));
                b.finishAt = b.lastCollect = now();
                return user(p);
            }
            case "/building_manager_activate": {
                Building b = owned(p, q.get("building_id"));
                if (b.manager) throw new Refusal(2050, "Управляющий уже нанят");
                pay(p, b.item.getAsJsonObject("manager_cost"));
                b.manager = true;
                return user(p);
            }
            case "/mantras":
                return mantras(p, q.get("action"), q.get("mantra_id"));
            case "/pick_up": {
                if (p.heroId == null || p.army.size() == 0) throw new Refusal(2051, "Армия пуста, в бой некем идти");
                if ("battle".equals(q.get("from"))) charge(p, num(battle, "cost_next_enemy"), 0);
                JsonArray enemies = enemies(p);
                JsonObject enemy;
                do {
                    enemy = enemies.get(RANDOM.nextInt(enemies.size())).getAsJsonObject();
                } while (enemies.size() > 1 && id(enemy).equals(p.enemyId));
                p.enemyId = id(enemy);
                JsonObject preBattle = new JsonObject();
                preBattle.add("cost_next_enemy", battle.get("cost_next_enemy"));
                preBattle.add("cost_leave_battle", battle.get("cost_leave_battle"));
                JsonObject selected = new JsonObject();
                selected.add("enemy", enemy);
                selected.add("pre_battle", preBattle);
                return selected;
            }
            case "/leave_battle":
                charge(p, num(battle, "cost_leave_battle"), 0);
                p.enemyId = null;
                return user(p);
            case "/fight": {
                if (p.heroId == null || p.army.size() == 0) throw new Refusal(2051, "Армия пуста, в бой некем идти");
                JsonObject result = fight(p, find(enemies(p), q.get("enemy_id")));
                for (Player enemy : players.values()) {
                    if (enemy.id.equals(q.get("enemy_id"))) enemy.missedBattles++;
                }
                return result;
            }
            case "/battle":
                if ("history".equals(q.get("mode"))) {
                    JsonArray list = new JsonArray();
                    for (JsonObject h : p.history) list.add(h);
                    return list;
                } else if ("count".equals(q.get("mode"))) {
                    JsonObject skipped = new JsonObject();
                    skipped.addProperty("missed_battles", p.missedBattles);
                    p.missedBattles = 0;
                    return skipped;
                } else {
                    JsonObject result = p.battles.get(q.get("battle_id"));
                    if (result == null) throw new Refusal(2030, "Бой не найден");
                    return result;
                }
            case "/rating":
                return rating();
            case "/share":
                credit(p, seed.getAsJsonObject("share").getAsJsonObject("share_earning"));
                return null;
            case "/update_token":
                p.gcmToken = q.get("gcm_token");
                return null;
            case "/vk_auth":
                p.vkId = Integer.parseInt(q.get("uid"));
                return null;
            case "/feedback":
                p.stars = Integer.parseInt(q.get("stars"));
                return null;
            case "/rate": {
                // Asked until the player has answered (stars, or -1 for a dismissed dialog).
                JsonObject rate = seed.getAsJsonObject("rate").deepCopy();
                rate.addProperty("status", rate.get("status").getAsBoolean() && p.stars == 0);
                return rate;
            }
            default:
                throw new Refusal(2000, "Неизвестный запрос " + path);
        }
    }

    private JsonElement signUp(Map<String, String> q) {
        JsonObject start = seed.getAsJsonObject("start");
        Player p = new Player();
        p.id = String.format("%024x", ++nextId);
        p.name = q.get("name");
        p.gcmToken = q.get("gcm_token");
        p.gold = num(start, "gold_coins");
        p.crystals = num(start, "crystals");
        p.artifactSlots = (int) num(start, "artifacts_slots_count");
        p.unitSlots = (int) num(start, "units_slots_count");
        p.equipment.add("backpack", new JsonArray());
        players.put(q.get("device_id"), p);
        return user(p);
    }

    /**
     * Puts an owned item into a slot (or at the artifact index), the worn one going back to the
     * backpack; item "null" takes the slot's item off.
     */
    private void select(Player p, String slot, String itemId, String index) {
        JsonArray artifacts = p.equipment.getAsJsonArray("backpack");
        boolean artifact = "backpack".equals(slot);
        int i = index == null ? artifacts.size() : Integer.parseInt(index);
        JsonElement old = !artifact ? p.equipment.get(slot) : i < artifacts.size() ? artifacts.get(i) : null;
        JsonObject item = null;
        if (!"null".equals(itemId)) {
            item = find(p.backpack, itemId);
            if (!item.getAsJsonArray("allowed_slots").contains(new JsonPrimitive(slot))) {
                throw new Refusal(2050, "Этот предмет сюда не подходит");
            }
            if (artifact && old == null && artifacts.size() >= p.artifactSlots) throw new Refusal(2050, "Нет свободного слота");
            p.backpack.remove(item);
        }
        if (old != null) p.backpack.add(old);
        if (!artifact) {
            if (item != null) p.equipment.add(slot, item);
            else p.equipment.remove(slot);
        } else if (old == null) {
            if (item != null) artifacts.add(item);
        } else if (item != null) {
            artifacts.set(i, item);
        } else {
            artifacts.remove(i);
        }
    }

    private int buySlot(Player p, String kind, int count, String max) {
        JsonObject item = config.getAsJsonObject("store").getAsJsonObject(kind).getAsJsonObject(String.valueOf(count + 1));
        if (item == null || count >= num(seed.getAsJsonObject("start"), max)) throw new Refusal(2050, "Больше слотов нет");
        pay(p, item.getAsJsonObject("cost"));
        return count + 1;
    }

    /**
     * Bought units join the unit already in the army, or a free army slot, or else the backpack.
     */
    private void addUnits(Player p, JsonObject unit, int count) {
        JsonObject entry = findOrNull(p.army, id(unit));
        if (entry == null && p.army.size() < p.unitSlots) entry = entry(p.army, unit);
        if (entry == null) entry = entry(p.armyBackpack, unit);
        entry.addProperty("count", num(entry, "count") + count);
    }

    private void selectUnits(Player p, JsonObject unit, int count) {
        JsonObject inArmy = findOrNull(p.army, id(unit));
        long total = num(inArmy, "count") + num(findOrNull(p.armyBackpack, id(unit)), "count");
        if (count > total) throw new Refusal(2050, "Столько бойцов нет");
        if (inArmy == null && count > 0 && p.army.size() >= p.unitSlots) throw new Refusal(2050, "Нет свободного слота");
        setCount(p.army, unit, count);
        setCount(p.armyBackpack, unit, total - count);
    }

    private void buyBuilding(Player p, String buildingId) {
        JsonObject item = find(seed.getAsJsonArray("buildings"), buildingId);
        Building b = p.buildings.get(buildingId);
        if (b == null) {
            needLevel(p, num(item, "access_level"));
            pay(p, item.getAsJsonObject("cost_basic"));
            b = new Building();
            b.item = item;
            p.buildings.put(buildingId, b);
        } else {
            if (b.finishAt > now()) throw new Refusal(2050, "Здание ещё строится");
            JsonObject current = building(b);
            pay(p, current.getAsJsonObject("cost"));
            p.gold += num(current, "earned");
        }
        b.level++;
        b.finishAt = b.lastCollect = now() + 1000 * num(building(b), "construction_time");
    }

    private JsonElement mantras(Player p, String action, String mantraId) {
        if ("accelerate_mana_repair".equals(action)) {
            if (p.manaSpent <= 0) throw new Refusal(2050, "Мана уже полная");
            pay(p, seed.getAsJsonObject("mana").getAsJsonObject("mana_accelerate_cost"));
            p.manaSpent = 0;
            return user(p);
        }
        if ("list".equals(action)) return p.heroId == null ? new JsonArray() : hero(p).get("mantras");
        JsonObject mantra = find(p.heroId == null ? new JsonArray() : p.heroes.get(p.heroId).getAsJsonArray("mantras"), mantraId);
        if ("learn".equals(action)) {
            needLevel(p, num(mantra, "access_level"));
            if (mantra.get("completed").getAsBoolean() || mantra.get("is_start_learning").getAsBoolean()) {
                throw new Refusal(2050, "Мантра уже изучена или изучается");
            }
            mantra.addProperty("is_start_learning", true);
            p.learnEnd.put(mantraId, now() + 1000 * num(mantra, "time_learning"));
        } else if ("accelerate".equals(action)) {
            if (!mantra.get("is_start_learning").getAsBoolean()) throw new Refusal(2050, "Мантра не изучается");
            pay(p, mantra.getAsJsonObject("accelerate_cost"));
            mantra.addProperty("is_start_learning", false);
            mantra.addProperty("completed", true);
        } else {
            throw new Refusal(2000, "Неизвестное действие " + action);
        }
        return user(p);
    }

    /**
     * Whom the player can be matched against: the bots, and the other players who have a hero and
     * an army, as they are now.
     */
    private JsonArray enemies(Player p) {
        JsonArray enemies = new JsonArray();
        enemies.addAll(bots);
        for (Player other : players.values()) {
            if (other != p && other.heroId != null && other.army.size() > 0) enemies.add(user(other));
        }
        return enemies;
    }

    /**
     * Plays the armies against each other for a few steps, sides taking turns, the attacking hero
     * now and then casting a learned mantra. The side that keeps the larger share of its army's
     * health wins; the player's losses stay lost, an enemy player's army is left as it was.
     */
    private JsonObject fight(Player p, JsonObject enemy) {
        JsonObject battle = seed.getAsJsonObject("battle");
        JsonObject before = user(p);
        JsonObject[] users = {before, enemy};
        JsonArray[] armies = {before.getAsJsonArray("army").deepCopy(), enemy.getAsJsonArray("army").deepCopy()};
        double[] health = {health(armies[0]), health(armies[1])};
        JsonObject[] lost = {new JsonObject(), new JsonObject()};
        JsonArray steps = new JsonArray();
        long manaVolume = num(features(before), "mana_volume");
        double spent = p.manaSpent;
        for (int i = 0; i < num(battle, "steps"); i++) {
            int a = i % 2;
            int d = 1 - a;
            List<JsonObject> attackers = alive(armies[a]);
            List<JsonObject> defenders = alive(armies[d]);
            if (attackers.isEmpty() || defenders.isEmpty()) break;
            List<JsonObject> mantras = new ArrayList<>();
            for (JsonElement e : users[a].getAsJsonObject("hero").getAsJsonArray("mantras")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("completed").getAsBoolean() && (a == 1 || num(m, "mana_cost") <= manaVolume - spent)) mantras.add(m);
            }
            JsonObject target = pick(defenders);
            JsonObject unit = null;
            JsonObject mantra = null;
            long damage;
            if (!mantras.isEmpty() && RANDOM.nextDouble() < battle.get("mantra_chance").getAsDouble()) {
                mantra = pick(mantras);
                damage = num(mantra, "force") + num(features(users[a]), "magical_force") - num(features(users[d]), "magical_defense");
                if (a == 0) spent += num(mantra, "mana_cost");
            } else {
                unit = pick(attackers);
                damage = num(unit, "count") * num(unit.getAsJsonObject("features"), "force") + num(features(users[a]), "force")
                        - num(features(users[d]), "defense") - num(target.getAsJsonObject("features"), "defense");
            }
            long unitHealth = Math.max(1, num(target.getAsJsonObject("features"), "health"));
            long losses = Math.min(num(target, "count"), Math.max(1, damage / unitHealth));
            target.addProperty("count", num(target, "count") - losses);
            lost[d].addProperty(id(target), num(lost[d], id(target)) + losses);
            JsonObject step = new JsonObject();
            step.addProperty("attacking", a == 0 ? "player" : "enemy");
            step.addProperty("damage", Math.max(0, damage));
            step.addProperty("losses", losses);
            step.addProperty("delta_health", losses * unitHealth / health[d]);
            step.addProperty("log_message", String.format("%s: %s → %s, −%d", users[a].get("name").getAsString(),
                    (unit != null ? unit : mantra).get("title").getAsString(), target.get("title").getAsString(), losses));
            step.add("attacking_unit", unit == null ? null : unit.deepCopy());
            step.add("attacking_mantra", mantra);
            step.add("defensing_unit", target.deepCopy());
            steps.add(step);
        }
        boolean win = health(armies[0]) / health[0] >= health(armies[1]) / health[1];

        for (Map.Entry<String, JsonElement> e : lost[0].entrySet()) {
            JsonObject unit = findOrNull(p.army, e.getKey());
            setCount(p.army, unit, num(unit, "count") - e.getValue().getAsLong());
        }
        JsonObject reward = battle.getAsJsonObject(win ? "win" : "lose");
        long xp = num(reward, "xp");
        long coins = num(reward, "coins");
        p.gold += coins;
        p.score += xp;
        p.manaSpent = spent;
        JsonObject features = p.heroes.get(p.heroId).getAsJsonObject("features");
        features.addProperty("xp", num(features, "xp") + xp);
        JsonArray levels = seed.getAsJsonArray("levels");
        int level = (int) num(features, "level");
        int oldLevel = level;
        while (level < levels.size() && num(features, "xp") >= levels.get(level).getAsLong()) {
            level++;
            addFeatures(features, seed.getAsJsonObject("level_up"));
        }
        features.addProperty("level", level);

        JsonObject stats = new JsonObject();
        stats.addProperty("winner", win ? "player" : "enemy");
        stats.add("player", looses(xp, coins, lost[0], before.getAsJsonArray("army")));
        stats.add("enemy", looses(0, 0, lost[1], enemy.getAsJsonArray("army")));
        String enemyName = enemy.get("name").getAsString();
        stats.addProperty("message", win ? "Победа над " + enemyName + "!" : enemyName + " оказался сильнее");

        String battleId = "battle" + ++nextId;
        JsonObject result = new JsonObject();
        result.addProperty("step_count", steps.size());
        result.add("result", stats);
        result.add("player_initial", before);
        result.add("player", user(p));
        result.add("enemy", enemy);
        result.add("steps", steps);
        if (level > oldLevel) {
            JsonObject share = seed.getAsJsonObject("share");
            JsonObject newLevel = new JsonObject();
            newLevel.addProperty("new_level", level);
            newLevel.addProperty("is_new", true);
            newLevel.add("features", seed.get("level_up"));
            newLevel.add("post_data", share.get("post_data"));
            newLevel.add("share_earning", share.get("share_earning"));
            newLevel.add("share_additional_text", share.get("share_additional_text"));
            newLevel.add("share_title", share.get("share_title"));
            result.add("new_level_data", newLevel);
        }
        p.battles.put(battleId, result);

        JsonObject history = new JsonObject();
        history.addProperty("id", battleId);
        history.addProperty("battle_id", battleId);
        history.addProperty("winner", win ? "player" : "enemy");
        history.addProperty("earned_xp", xp);
        history.addProperty("earned_coins", coins);
        history.add("enemy_avatar", enemy.get("avatar"));
        history.addProperty("timestamp", now() / 1000);
        history.addProperty("enemy_name", enemyName);
        history.addProperty("details", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()));
        p.history.addFirst(history);
        return result;
    }

    private JsonObject rating() {
        List<JsonObject> rows = new ArrayList<>();
        for (Player p : players.values()) {
            if (p.heroId != null) rows.add(row(user(p)));
        }
        for (JsonElement bot : bots) {
            rows.add(row(bot.getAsJsonObject()));
        }
        rows.sort((x, y) -> Long.compare(num(y, "score"), num(x, "score")));
        JsonArray top = new JsonArray();
        for (int i = 0; i < rows.size() && i < 100; i++) {
            rows.get(i).addProperty("place", i + 1);
            rows.get(i).addProperty("order", i + 1);
            top.add(rows.get(i));
        }
        JsonObject rating = new JsonObject();
        rating.add("friends", new JsonArray());
        rating.add("top100", top);
        return rating;
    }

    // views

    /**
     * The player as SBUser JSON, a copy that later changes to the player leave alone.
     */
    private JsonObject user(Player p) {
        JsonObject start = seed.getAsJsonObject("start");
        JsonObject user = new JsonObject();
        user.add("_id", mongoId(p.id));
        user.addProperty("name", p.name);
        user.add("avatar", start.get("avatar"));
        if (p.heroId != null) user.add("hero", hero(p));
        JsonArray heroes = new JsonArray();
        for (JsonObject hero : p.heroes.values()) heroes.add(hero);
        user.add("heroes", heroes);
        user.addProperty("crystals", p.crystals);
        user.addProperty("gold_coins", p.gold);
        user.addProperty("artifacts_slots_count", p.artifactSlots);
        user.addProperty("units_slots_count", p.unitSlots);
        user.add("max_artifacts_slots_count", start.get("max_artifacts_slots_count"));
        user.add("max_units_slots_count", start.get("max_units_slots_count"));
        user.addProperty("score", p.score);
        // total_revenue is per day: the start revenue plus 24 hours of every finished building.
        long revenue = num(start, "revenue");
        JsonArray buildings = new JsonArray();
        for (Building b : p.buildings.values()) {
            JsonObject building = building(b);
            if (building.get("completed").getAsBoolean()) revenue += 24 * num(building.getAsJsonObject("revenue"), "amount");
            buildings.add(building);
        }
        user.add("buildings", buildings);
        user.addProperty("total_revenue", revenue);
        user.add("army", p.army);
        user.add("army_backpack", p.armyBackpack);
        user.add("equipment", p.equipment);
        user.add("backpack", p.backpack);
        JsonObject sharing = new JsonObject();
        sharing.add("post_data", seed.getAsJsonObject("share").get("post_data"));
        user.add("sharing", sharing);
        return user.deepCopy();
    }

    /**
     * The current hero with worn items added to its features, level progress, mana and learning
     * countdowns.
     */
    private JsonObject hero(Player p) {
        JsonObject hero = p.heroes.get(p.heroId).deepCopy();
        JsonObject features = hero.getAsJsonObject("features");
        wear(features, p.equipment);
        JsonArray levels = seed.getAsJsonArray("levels");
        int level = (int) num(features, "level");
        long from = levels.get(level - 1).getAsLong();
        features.addProperty("progress", level < levels.size()
                ? (int) (100 * (num(features, "xp") - from) / (levels.get(level).getAsLong() - from)) : 100);
        long volume = num(features, "mana_volume");
        features.addProperty("mana_progress", (int) (100 * (volume - p.manaSpent) / volume));
        features.add("mana_accelerate_cost", seed.getAsJsonObject("mana").get("mana_accelerate_cost"));
        features.add("alert_accelerate_text", seed.getAsJsonObject("mana").get("alert_accelerate_text"));
        for (JsonElement e : hero.getAsJsonArray("mantras")) {
            JsonObject mantra = e.getAsJsonObject();
            if (mantra.get("is_start_learning").getAsBoolean()) {
                mantra.addProperty("elapsed_time", Math.max(0, (p.learnEnd.get(id(mantra)) - now() + 999) / 1000));
            }
        }
        return hero;
    }

    /**
     * An owned building as SBBuilding JSON: the next level's cost, this level's revenue (coins an
     * hour), storage and construction time, and its earnings so far.
     */
    private JsonObject building(Building b) {
        JsonObject item = b.item;
        JsonObject building = item.deepCopy();
        long now = now();
        boolean completed = b.finishAt <= now;
        building.addProperty("level", b.level);
        building.add("cost", cost(scale(item, num(item.getAsJsonObject("cost_basic"), "amount"), "k_cost", b.level),
                item.getAsJsonObject("cost_basic").get("currency").getAsString()));
        long revenue = scale(item, num(item.getAsJsonObject("revenue"), "amount"), "k_revenue", b.level - 1);
        building.add("revenue", cost(revenue, "GOLD"));
        long volume = scale(item, num(item, "volume_storage_basic"), "k_volume_storage", b.level - 1);
        building.addProperty("volume_storage", volume);
        building.addProperty("construction_time", scale(item, num(item, "construction_time"), "k_construction_time", b.level - 1));
        building.addProperty("completed", completed);
        building.addProperty("elapsed_time", completed ? 0 : (b.finishAt - now + 999) / 1000);
        building.addProperty("earned", completed ? Math.min(volume, revenue * (now - b.lastCollect) / 3600000) : 0);
        building.addProperty("manager", b.manager);
        building.addProperty("available", true);
        return building;
    }

    /**
     * Brings the player up to now: mana refills, finished learning completes, managers collect.
     */
    private void tick(Player p) {
        long now = now();
        if (p.heroId != null) {
            double volume = num(features(user(p)), "mana_volume");
            double repair = num(seed.getAsJsonObject("mana"), "repair_seconds");
            p.manaSpent = Math.max(0, p.manaSpent - (now - p.manaTime) / 1000.0 * volume / repair);
            for (JsonObject hero : p.heroes.values()) {
                for (JsonElement e : hero.getAsJsonArray("mantras")) {
                    JsonObject mantra = e.getAsJsonObject();
                    if (mantra.get("is_start_learning").getAsBoolean() && p.learnEnd.get(id(mantra)) <= now) {
                        mantra.addProperty("is_start_learning", false);
                        mantra.addProperty("completed", true);
                    }
                }
            }
        }
        p.manaTime = now;
        for (Building b : p.buildings.values()) {
            if (b.manager && b.finishAt <= now) {
                JsonObject building = building(b);
                long earned = num(building, "earned");
                p.gold += earned;
                b.lastCollect += earned * 3600000 / Math.max(1, num(building.getAsJsonObject("revenue"), "amount"));
            }
        }
    }

    /**
     * A bot from its seed entry: the hero raised to the bot's level with its items worn and the
     * mantras of that level learned, and its army.
     */
    private JsonObject bot(JsonObject seedBot) {
        JsonObject bot = new JsonObject();
        for (String key : new String[]{"_id", "name", "avatar", "score"}) bot.add(key, seedBot.get(key));
        JsonObject hero = find(seed.getAsJsonArray("heroes"), seedBot.get("hero").getAsString()).deepCopy();
        JsonObject features = hero.getAsJsonObject("features");
        int level = seedBot.get("level").getAsInt();
        for (int i = 1; i < level; i++) addFeatures(features, seed.getAsJsonObject("level_up"));
        features.addProperty("level", level);
        JsonObject equipment = new JsonObject();
        equipment.add("backpack", new JsonArray());
        for (Map.Entry<String, JsonElement> e : seedBot.getAsJsonObject("equipment").entrySet()) {
            equipment.add(e.getKey(), find(items, e.getValue().getAsString()));
        }
        wear(features, equipment);
        for (JsonElement e : hero.getAsJsonArray("mantras")) {
            e.getAsJsonObject().addProperty("completed", num(e.getAsJsonObject(), "access_level") <= level);
        }
        JsonArray army = new JsonArray();
        for (Map.Entry<String, JsonElement> e : seedBot.getAsJsonObject("army").entrySet()) {
            JsonObject unit = find(seed.getAsJsonArray("units"), e.getKey()).deepCopy();
            unit.add("count", e.getValue());
            army.add(unit);
        }
        JsonArray heroes = new JsonArray();
        heroes.add(hero);
        bot.add("hero", hero);
        bot.add("heroes", heroes);
        bot.add("army", army);
        bot.add("army_backpack", new JsonArray());
        bot.add("buildings", new JsonArray());
        bot.add("equipment", equipment);
        return bot;
    }

    private JsonObject row(JsonObject user) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"_id", "name", "avatar", "score"}) row.add(key, user.get(key));
        JsonArray heroes = new JsonArray();
        for (JsonElement e : user.getAsJsonArray("heroes")) {
            JsonObject hero = new JsonObject();
            hero.add("icon", e.getAsJsonObject().get("preview_icon"));
            hero.add("level", e.getAsJsonObject().getAsJsonObject("features").get("level"));
            heroes.add(hero);
        }
        row.add("heroes", heroes);
        row.add("flag", seed.getAsJsonObject("start").get("flag"));
        return row;
    }

    private static JsonObject looses(long xp, long coins, JsonObject lost, JsonArray army) {
        JsonObject looses = new JsonObject();
        looses.addProperty("xp", xp);
        looses.addProperty("war_coins", coins);
        JsonArray units = new JsonArray();
        for (Map.Entry<String, JsonElement> e : lost.entrySet()) {
            JsonObject unit = findOrNull(army, e.getKey()).deepCopy();
            unit.add("count", e.getValue());
            units.add(unit);
        }
        looses.add("army", units);
        return looses;
    }

    // money and rules

    private static void charge(Player p, long gold, long crystals) {
        if (p.gold < gold) throw new Refusal(2020, "Не хватает монет");
        if (p.crystals < crystals) throw new Refusal(2020, "Не хватает кристаллов");
        p.gold -= gold;
        p.crystals -= crystals;
    }

    private static void pay(Player p, JsonObject cost) {
        boolean crystals = "CRYSTALS".equals(cost.get("currency").getAsString());
        charge(p, crystals ? 0 : num(cost, "amount"), crystals ? num(cost, "amount") : 0);
    }

    private static void credit(Player p, JsonObject cost) {
        if ("CRYSTALS".equals(cost.get("currency").getAsString())) p.crystals += num(cost, "amount");
        else p.gold += num(cost, "amount");
    }

    /**
     * Crystals for coins: the piecewise price that BaseFightActivity.checkMoney offers, from the
     * seconds of income (total_revenue a day) the coins stand for.
     */
    private static long coinsPrice(long coins, long totalRevenue) {
        double x = 24.0 * 60 * 60 * coins / totalRevenue;
        if (x <= 60) return 1;
        if (x <= 60 * 60) return (long) (1 + 19 * (x - 60) / 3540);
        if (x <= 24 * 60 * 60) return (long) (20 + 240f * (x - 60 * 60) / (86400 - 3600));
        return (long) (260 + 740f * (x - 86400) / (604800 - 86400));
    }

    private static int level(Player p) {
        return p.heroId == null ? 0 : (int) num(p.heroes.get(p.heroId).getAsJsonObject("features"), "level");
    }

    private static void needLevel(Player p, long level) {
        if (level(p) < level) throw new Refusal(2040, "Нужен уровень " + level);
    }

    private static Building owned(Player p, String buildingId) {
        Building b = p.buildings.get(buildingId);
        if (b == null) throw new Refusal(2030, "Здание не куплено");
        return b;
    }

    private JsonArray store(String kind) {
        return config.getAsJsonObject("store").getAsJsonArray(kind);
    }

    // json helpers

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static long num(JsonObject o, String key) {
        return o != null && o.has(key) ? o.get(key).getAsLong() : 0;
    }

    private static String id(JsonElement o) {
        return o.getAsJsonObject().getAsJsonObject("_id").get("$id").getAsString();
    }

    private static JsonObject mongoId(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("$id", id);
        return o;
    }

    private static JsonObject cost(long amount, String currency) {
        JsonObject cost = new JsonObject();
        cost.addProperty("amount", amount);
        cost.addProperty("currency", currency);
        return cost;
    }

    private static long scale(JsonObject item, long base, String factor, int power) {
        return Math.round(base * Math.pow(item.get(factor).getAsDouble(), power));
    }

    private static JsonObject features(JsonObject user) {
        return user.getAsJsonObject("hero").getAsJsonObject("features");
    }

    private static void addFeatures(JsonObject features, JsonObject add) {
        for (String key : FEATURES) features.addProperty(key, num(features, key) + num(add, key));
    }

    private static void wear(JsonObject features, JsonObject equipment) {
        for (String slot : SLOTS) {
            if (equipment.has(slot)) addFeatures(features, equipment.getAsJsonObject(slot).getAsJsonObject("features"));
        }
        for (JsonElement e : equipment.getAsJsonArray("backpack")) addFeatures(features, e.getAsJsonObject().getAsJsonObject("features"));
    }

    private static double health(JsonArray army) {
        double health = 0;
        for (JsonElement e : army) health += num(e.getAsJsonObject(), "count") * num(e.getAsJsonObject().getAsJsonObject("features"), "health");
        return health;
    }

    private static List<JsonObject> alive(JsonArray army) {
        List<JsonObject> alive = new ArrayList<>();
        for (JsonElement e : army) {
            if (num(e.getAsJsonObject(), "count") > 0) alive.add(e.getAsJsonObject());
        }
        return alive;
    }

    private static JsonObject pick(List<JsonObject> list) {
        return list.get(RANDOM.nextInt(list.size()));
    }

    private static JsonObject findOrNull(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (id(e).equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject find(JsonArray list, String id) {
        JsonObject o = findOrNull(list, id);
        if (o == null) throw new Refusal(2030, "Не найдено: " + id);
        return o;
    }

    private static JsonObject findBy(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        throw new Refusal(2030, "Не найдено: " + value);
    }

    /**
     * The unit's entry in an army list, added with count 0 when missing.
     */
    private static JsonObject entry(JsonArray list, JsonObject unit) {
        JsonObject entry = findOrNull(list, id(unit));
        if (entry == null) {
            entry = unit.deepCopy();
            entry.addProperty("count", 0);
            list.add(entry);
        }
        return entry;
    }

    private static void setCount(JsonArray list, JsonObject unit, long count) {
        if (count > 0) entry(list, unit).addProperty("count", count);
        else if (findOrNull(list, id(unit)) != null) list.remove(findOrNull(list, id(unit)));
    }
}
