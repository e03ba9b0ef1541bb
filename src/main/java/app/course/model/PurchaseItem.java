/*
 * Describes a purchasable item read from JSON by Gson and passed between Android components as a
 * Parcel. The Parcel form writes id, oldPrice, price, type, title, links and saleOff, and the
 * constructor reads them back in that same order, so the two methods must change together. The
 * nested title and links objects travel as JSON strings through Gson instead of being parcelable
 * themselves. No other field is parceled.
 */
package app.course.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PurchaseItem implements Parcelable {
    public class PlatformLinks {
        @SerializedName("android")
        public String android;
        @SerializedName("ios")
        public String ios;
        @SerializedName("windows")
        public String windows;
    }
    public class LocalizedText {
        @SerializedName("vi")
        public String vietnamese;
        @SerializedName("en")
        public String english;
    }
    /**
     * Bundles a list of items with a promo code, sale-off values, a localized promotion text and
     * allowed payment method names; the keys saleOff1 and saleOff2 fill the two label fields.
     */
    public class PurchaseOffer {
        @SerializedName("purchases")
        public List<PurchaseItem> purchases;
        @SerializedName("promoCode")
        public String promoCode;
        @SerializedName("saleOff")
        public int saleOff;
        @SerializedName("saleOff1")
        public String saleOffLabel1;
        @SerializedName("saleOff2")
        public String saleOffLabel2;
        @SerializedName("promotion")
        public LocalizedText promotion;
        @SerializedName("paymentMethods")
        public List<String> paymentMethods;
    }
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;
    @SerializedName("title")
    public LocalizedText title;
    @SerializedName("inapp")
    public PlatformLinks links;
    @SerializedName("price")
    public float price;
    @SerializedName("oldPrice")
    public float oldPrice;
    /** Sale off */
    @SerializedName("saleOff")
    public int saleOff;
    public PurchaseItem(Parcel in) {
        id = in.readString();
        oldPrice = in.readFloat();
        price = in.readFloat();
        type = in.readString();
        Gson gson = new Gson();
        // Gson turns the JSON string back into a nested object; a null title, written as the JSON
        // text null, comes back as null.
        this.title = gson.fromJson(in.readString(), LocalizedText.class);
        this.links = gson.fromJson(in.readString(), PlatformLinks.class);
        this.saleOff = in.readInt();
    }
    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeFloat(oldPrice);
        parcel.writeFloat(price);
        parcel.writeString(type);
        Gson gson = new Gson();
        parcel.writeString(gson.toJson(title));
        parcel.writeString(gson.toJson(links));
        parcel.writeInt(saleOff);
    }
    /**
     * Android uses this static field to rebuild items from a Parcel, through the Parcel
     * constructor.
     */
    public static final Creator<PurchaseItem> CREATOR = new Creator() {
        @Override
        public PurchaseItem createFromParcel(Parcel in) {
            return new PurchaseItem(in);
        }
        @Override
        public PurchaseItem[] newArray(int size) {
            return new PurchaseItem[size];
        }
    };

}
