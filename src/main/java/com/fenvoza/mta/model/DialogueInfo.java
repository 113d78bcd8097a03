/*
 * Dialogue variant of DetailInfo that can be built from fields or restored from a Parcel. Both
 * constructors only delegate, so all field handling and the parcel layout come from DetailInfo,
 * and only the button factory differs.
 */
package com.fenvoza.mta.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DialogueInfo extends DetailInfo {
    public static final Parcelable.Creator<DialogueInfo> CREATOR = new Parcelable.Creator<DialogueInfo>() {
        @Override
        public DialogueInfo createFromParcel(Parcel source) {
            return new DialogueInfo(source);
        }

        @Override
        public DialogueInfo[] newArray(int size) {
            return new DialogueInfo[size];
        }
    };

    public DialogueInfo(String msgID, String sender, String serviceName, long pushed, List<String> data) {
        super(msgID, sender, serviceName, pushed, data);
    }

    protected DialogueInfo(Parcel in) {
        super(in);
    }

    @Override
    protected ButtonInfo createButtonInfo(String text) {
        ButtonInfo buttonInfo = new ButtonInfo();
        buttonInfo.original = text;
        buttonInfo.type = ButtonType.MTA;
        buttonInfo.text = text;

        return buttonInfo;
    }
}
