/*
 * Contract for notification storage: single lookups, full or tag-filtered lists, and save, update
 * and delete, where save returns the new row id.
 */
package com.ixmetia.wixme.db;

import com.ixmetia.wixme.models.Notification;

import java.util.List;

public interface NotificationManager {

    Notification getNotification(long notificationId);

    List<Notification> getNotifications();

    List<Notification> getNotifications(String tag);

    long saveNotification(Notification entity);

    void updateNotification(Notification entity);

    void deleteNotification(Notification entity);
}
