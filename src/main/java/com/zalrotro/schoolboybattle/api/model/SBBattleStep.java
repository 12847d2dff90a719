/*
 * Immutable record of one move in a battle. It holds which side attacked, the damage, losses and
 * health change, a log line, the attacking unit and mantra, and the defending unit. Values arrive
 * from JSON through the SerializedName keys or from a Parcel. The nested unit and mantra objects
 * travel as Parcelables, so each step can ride inside an SBBattleResult's typed list.
 */
package com.zalrotro.schoolboybattle.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SBBattleStep implements Parcelable {

    private final String attacking;
    private final long damage;
    private final long losses;
    /**
     * Stored as a double, unlike the long damage and losses, so fractional health changes survive;
     * it is parceled with writeDouble to match.
     */
    @SerializedName("delta_health")
    private final double deltaHealth;
    @SerializedName("log_message")
    private final String logMessage;
    @SerializedName("attacking_unit")
    private final SBArmyItem attackingUnit;
    @SerializedName("attacking_mantra")
    private final SBMantra attackingMantra;
    /**
     * Gson fills this only when the JSON key is spelled exactly "defensing_unit".
     */
    @SerializedName("defensing_unit")
    private final SBArmyItem defensingUnit;

    public SBBattleStep(String attacking, long damage, long losses, double deltaHealth, String logMessage,
                        SBArmyItem attackingUnit, SBMantra attackingMantra, SBArmyItem defensingUnit) {
        this.attacking = attacking;
        this.damage = damage;
        this.losses = losses;
        this.deltaHealth = deltaHealth;
        this.logMessage = logMessage;
        this.attackingUnit = attackingUnit;
        this.attackingMantra = attackingMantra;
        this.defensingUnit = defensingUnit;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public String getAttacking() {
        return attacking;
    }

    public long getDamage() {
        return damage;
    }

    public long getLosses() {
        return losses;
    }

    public double getDeltaHealth() {
        return deltaHealth;
    }

    public SBArmyItem getAttackingUnit() {
        return attackingUnit;
    }

    public SBMantra getAttackingMantra() {
        return attackingMantra;
    }

    public SBArmyItem getDefensingUnit() {
        return defensingUnit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes a string, three numbers and another string before the three nested Parcelables, and
     * the reader depends on this order. SBArmyItem is written twice, once for each unit.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.attacking);
        dest.writeLong(this.damage);
        dest.writeLong(this.losses);
        dest.writeDouble(this.deltaHealth);
        dest.writeString(this.logMessage);
        dest.writeParcelable(this.attackingUnit, flags);
        dest.writeParcelable(this.attackingMantra, flags);
        dest.writeParcelable(this.defensingUnit, flags);
    }

    /**
     * Reads each field at the position where writeToParcel wrote it. The SBArmyItem and SBMantra
     * class loaders rebuild the nested objects, and each one comes back null if null was written.
     */
    protected SBBattleStep(Parcel in) {
        this.attacking = in.readString();
        this.damage = in.readLong();
        this.losses = in.readLong();
        this.deltaHealth = in.readDouble();
        this.logMessage = in.readString();
        this.attackingUnit = in.readParcelable(SBArmyItem.class.getClassLoader());
        this.attackingMantra = in.readParcelable(SBMantra.class.getClassLoader());
        this.defensingUnit = in.readParcelable(SBArmyItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<SBBattleStep> CREATOR = new Parcelable.Creator<SBBattleStep>() {
        public SBBattleStep createFromParcel(Parcel source) {
            return new SBBattleStep(source);
        }

        public SBBattleStep[] newArray(int size) {
            return new SBBattleStep[size];
        }
    };
}
