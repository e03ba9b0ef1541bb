/*
 * Gson-mapped entitlement record; the two Boolean fields stay null when their keys are missing,
 * while a missing expiresAt stays 0.
 */
package app.course.model;

import com.google.gson.annotations.SerializedName;

public class Entitlement {
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("unlockGift")
    public Boolean unlockGift;
    @SerializedName("prepaid")
    public Boolean prepaid;
    @SerializedName("expiresAt")
    public long expiresAt;
}
