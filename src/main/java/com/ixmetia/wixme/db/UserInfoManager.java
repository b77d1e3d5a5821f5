/*
 * Contract for saving, reading and clearing the stored current user session.
 */
package com.ixmetia.wixme.db;

import com.ixmetia.wixme.models.UserInfo;

public interface UserInfoManager {

    void saveUserInfo(UserInfo entity);

    UserInfo getCurrentUser();

    void deleteCurrentUser();
}
