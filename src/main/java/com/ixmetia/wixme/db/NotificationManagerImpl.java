/*
 * Implements the notification contract by passing every call to a NotificationDao built on a
 * writable database. The constructor stores the context and the database in fields inherited from
 * BaseManager. It opens the database before creating the DAO.
 */
package com.ixmetia.wixme.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixmetia.wixme.models.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationManagerImpl extends BaseManager implements NotificationManager {

    private NotificationDao notificationDao;

    public NotificationManagerImpl(Context context){
        super();
        this.context = context;
        SQLiteOpenHelper openHelper = new OpenHelper(this.context);
        // getWritableDatabase creates or upgrades the database as needed before returning it, so
        // any schema work runs here, inside the constructor.
        db = openHelper.getWritableDatabase();
        Log.i("Wixme", "NotificationManagerImpl created, db open status: " + db.isOpen());

        this.notificationDao = new NotificationDao(db);
    }

    @Override
    public Notification getNotification(long notificationId) {
        Notification notification = this.notificationDao.get(notificationId);
        return notification;
    }

    @Override
    public List<Notification> getNotifications() {
        List<Notification> notifications = this.notificationDao.getAll();
        return notifications;
    }

    @Override
    public List<Notification> getNotifications(String tag) {
        // Filtering happens in memory after loading every row. Matching ignores case, so the tag
        // "news" matches "News", and a null argument matches nothing.
        List<Notification> notifications = this.notificationDao.getAll();
        List<Notification> tagNotifications = new ArrayList<Notification>();
        for(Notification n : notifications) {
            if(n.getTag().equalsIgnoreCase(tag)) {
                tagNotifications.add(n);
            }
        }
        return tagNotifications;
    }

    @Override
    public long saveNotification(Notification entity) {
        return this.notificationDao.save(entity);
    }

    @Override
    public void updateNotification(Notification entity) {
        this.notificationDao.update(entity);
    }

    @Override
    public void deleteNotification(Notification entity) {
        this.notificationDao.delete(entity);
    }
}
