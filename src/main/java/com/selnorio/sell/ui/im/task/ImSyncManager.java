/*
 * Pulls IM friend and group changes from the server since the last stored sync time and applies
 * them to the local IM database. getInstance returns one shared manager and records the openid
 * that the sync uses. startSyncTask launches an ImSyncTask unless the isSync flag shows a run in
 * progress. The task merges all feeds, sorts them by dateline, and writes each change and its
 * dateline in turn, then broadcasts completion and refresh intents.
 */
package com.selnorio.sell.ui.im.task;

import android.content.Context;
import android.content.Intent;

import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.dto.UserDto;

import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.ui.im.model.BaseSyncBean;
import com.selnorio.sell.ui.im.model.FriendSync;
import com.selnorio.sell.ui.im.model.GroupSync;
import com.selnorio.sell.ui.im.model.SyncModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImSyncManager {
    private static ImSyncManager instance;

    /**
     * Static and overwritten on every getInstance call, so a task reads whichever openid was
     * passed last.
     */
    private static long openid;

    /**
     * Set true in onPreExecute and cleared on completion or error; startSyncTask checks it to
     * avoid overlapping runs.
     */
    private boolean isSync = false;

    private ImSyncManager() {

    }

    /**
     * Double-checked locking creates the single instance once; the openid assignment sits outside
     * the lock, so every call updates it.
     */
    public static ImSyncManager getInstance(long topenid) {
        if (instance == null) {
            synchronized (ImSyncManager.class) {
                if (instance == null) {
                    instance = new ImSyncManager();
                }
            }
        }
        openid = topenid;
        return instance;
    }

    /**
     * Calls made while a run is active are dropped, not queued.
     */
    public void startSyncTask(Context context) {
        CorePreferences.ERROR("isSync:" + isSync);

        if (!isSync) {
            new ImSyncTask(context).execute();
        }
    }

    class ImSyncTask extends CommonAsyncTask<Integer> {

        public ImSyncTask(Context context) {
            super(context);
        }

        @Override
        public Integer onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
                HttpParseException {
            try {

                IMDBService dbService = IMDBService.getDBService(context);
                // A value of 0 means no sync time is stored for this openid, so 0 is sent to the
                // server and the first updateLastSynctime call gets isUpdate false.
                long synctime = dbService.getLastSynctime(openid);
                boolean isUpdate = false;
                if (synctime != 0) {
                    isUpdate = true;
                }
                SyncModel syncModel = ((FyApplication) mApplication).getApi().syncIMData(synctime);

                if (syncModel != null) {
                    List<BaseSyncBean> datas = new ArrayList<BaseSyncBean>();
                    datas.addAll(syncModel.getFriend_feed());
                    datas.addAll(syncModel.getMtag_feed());
                    datas.addAll(syncModel.getMtagspace_feed());
                    // Ascending order applies older changes first and leaves the stored sync time
                    // at the newest entry; for example, datelines 30, 10 and 20 are applied as 10,
                    // 20, 30, and the stored time ends at 30.
                    Collections.sort(datas, new Comparator<BaseSyncBean>() {

                        @Override
                        public int compare(BaseSyncBean lhs, BaseSyncBean rhs) {
                            return Long.valueOf(lhs.getDateline()).compareTo(rhs.getDateline());
                        }
                    });
                    for (BaseSyncBean syncBean : datas) {
                        if (syncBean instanceof FriendSync) {
                            FriendSync bean = (FriendSync) syncBean;
                            bean.getFinfo().convertURIEncoding();
                            if ("add".equals(bean.getAction())) {
                                // Friends are saved directly, while strangers are looked up first
                                // and saved only if absent, otherwise updated; other types change
                                // nothing.
                                if (bean.getFinfo().getType() == UserDto.TYPE_FRIEND) {
                                    dbService.saveUser(bean.getFinfo(), openid);
                                } else if (bean.getFinfo().getType() == UserDto.TYPE_STRANGER) {
                                    UserDto userDto = dbService.getUserByOpenid(bean.getFinfo()
                                            .getOpenid(), openid);
                                    if (userDto == null) {
                                        dbService.saveUser(bean.getFinfo(), openid);
                                    } else {
                                        dbService.updateUser(bean.getFinfo(), openid);
                                    }
                                }
                            } else if ("delete".equals(bean.getAction())) {
                                dbService.deleteUser(bean.getFinfo(), openid);
                                //将用户和自己的对话设置为已读
                                dbService.setMessageReaded(bean.getFinfo().getOpenid() + "", openid
                                        + "");
                            } else if ("update".equals(bean.getAction())) {
                                dbService.updateUser(bean.getFinfo(), openid);
                            }
                        } else if (syncBean instanceof GroupSync) {
                            GroupSync bean = (GroupSync) syncBean;
                            bean.getTaginfo().convertURIEncoding();
                            if ("add".equals(bean.getAction())) {
                                dbService.saveGroup(bean.getTaginfo(), openid);
                            } else if ("delete".equals(bean.getAction())) {
                                dbService.deleteGroup(bean.getTaginfo(), openid);
                                //将用户和群聊的对话设置为已读
                                dbService.setMessageReaded(bean.getTaginfo().getGroupid() + "");
                            } else if ("update".equals(bean.getAction())) {
                                dbService.updateGroup(bean.getTaginfo(), openid);
                            }
                        }
                        // Written after each entry rather than once at the end, so if a later
                        // entry throws, the stored time already covers the entries processed
                        // before it.
                        dbService
                                .updateLastSynctime(syncBean.getDateline(), isUpdate,
                                        openid);
                        // Only the first entry of a run with no stored time passes false; every
                        // later entry passes true.
                        isUpdate = true;
                    }
                }
            } catch (Exception e) {
                CorePreferences.ERROR("", e);
            }
            // Always returns 1, because failures inside the try are logged rather than thrown, so
            // the result carries no success information.
            return Integer.valueOf(1);
        }

        @Override
        public void onAfterDoInBackgroup(Integer result) {
            isSync = false;
            Intent intent = new Intent("com.selnorio.action.im_sync_task_complete.sell");
            context.sendBroadcast(intent);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isSync = true;

        }

        @Override
        protected void commonDealError() {
            super.commonDealError();
            // Clearing the flag on error lets the next startSyncTask call launch a new run.
            isSync = false;

        }

        @Override
        protected void onPostExecute(Object result) {
            // Sends separate user and group refresh broadcasts before the base class handles the
            // result.
            isSync = false;
            Intent userIntent = new Intent("com.selnorio.action.refresh_im_user.sell");
            context.sendBroadcast(userIntent);

            Intent groupIntent = new Intent("com.selnorio.action.refresh_im_group.sell");
            context.sendBroadcast(groupIntent);
            super.onPostExecute(result);
        }
    }
}
