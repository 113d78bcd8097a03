/*
 * Immutable holder for what a notification needs: the small icon, the target class, the title and
 * message string resource IDs, and a multiplier that scales the base notification ID.
 */
package com.fenvoza.mta.service.ims;

public class NotifierInfo {

    private int icon;
    private Class whoToNotify;
    private int titleId;
    private int messageId;
    private int notifyMultiplier;

    public NotifierInfo(int icon, Class classToNotify, int titleId, int messageId) {
        // Defaults the multiplier to 1, which keeps the notification ID at the base value.
        this(icon, classToNotify, titleId, messageId, 1);
    }

    public NotifierInfo(int icon, Class whoToNotify, int titleId, int messageId, int notifyMultiplier) {
        this.icon = icon;
        this.whoToNotify = whoToNotify;
        this.titleId = titleId;
        this.messageId = messageId;
        this.notifyMultiplier = notifyMultiplier;
    }

    public int getNotifyIcon() {
        return icon;
    }

    public Class getWhoToNotify() {
        return whoToNotify;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getNotifyMultiplier() {
        return notifyMultiplier;
    }
}
