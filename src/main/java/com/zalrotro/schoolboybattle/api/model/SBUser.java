/*
 * Models a player as the server sends it: army units, buildings, heroes, equipment, backpack,
 * currencies, slot counts, score and sharing data. Gson fills it, and fields without annotations
 * match JSON keys by name. writeToParcel and the Parcel constructor walk the same twenty-one
 * fields in the same order, so a field that is added or moved must change in both at once. The
 * nested Sharing class carries a post draft and is itself Parcelable, so it can be written inside
 * a user.
 */
package com.zalrotro.schoolboybattle.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Данные об игроке
 */
public class SBUser implements Parcelable {

    public static final String ENEMY = "enemy";

    @SerializedName("_id")
    private SBMongoId id;
    /**
     * The list fields start as empty ArrayLists, so an object built through the no-arg constructor
     * has non-null lists until something replaces them. backpack has no initializer and stays null
     * in that case.
     */
    private List<SBArmyItem> army = new ArrayList<>();
    private List<SBBuilding> buildings = new ArrayList<>();
    @SerializedName("army_backpack")
    private List<SBArmyItem> armyBackpack = new ArrayList<>();
    private String avatar;
    private String name;
    private SBHero hero;
    private List<SBHero> heroes = new ArrayList<>();
    private SBFeatures features;
    /**
     * crystals and gold_coins are read as longs, while the slot counts and their max_ counterparts
     * are ints.
     */
    @SerializedName("crystals")
    private long crystals;
    @SerializedName("gold_coins")
    private long gold;
    @SerializedName("artifacts_slots_count")
    private int artifactsSlotsCount;
    @SerializedName("units_slots_count")
    private int unitsSlotsCount;
    @SerializedName("max_artifacts_slots_count")
    private int maxArtifactsSlotsCount;
    @SerializedName("max_units_slots_count")
    private int maxUnitsSlotsCount;
    private long score;
    @SerializedName("total_revenue")
    private long totalRevenue;
    private SBBonus bonus;
    private SBEquipment equipment;
    private List<SBShopItem> backpack;
    private Sharing sharing;

    /**
     * Gson can use this no-arg constructor, which keeps the list defaults above for any keys the
     * JSON leaves out.
     */
    public SBUser() {
    }

    public SBMongoId getId() {
        return id;
    }

    public List<SBArmyItem> getArmy() {
        return army;
    }

    public List<SBBuilding> getBuildings() {
        return buildings;
    }

    public List<SBArmyItem> getArmyBackpack() {
        return armyBackpack;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public SBHero getHero() {
        return hero;
    }

    public List<SBHero> getHeroes() {
        return heroes;
    }

    public long getCrystals() {
        return crystals;
    }

    public long getGold() {
        return gold;
    }

    public List<SBShopItem> getBackpack() {
        return backpack;
    }

    public SBEquipment getEquipment() {
        return equipment;
    }

    public int getArtifactsSlotsCount() {
        return artifactsSlotsCount;
    }

    public int getUnitsSlotsCount() {
        return unitsSlotsCount;
    }

    public int getMaxArtifactsSlotsCount() {
        return maxArtifactsSlotsCount;
    }

    public int getMaxUnitsSlotsCount() {
        return maxUnitsSlotsCount;
    }

    public long getScore() {
        return score;
    }

    public long getTotalRevenue() {
        return totalRevenue;
    }

    public Sharing getSharing() {
        return sharing;
    }

    public SBBonus getBonus() {
        return bonus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.id, flags);
        // writeTypedList writes a count and then each element. A null list is read back as null,
        // not as an empty list.
        dest.writeTypedList(this.army);
        dest.writeTypedList(this.buildings);
        dest.writeTypedList(this.armyBackpack);
        dest.writeString(this.avatar);
        dest.writeString(this.name);
        dest.writeParcelable(this.hero, flags);
        dest.writeTypedList(this.heroes);
        dest.writeParcelable(this.features, flags);
        // Each value is written with a fixed width: longs for the currencies, score and revenue,
        // and ints for the slot counts. Every read below must use the same width, or the values
        // after it shift.
        dest.writeLong(this.crystals);
        dest.writeLong(this.gold);
        dest.writeInt(this.artifactsSlotsCount);
        dest.writeInt(this.unitsSlotsCount);
        dest.writeInt(this.maxArtifactsSlotsCount);
        dest.writeInt(this.maxUnitsSlotsCount);
        dest.writeLong(this.score);
        dest.writeLong(this.totalRevenue);
        dest.writeParcelable(this.bonus, flags);
        dest.writeParcelable(this.equipment, flags);
        dest.writeTypedList(this.backpack);
        dest.writeParcelable(this.sharing, flags);
    }

    /**
     * Reads back field for field in the order writeToParcel wrote them. Nested Parcelables use
     * their own class loaders, and typed lists use the CREATOR of their element type.
     */
    protected SBUser(Parcel in) {
        this.id = in.readParcelable(SBMongoId.class.getClassLoader());
        // army and armyBackpack both use SBArmyItem.CREATOR, while backpack below uses
        // SBShopItem.CREATOR, matching the declared element types.
        this.army = in.createTypedArrayList(SBArmyItem.CREATOR);
        this.buildings = in.createTypedArrayList(SBBuilding.CREATOR);
        this.armyBackpack = in.createTypedArrayList(SBArmyItem.CREATOR);
        this.avatar = in.readString();
        this.name = in.readString();
        this.hero = in.readParcelable(SBHero.class.getClassLoader());
        this.heroes = in.createTypedArrayList(SBHero.CREATOR);
        this.features = in.readParcelable(SBFeatures.class.getClassLoader());
        this.crystals = in.readLong();
        this.gold = in.readLong();
        this.artifactsSlotsCount = in.readInt();
        this.unitsSlotsCount = in.readInt();
        this.maxArtifactsSlotsCount = in.readInt();
        this.maxUnitsSlotsCount = in.readInt();
        this.score = in.readLong();
        this.totalRevenue = in.readLong();
        this.bonus = in.readParcelable(SBBonus.class.getClassLoader());
        this.equipment = in.readParcelable(SBEquipment.class.getClassLoader());
        this.backpack = in.createTypedArrayList(SBShopItem.CREATOR);
        this.sharing = in.readParcelable(Sharing.class.getClassLoader());
    }

    /**
     * CREATOR is the static field the platform looks up to rebuild users and user arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<SBUser> CREATOR = new Parcelable.Creator<SBUser>() {
        @Override
        public SBUser createFromParcel(Parcel source) {
            return new SBUser(source);
        }

        @Override
        public SBUser[] newArray(int size) {
            return new SBUser[size];
        }
    };

    /**
     * Wraps the post_data object; as its own Parcelable, it can be nested in a user through
     * writeParcelable.
     */
    public static class Sharing implements Parcelable {

        @SerializedName("post_data")
        private final SBPostData postData;

        public Sharing(SBPostData postData) {
            this.postData = postData;
        }

        public SBPostData getPostData() {
            return postData;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.postData, flags);
        }

        /**
         * Reads the single post draft written by writeToParcel; a null draft comes back as null.
         */
        protected Sharing(Parcel in) {
            this.postData = in.readParcelable(SBPostData.class.getClassLoader());
        }

        public static final Parcelable.Creator<Sharing> CREATOR = new Parcelable.Creator<Sharing>() {
            @Override
            public Sharing createFromParcel(Parcel source) {
                return new Sharing(source);
            }

            @Override
            public Sharing[] newArray(int size) {
                return new Sharing[size];
            }
        };
    }
}
