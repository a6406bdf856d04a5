/*
 * Fetches the user record on a worker thread and, on success, stores its name as the session id
 * and its id as the email in preferences, then sends 1003. Each failure while the splash page is
 * active sends 1004, and 20000 as well once the counter has passed 5. A failure after the splash
 * page is gone just clears the counter.
 */
package com.telterix.richmedia.util;

import com.telterix.richmedia.account.UserApi;
import com.telterix.richmedia.model.UserInfo;

class SplashConfigRunnable implements Runnable
{

    final MagazinePurchaseHelper owner;

    SplashConfigRunnable(MagazinePurchaseHelper helper)
    {
        owner = helper;
    }

    public void run()
    {
        UserInfo userInfoModel;
        UserApi userInfoApi;
        userInfoApi = new UserApi(owner.context);
        userInfoModel = userInfoApi.getUserInfo();
        if(userInfoModel != null && userInfoModel.getName() != null && userInfoModel.getId() != null)
        {
            owner.userPrefs.setJessionId(userInfoModel.getName());
            owner.userPrefs.setUserEmail(userInfoModel.getId());
            owner.handler.sendEmptyMessage(1003);
        }
        else if(ImageLoader.activePages.containsKey("SplashActivity"))
        {
            // retry while the splash screen is showing, reporting after too many failures
            if(owner.configRetries > 5)
            {
                // Trace: with the counter at 6, it resets to 0, sends 20000, and is then raised to
                // 1 by the next line. The count after a report therefore restarts at 1, and 1004
                // is still sent.
                owner.configRetries = 0;
                owner.handler.sendEmptyMessage(20000);
            }
            owner.configRetries = owner.configRetries + 1;
            owner.handler.sendEmptyMessage(1004);
        }
        else
        {
            // Once the splash page has closed, the count is cleared so a later splash page starts
            // fresh.
            owner.configRetries = 0;
        }
    }


}
