/*
 * Holds, for a card being added during a pay, the order amount and the amount actually paid. Both
 * are kept as strings inside a Parcelable, so they can be passed between Android components.
 */
package com.netease.epay.sdk.base_pay.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A card being added to pay: the amount the order pays with it.
 */
public class AddCardInfoPay {

    public static class Amount implements Parcelable {
        public String orderAmount;
        public String payAmount;

        public Amount(String orderAmount, String payAmount) {
            this.orderAmount = orderAmount;
            this.payAmount = payAmount;
        }

        /**
         * Reads the fields in the same order writeToParcel writes them; changing one order without
         * the other would swap the two amounts.
         */
        protected Amount(Parcel in) {
            orderAmount = in.readString();
            payAmount = in.readString();
        }

        public static final Creator<Amount> CREATOR = new Creator<Amount>() {
            @Override
            public Amount createFromParcel(Parcel in) {
                return new Amount(in);
            }

            @Override
            public Amount[] newArray(int size) {
                return new Amount[size];
            }
        };

        @Override
        public int describeContents() {
            // No file descriptors are written, so the content flags are zero.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(orderAmount);
            dest.writeString(payAmount);
        }
    }
}
