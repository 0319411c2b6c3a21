// Stand-in for the RongCloud IMKit SDK (RongIM): connect succeeds for a non-empty token and fails
// with TOKEN_INCORRECT (2004) otherwise, answering on the main looper. Messages come in through the
// stand-in's deliver call, which adds the sender's conversation and tells the receive listener.
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;

public class RongIM {
    public interface GetUserInfoProvider {
        RongIMClient.UserInfo getUserInfo(String userId);
    }

    public interface OnReceiveMessageListener {
        void onReceived(RongIMClient.Message message, int left);
    }

    private static volatile RongIM sInstance;
    private static volatile GetUserInfoProvider sUserInfoProvider;

    private final List<RongIMClient.Conversation> mConversations = new ArrayList<RongIMClient.Conversation>();
    private volatile OnReceiveMessageListener mReceiveListener;

    private RongIM() {
    }

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new RongIM();
        }
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    /** The stand-in knows no accounts, so the token itself stands for the user id. */
    public static RongIM connect(final String token, final RongIMClient.ConnectCallback callback) {
        // No server is asked in this stub, unlike RongCloud, which checks the token with its
        // service before answering.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
                } else {
                    callback.onSuccess(token);
                }
            }
        });
        return sInstance;
    }

    /**
     * isCacheUserInfo is ignored in this stub, unlike IMKit, where true makes it cache the user
     * info that the provider returns.
     */
    public static void setGetUserInfoProvider(GetUserInfoProvider provider, boolean isCacheUserInfo) {
        sUserInfoProvider = provider;
    }

    public void setReceiveMessageListener(OnReceiveMessageListener listener) {
        mReceiveListener = listener;
    }

    /** Most recent first; never null. */
    public List<RongIMClient.Conversation> getConversationList() {
        synchronized (mConversations) {
            return new ArrayList<RongIMClient.Conversation>(mConversations);
        }
    }

    /**
     * Stand-in driver: a private message from the sender arrives (on the calling thread). Its
     * conversation moves to the top, named from the user info provider when it knows the sender.
     */
    public static void deliver(String senderUserId) {
        RongIM im = sInstance;
        GetUserInfoProvider provider = sUserInfoProvider;
        RongIMClient.UserInfo info = provider == null ? null : provider.getUserInfo(senderUserId);
        String name = info == null ? null : info.getName();
        RongIMClient.Conversation conversation = new RongIMClient.Conversation(
                name == null ? senderUserId : name, senderUserId, name);
        synchronized (im.mConversations) {
            for (int i = 0; i < im.mConversations.size(); i++) {
                if (im.mConversations.get(i).getSenderUserId().equals(senderUserId)) {
                    im.mConversations.remove(i);
                    break;
                }
            }
            im.mConversations.add(0, conversation);
        }
        OnReceiveMessageListener l = im.mReceiveListener;
        if (l != null) {
            l.onReceived(new RongIMClient.Message(senderUserId), 0);
        }
    }
}
