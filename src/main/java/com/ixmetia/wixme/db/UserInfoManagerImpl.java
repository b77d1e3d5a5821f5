/*
 * Implements the user session contract by passing calls to a UserInfoDao built on a writable
 * database opened in the constructor. The context and the database are kept in fields inherited
 * from BaseManager.
 */
package com.ixmetia.wixme.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixmetia.wixme.models.UserInfo;

public class UserInfoManagerImpl extends BaseManager implements UserInfoManager {

    private UserInfoDao userInfoDao;

    public UserInfoManagerImpl(Context context){
        super();
        this.context = context;
        SQLiteOpenHelper openHelper = new OpenHelper(this.context);
        db = openHelper.getWritableDatabase();
        Log.i("Wixme", "UserInfoManagerImpl created, db open status: " + db.isOpen());

        this.userInfoDao = new UserInfoDao(db);
    }

    @Override
    public void saveUserInfo(UserInfo entity) {
        this.userInfoDao.save(entity);
    }

    @Override
    public UserInfo getCurrentUser() {
        return this.userInfoDao.getCurrentUser();
    }

    @Override
    public void deleteCurrentUser() {
        // Clears every stored session row, whichever user it belongs to.
        this.userInfoDao.delete();
    }
}
