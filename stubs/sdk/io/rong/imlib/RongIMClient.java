// Stand-in for the RongCloud IM SDK (RongIMClient, 1.x-style nested types): users, messages,
// conversations and the connect callback.
package io.rong.imlib;

public class RongIMClient {
    /**
     * Only the name has a getter here, while the SDK's UserInfo also exposes the user id and
     * portrait.
     */
    public static class UserInfo {
        private final String mUserId;
        private final String mName;
        private final String mPortraitUri;

        public UserInfo(String userId, String name, String portraitUri) {
            mUserId = userId;
            mName = name;
            mPortraitUri = portraitUri;
        }

        public String getName() {
            return mName;
        }
    }

    public static class Message {
        private final String mSenderUserId;

        public Message(String senderUserId) {
            mSenderUserId = senderUserId;
        }

        public String getSenderUserId() {
            return mSenderUserId;
        }
    }

    /** A private conversation with one sender. */
    public static class Conversation {
        private final String mTitle;
        private final String mSenderUserId;
        private final String mSenderUserName;

        public Conversation(String title, String senderUserId, String senderUserName) {
            mTitle = title;
            mSenderUserId = senderUserId;
            mSenderUserName = senderUserName;
        }

        public String getConversationTitle() {
            return mTitle;
        }

        public String getSenderUserId() {
            return mSenderUserId;
        }

        public String getSenderUserName() {
            return mSenderUserName;
        }
    }

    public abstract static class ConnectCallback {
        /**
         * Only TOKEN_INCORRECT is defined here, while the SDK's enum lists many more connection
         * errors.
         */
        public enum ErrorCode {
            TOKEN_INCORRECT(2004);

            private final int mValue;

            ErrorCode(int value) {
                mValue = value;
            }

            public int getValue() {
                return mValue;
            }
        }

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }
}
