/*
 * Pairs one Post with its list of PostImage rows, both stored as passed and exposed through
 * getters.
 */
package cn.renrevan.hezuapp.events;

import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.database.PostImage;

import java.util.List;

public class GetPostDetailEvent {
    private Post mPost;
    private List<PostImage> mImages;

    public GetPostDetailEvent(Post mPost, List<PostImage> mImages) {
        this.mPost = mPost;
        this.mImages = mImages;
    }

    public Post getPost() {
        return mPost;
    }

    public List<PostImage> getImages() {
        return mImages;
    }
}
