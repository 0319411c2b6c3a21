/*
 * Decides whether the cached school and job lists are stale. Each method compares the
 * now-minus-last-update time against its validity constant, and a missing timestamp always counts
 * as stale.
 */
package cn.renrevan.hezuapp.logic;

import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import java.util.Date;

public class EditMyInfoLogic {

    private EditMyInfoLogic(){}//禁止实例化

    public static boolean shouldUpdateSchoolList(){
        //判断上次更新校园列表的时间
        Date lastUpdateTime = SharedPreferencesUtil.getLastUpdateSchoolTime();
        // Example: with a validity of 1000 ms, an update 1500 ms ago gives 1500 > 1000, so true;
        // an update 500 ms ago gives false.
        return (lastUpdateTime == null || new Date().getTime() - lastUpdateTime.getTime() > Constants.SCHOOL_LIST_VALID_TIME);
    }

    public static boolean shouldUpdateJobList(){
        //判断上次更新职业列表的时间
        Date lastUpdateTime = SharedPreferencesUtil.getLastUpdateJobTime();
        return (lastUpdateTime == null || new Date().getTime() - lastUpdateTime.getTime() > Constants.JOB_LIST_VALID_TIME);
    }
}
