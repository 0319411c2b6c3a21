/*
 * Delivers one page of Post rows and, optionally, a map from Long keys to PostImage lists; nothing
 * is copied.
 */
package cn.renrevan.hezuapp.events;

import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.database.PostImage;

import java.util.List;
import java.util.Map;

public class GetNearbyEvent {
    private List<Post> mPostList;
    private int mPage;
    private Map<Long, List<PostImage>> mPostImagesMap;

    public GetNearbyEvent(List<Post> result, Map<Long, List<PostImage>> postImagesMap, int page) {
        this.mPostList = result;
        this.mPostImagesMap = postImagesMap;
        this.mPage = page;
    }

    /**
     * The map stays null with this form, so getPostImagesMap callers must handle null.
     */
    public GetNearbyEvent(List<Post> result, int page) {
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
