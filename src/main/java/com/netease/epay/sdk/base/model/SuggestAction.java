package com.netease.epay.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A way out the server suggests with a failure: a button text and the page it opens (none: the
 * button just closes).
 */
public class SuggestAction implements Parcelable {
    @SerializedName("title")
    public String title;
    @SerializedName("url")
    public String url;

    public SuggestAction() {
    }

    protected SuggestAction(Parcel in) {
        title = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SuggestAction> CREATOR = new Creator<SuggestAction>() {
        @Override
        public SuggestAction createFromParcel(Parcel in) {
            return new SuggestAction(in);
        }

        @Override
        public SuggestAction[] newArray(int size) {
            return new SuggestAction[size];
        }
    };
}
