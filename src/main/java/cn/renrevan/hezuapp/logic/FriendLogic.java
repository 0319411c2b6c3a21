package cn.renrevan.hezuapp.logic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.renrevan.hezuapp.ui.activity.PrivateChatActivity;
import cn.renrevan.hezuapp.utilities.LogUtil;

public class FriendLogic {
    private FriendLogic(){}

    public static void showPrivateChat(Activity from,long toAppUserServerId){
        Intent intent = new Intent(from,PrivateChatActivity.class);
        intent.setData(Uri.parse("rong://" + from.getPackageName())
                .buildUpon()
                .appendPath("conversation").appendPath("private")
                .appendQueryParameter("targetId", toAppUserServerId+"").appendQueryParameter("title", "")
                .build());
        LogUtil.d("zzf","showPrivateChat user_id = "+toAppUserServerId);
        from.startActivity(intent);
    }
}
