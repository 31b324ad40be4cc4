/*
 * Adds an is_oversea flag and a country object, decoded by Gson, to the BaseResponse fields, with
 * a toString for logging.
 */
package com.dalrevex.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class UnionIpInfo extends BaseResponse {
    /**
     * An int rather than a boolean, so callers compare numbers; a missing key leaves it 0.
     */
    @SerializedName("is_oversea")
    private int isOversea;
    private UnionCountry country;

    public UnionCountry getCountry() {
        return country;
    }

    public int getIsOversea() {
        return isOversea;
    }

    public void setCountry(UnionCountry country) {
        this.country = country;
    }

    public void setIsOversea(int isOversea) {
        this.isOversea = isOversea;
    }

    @Override
    public String toString() {
        return "UnionIpInfo{" +
                "isOversea=" + isOversea +
                ", country=" + country +
                '}';
    }
}
