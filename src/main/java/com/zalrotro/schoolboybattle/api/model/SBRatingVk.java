/*
 * Holds two player rankings from the server, the player's friends and a top-100 list, each a list
 * of User entries that Gson fills from the keys named in the annotations. Each User carries its
 * own list of Hero entries, and each Hero has an icon and a level. None of these types is
 * Parcelable, so they cannot be put into a Parcel as they stand.
 */
package com.zalrotro.schoolboybattle.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *  Данные о рейтингах игроков
 */

public class SBRatingVk {

    /**
     * Either list is null if its key is absent from the JSON, since neither has a default value.
     */
    @SerializedName("friends")
    private final List<User> friends;
    @SerializedName("top100")
    private final List<User> top100;

    public SBRatingVk(List<User> friends, List<User> top100) {
        this.friends = friends;
        this.top100 = top100;
    }

    public List<User> getFriends() {
        return friends;
    }

    public List<User> getTop100() {
        return top100;
    }

    public static class User {

        /**
         * The JSON key _id is mapped to a structured SBMongoId rather than a plain string.
         */
        @SerializedName("_id")
        private final SBMongoId id;
        @SerializedName("name")
        private final String name;
        @SerializedName("avatar")
        private final String avatar;
        @SerializedName("heroes")
        private final List<Hero> heroes;
        @SerializedName("score")
        private final long score;
        @SerializedName("order")
        private final int order;
        @SerializedName("place")
        private final int place;
        @SerializedName("flag")
        private final String flag;


        /**
         * The parameter is named playerId but fills the id field, which Gson reads from _id.
         */
        public User(SBMongoId playerId, String name, String avatar, List<Hero> heroes, long score, int order, int place, String flag) {
            this.id = playerId;
            this.name = name;
            this.avatar = avatar;
            this.heroes = heroes;
            this.score = score;
            this.order = order;
            this.place = place;
            this.flag = flag;
        }

        public int getPlace() {
            return place;
        }

        public SBMongoId getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public List<Hero> getHeroes() {
            return heroes;
        }

        public long getScore() {
            return score;
        }

        public int getOrder() {
            return order;
        }

        public String getFlag() {
            return flag;
        }
    }

    public static class Hero {
        @SerializedName("icon")
        private final String icon;
        @SerializedName("level")
        private final long level;

        public Hero(String icon, long level) {
            this.icon = icon;
            this.level = level;
        }

        public String getIcon() {
            return icon;
        }

        public long getLevel() {
            return level;
        }
    }

}
