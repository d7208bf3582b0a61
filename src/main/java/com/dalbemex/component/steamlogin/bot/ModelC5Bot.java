/*
 * Holds one bot account's username, password, maf value, API key and validity period in days, and
 * implements Parcelable so the account can travel between Android components in an Intent or
 * Bundle. The strings default to empty and the period to 15 days. The Parcel constructor and
 * writeToParcel must keep the same field order. getAvailableTime turns the stored day count into
 * an absolute expiry time in epoch seconds.
 */
package com.dalbemex.component.steamlogin.bot;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelC5Bot implements Parcelable {
    private String username = "";
    private String password = "";
    private String maf = "";
    private String apiKey = "";
    private int availableTime = 15;//默认可用15天：单位天

    public ModelC5Bot() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value.
     */
    protected ModelC5Bot(Parcel in) {
        username = in.readString();
        password = in.readString();
        maf = in.readString();
        apiKey = in.readString();
        availableTime = in.readInt();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMaf() {
        return maf;
    }

    public void setMaf(String maf) {
        this.maf = maf;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public long getAvailableTime() {
        // Days become seconds and are added to the current epoch seconds, so the result moves with
        // the clock. With the default of 15 days, 15*86400 = 1,296,000 seconds past now. The
        // product is computed in int arithmetic, so it is exact only up to 24855 days.
        return availableTime * 24 * 60 * 60 + System.currentTimeMillis() / 1000;
    }

    public void setAvailableTime(int availableTime) {
        this.availableTime = availableTime;
    }

    /**
     * The platform uses CREATOR to rebuild instances from a Parcel through the protected
     * constructor.
     */
    public static final Creator<ModelC5Bot> CREATOR = new Creator<ModelC5Bot>() {
        @Override
        public ModelC5Bot createFromParcel(Parcel in) {
            return new ModelC5Bot(in);
        }

        @Override
        public ModelC5Bot[] newArray(int size) {
            return new ModelC5Bot[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(maf);
        dest.writeString(apiKey);
        dest.writeInt(availableTime);
    }
}
