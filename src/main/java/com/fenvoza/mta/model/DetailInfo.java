package com.fenvoza.mta.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for the detailed information popup.
 */
public abstract class DetailInfo implements Parcelable {

    /** 
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    /**
     * This class hold the buttons information. All button parse needed to detect a button or not has the information.
     */
    public static class ButtonInfo {

        /**
         * This is the content type of this message.
         */
        public ButtonType type;

        /**
         * The type of the content (without the possible prefix as a url).
         */
        public String text;

        /**
         * The original message.
         */
        public String original;
        
        /**
         * Helper method to create the url value for the button.
         * 
         * @return the url value.
         */
        public String getUrl() {
            // Addresses become a map query, e.g. text "Main St 1" gives "geo:0,0?q=Main St 1";
            // other types use the original text, prefix included.
            return type == ButtonType.ADDRESS ? "geo:0,0?q=" + text : original;  //$NON-NLS-1$
        }
        
        /**
         * Helper method to identify the message type.
         * 
         * @return {@code true} if it has basic URL data.
         */
        public boolean isUrlData() {
            return type == ButtonType.ADDRESS || type == ButtonType.URL || type == ButtonType.PHONE;
        }

        /** 
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return "ButtonInfo{" +  //$NON-NLS-1$
                    "type=" + type +  //$NON-NLS-1$
                    ", text='" + text + '\'' +  //$NON-NLS-1$
                    ", original='" + original + '\'' +   //$NON-NLS-1$
                    '}';
        }
    }

    /**
     * The String message identifier.
     */
    public String msgID;

    /**
     * The sender of this message.
     */
    public String sender;

    /**
     * The text message body. 
     */
    public String serviceName;

    /**
     * The time of the sending.
     */
    public long pushed;

    /**
     * All the message buttons with the data.
     */
    public List<ButtonInfo> buttonInfos;

    /**
     * The full constructor for this class instance..
     * 
     * @param msgID the ID of the message.
     * @param sender the sender of the message.
     * @param serviceName the real text of the message.
     * @param pushed the time of sending.
     * @param list the list of the buttons.
     */
    public DetailInfo(String msgID, String sender, String serviceName, long pushed, List<String> list) {
        this.msgID = msgID;
        this.sender = sender;
        this.serviceName = serviceName;
        this.pushed = pushed;

        // list must not be null. Each original string becomes one ButtonInfo through the subclass,
        // in list order.
        this.buttonInfos = new ArrayList<DetailInfo.ButtonInfo>(list.size());

        for (String original : list) {
            this.buttonInfos.add(createButtonInfo(original));
        }
    }

    /**
     * Constructor for the parcelable.
     * 
     * @param parcel the content of the parcel.
     */
    protected DetailInfo(Parcel parcel) {
        // Must read in the same order writeToParcel writes: three strings, the time, the count,
        // then the originals.
        this.msgID = parcel.readString();
        this.sender = parcel.readString();
        this.serviceName = parcel.readString();
        this.pushed = parcel.readLong();

        int size = parcel.readInt();
        this.buttonInfos = new ArrayList<DetailInfo.ButtonInfo>(size);

        // Sized from the count written just before it, so it matches the length readStringArray
        // expects.
        String[] array = new String[size];
        parcel.readStringArray(array);
        for (String original : array) {
            this.buttonInfos.add(createButtonInfo(original));
        }
    }

    /**
     * The easy accessor for the message type strings. The method creates the list of the messages.
     * 
     * @return the message.
     */
    public String getMessage() {
        // Only non-button entries are appended, each after a space, e.g. "Hi" with texts "a" and
        // "b" gives "Hi a b".
        StringBuilder message = new StringBuilder(this.serviceName);

        for (ButtonInfo entry : buttonInfos) {
            if (entry.type == ButtonType.NONE) {
                message.append(" ").append(entry.text); //$NON-NLS-1$
            }
        }

        return message.toString();
    }

    /**
     * Abstract method to create the different absolute button info instances.
     * @param original the original value.
     * @return the newly created button info object.
     */
    protected abstract ButtonInfo createButtonInfo(String original);

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(msgID);
        parcel.writeString(sender);
        parcel.writeString(serviceName);
        parcel.writeLong(pushed);
        parcel.writeInt(buttonInfos.size());
        
        // Only the original strings are written. ButtonInfos are rebuilt by createButtonInfo on
        // read, so it must give the same result for the same input.
        String[] originals = new String[buttonInfos.size()];
        for (int i = 0; i < buttonInfos.size(); i++) {
            originals[i] = buttonInfos.get(i).original;
        }
        
        parcel.writeStringArray(originals);
    }
}
