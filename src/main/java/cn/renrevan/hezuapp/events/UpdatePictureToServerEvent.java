/*
 * Carries a success flag and, optionally, the PostImage involved in the upload.
 */
package cn.renrevan.hezuapp.events;

import cn.renrevan.hezuapp.database.PostImage;

public class UpdatePictureToServerEvent {
    private boolean mSuccess;
    private PostImage mImage;

    /**
     * Flag-only form: getImage then returns null.
     */
    public UpdatePictureToServerEvent(boolean success) {
        this.mSuccess = success;
    }

    public UpdatePictureToServerEvent(boolean success, PostImage image) {
        this.mSuccess = success;
        this.mImage = image;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public PostImage getImage() {
        return mImage;
    }
}
