/*
 * Holds the content of one interstitial ad: text and image URLs, a download flag, a platform tag,
 * and optional SDK or API ad objects. Only the six plain fields travel through a Parcel.
 * apiAdInfo, ttNativeExpressAd and ttInteractionAd come back null after parcelling.
 */
package com.lannonor.kandian.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.io.Serializable;

public class ChaPingInfo implements Serializable, Parcelable {
    public String imageUrl = "";
    public String iconUrl = "";
    public String title = "";
    public String content = "";
    public boolean isDownload;
    public String platfrom = "";
    public ApiAdInfo apiAdInfo;
    public TTNativeExpressAd ttNativeExpressAd;
    public TTInteractionAd ttInteractionAd;

    public ChaPingInfo() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Any added field needs the
     * same position in both methods.
     */
    protected ChaPingInfo(Parcel in) {
        imageUrl = in.readString();
        iconUrl = in.readString();
        title = in.readString();
        content = in.readString();
        // The boolean is stored as one byte, 1 or 0, since Parcel is written with writeByte here.
        isDownload = in.readByte() != 0;
        platfrom = in.readString();
    }

    public static final Creator<ChaPingInfo> CREATOR = new Creator<ChaPingInfo>() {
        @Override
        public ChaPingInfo createFromParcel(Parcel in) {
            return new ChaPingInfo(in);
        }

        @Override
        public ChaPingInfo[] newArray(int size) {
            return new ChaPingInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(imageUrl);
        parcel.writeString(iconUrl);
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeByte((byte) (isDownload ? 1 : 0));
        parcel.writeString(platfrom);
    }
}
