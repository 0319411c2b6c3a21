/*
 * Delivers one page of Post rows and, optionally, a map from Long keys to PostImage lists, stored
 * as passed.
 */
package cn.renrevan.hezuapp.events;

import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.database.PostImage;

import java.util.List;
import java.util.Map;

public class GetSomeonePublishedEvent {
    private List<Post> mPostList;
    private int mPage;
    private Map<Long, List<PostImage>> mPostImagesMap;

    public GetSomeonePublishedEvent(List<Post> result, Map<Long, List<PostImage>> postImagesMap, int page) {
        this.mPostList = result;
        this.mPostImagesMap = postImagesMap;
        this.mPage = page;
    }

    /**
     * The image map stays null with this constructor, so receivers must check for null before
     * reading it.
     */
    public GetSomeonePublishedEvent(List<Post> result, int page) {
        this.mPostList = result;
        this.mPage = page;
    }

    public List<Post> getPostList() {
        return mPostList;
    }

    public Map<Long, List<PostImage>> getPostImagesMap() {
        return mPostImagesMap;
    }

    public int getPage() {
        return mPage;
    }
}
