/*
 * Standard message detail that can be built from fields or restored from a Parcel, with all field
 * handling left to DetailInfo.
 */
package com.fenvoza.mta.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MessageInfo extends DetailInfo {
    public static final Parcelable.Creator<MessageInfo> CREATOR = new Parcelable.Creator<MessageInfo>() {
        @Override
        public MessageInfo createFromParcel(Parcel source) {
            return new MessageInfo(source);
        }

        @Override
        public MessageInfo[] newArray(int size) {
            return new MessageInfo[size];
        }
    };

    protected MessageInfo(Parcel in) {
        super(in);
    }

    public MessageInfo(String msgID, String sender, String serviceName, long pushed, List<String> data) {
        super(msgID, sender, serviceName, pushed, data);
    }

    @Override
    protected ButtonInfo createButtonInfo(String text) {
        ButtonInfo buttonInfo = new ButtonInfo();
        buttonInfo.original = text;
        buttonInfo.type = ButtonType.getType(text);
        buttonInfo.text = buttonInfo.type.parse(text);

        return buttonInfo;
    }
}
