/*
 * Reads and writes rows of the notification table through one SQLiteDatabase, mapping them to
 * Notification objects. Inserts reuse a statement compiled once in the constructor, while updates
 * and deletes match on _id. Both queries select the same five columns in a fixed order, so
 * setAppValues can read them by index.
 */
package com.ixmetia.wixme.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.util.Log;

import com.ixmetia.wixme.models.Notification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class NotificationDao implements Dao<Notification> {

    private static final String INSERT = "insert into notification(app_name , tag , message) values (?,?,?)";

    private SQLiteStatement insertStatement;
    private SQLiteDatabase db;

    public NotificationDao(SQLiteDatabase db) {
        this.db = db;
        this.insertStatement = db.compileStatement(INSERT);
    }

    @Override
    public long save(Notification entity) {
        // The statement is rebound on every save, so the previous call's values are cleared first.
        this.insertStatement.clearBindings();
        // bindString rejects null with IllegalArgumentException, so app name, tag and message must
        // all be set before saving.
        this.insertStatement.bindString(1, entity.getAppName());
        this.insertStatement.bindString(2, entity.getTag());
        this.insertStatement.bindString(3, entity.getMessage());
        // Returns the new row id, or -1 if the insert failed.
        return this.insertStatement.executeInsert();
    }

    @Override
    public void update(Notification entity) {

        // Update with ContentValues
        ContentValues values = new ContentValues();
        values.put("app_name", entity.getAppName());
        values.put("tag", entity.getTag());
        values.put("message", entity.getMessage());

        // Rows are matched by id; an id that matches no row changes nothing and raises no error.
        this.db.update("notification", values, "_id = ?", new String[]{
                String.valueOf(entity.getId())});
    }

    @Override
    public void delete(Notification entity) {
        // Ids of zero or below are treated as never saved and skipped.
        if(entity.getId() > 0) {
            this.db.delete("notification", "_id = ?", new String[]{String.valueOf(entity.getId())});
        }
    }

    @Override
    public Notification get(long id) {
        Notification entity = null;
        // The order of this projection must match the indexes read in setAppValues.
        Cursor c = this.db.query("notification", new String[]{BaseColumns._ID, "app_name", "tag", "message", "date_created"},
                "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        // An id with no row leaves entity null, and that null is returned.
        if (c.moveToFirst()) {
            entity = new Notification();
            this.setAppValues(c, entity);
        }

        if(!c.isClosed()) {
            c.close();
        }

        return entity;
    }

    @Override
    public List<Notification> getAll() {
        List<Notification> entities = new ArrayList<Notification>();
        Cursor c = this.db.query("notification", new String[]{BaseColumns._ID, "app_name", "tag", "message", "date_created"},
                null, null, null, null, BaseColumns._ID, null);
        if (c.moveToFirst()) {
            do {
                Notification entity = new Notification();
                this.setAppValues(c, entity);
                entities.add(entity);
            } while (c.moveToNext());
        }
        if(!c.isClosed()) {
            c.close();
        }

        return entities;
    }
    /**
     * Fills an entity from the cursor's current row, expecting _id, app_name, tag, message and
     * date_created at indexes 0 to 4.
     */
    void setAppValues(Cursor c, Notification entity) {
        entity.setId(c.getLong(0));
        entity.setAppName(c.getString(1));
        entity.setTag(c.getString(2));
        entity.setMessage(c.getString(3));
        try {
            SimpleDateFormat sqlTimestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // CURRENT_TIMESTAMP is in UTC
            sqlTimestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // A value not in yyyy-MM-dd HH:mm:ss form throws ParseException, which is logged and
            // leaves the date unset.
            Date dt = sqlTimestampFormat.parse(c.getString(4));
            entity.setDateCreated(dt);
        } catch(ParseException ex){
            Log.d("Wixme", ex.toString());
        }
    }
}
