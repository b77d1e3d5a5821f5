/*
 * Stores the signed-in user's session in the usersession table and reads it back as a UserInfo.
 * Saves use a statement compiled once in the constructor, deletes clear the whole table, and reads
 * return the row with the lowest _id.
 */
package com.ixmetia.wixme.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.ixmetia.wixme.models.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDao {

    private static final String INSERT = "insert into usersession(user_id , email , password , account_type) values (?,?,?,?)";

    private SQLiteStatement insertStatement;
    private SQLiteDatabase db;

    public UserInfoDao(SQLiteDatabase db) {
        this.db = db;
        this.insertStatement = db.compileStatement(INSERT);
    }

    public long save(UserInfo entity) {
        this.insertStatement.clearBindings();
        // Bindings follow the column order in INSERT: user_id, email, password, account_type.
        // bindString rejects null, so email and account type must be set.
        this.insertStatement.bindLong(1, entity.getUserID());
        this.insertStatement.bindString(2, entity.getEmail());
        // the password is not kept on the device
        this.insertStatement.bindNull(3);
        this.insertStatement.bindString(4, entity.getAccountType());
        return this.insertStatement.executeInsert();
    }

    /**
     * With no where clause, this removes every row, not only one user's.
     */
    public void delete() {
        this.db.delete("usersession", null, null);
    }

    public UserInfo getCurrentUser() {
        List<UserInfo> entities = new ArrayList<UserInfo>();
        Cursor c = this.db.query("usersession",
                new String[]{BaseColumns._ID,
                        "user_id",
                        "email",
                        "password",
                        "account_type"
                },
                null, null, null, null, BaseColumns._ID, null);
        if (c.moveToFirst()) {
            do {
                UserInfo entity = new UserInfo();
                this.setAppValues(c, entity);
                entities.add(entity);
            } while (c.moveToNext());
        }
        if (!c.isClosed()) {
            c.close();
        }
        // Every row is loaded, but only the one with the lowest _id is returned; an empty table
        // gives null.
        return entities.size() > 0 ? entities.get(0) : null;
    }

    /**
     * Reads columns by index in the order of the query's projection; user_id is read as an int.
     */
    void setAppValues(Cursor c, UserInfo entity) {
        entity.setId(c.getLong(0));
        entity.setUserID(c.getInt(1));
        entity.setEmail(c.getString(2));
        entity.setPassword(c.getString(3));
        entity.setAccountType(c.getString(4));
    }
}
