/*
 * Holds one post image as a plain mutable record: a nullable id, thumbnail and full-size download
 * URLs, and the id of the post it belongs to. Values pass through the constructors and setters
 * unchecked.
 */
package cn.renrevan.hezuapp.database;

public class PostImage {

    private Long id;
    private String thumb_download_url;
    private String normal_download_url;
    /** Not-null value. */
    private long post_id;

    /**
     * Leaves post_id at 0 and every other field null until setters run.
     */
    public PostImage() {
    }

    public PostImage(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field order; only post_id cannot be null.
     */
    public PostImage(Long id, String thumb_download_url, String normal_download_url, long post_id) {
        this.id = id;
        this.thumb_download_url = thumb_download_url;
        this.normal_download_url = normal_download_url;
        this.post_id = post_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getThumb_download_url() {
        return thumb_download_url;
    }

    public void setThumb_download_url(String thumb_download_url) {
        this.thumb_download_url = thumb_download_url;
    }

    public String getNormal_download_url() {
        return normal_download_url;
    }

    public void setNormal_download_url(String normal_download_url) {
        this.normal_download_url = normal_download_url;
    }

    /** Not-null value. */
    public long getPost_id() {
        return post_id;
    }

    public void setPost_id(long post_id) {
        this.post_id = post_id;
    }

}
