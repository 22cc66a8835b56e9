package com.yy.appbase.push;

import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * The system notification channels (Android O and later) pushes are posted to; the id is the
 * channel id, the visible name what the system settings show.
 */
public enum ChannelType {
    /**
     * Changing an id makes the system treat it as a new channel, without the user's settings for
     * the old id.
     */
    IM_MESSAGES("im_messages", "Messages"),
    CHANNEL_MESSAGES("channel_messages", "Channel messages"),
    PUSH_BACKSTAGE("push_backstage", "News"),
    RECOMMENDATIONS("recommendations", "Recommendations");

    private final String id;
    private final String visibleName;

    ChannelType(String id, String visibleName) {
        this.id = id;
        this.visibleName = visibleName;
    }

    public String getId() {
        return id;
    }

    public String getVisibleName() {
        return visibleName;
    }

    /**
     * A channel is open unless the user turned it off (importance none).
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean isOpen(NotificationChannel channel) {
        // Low and min importance still count as open; only none, the channel switched off, does
        // not.
        return channel.getImportance() != android.app.NotificationManager.IMPORTANCE_NONE;
    }
}
