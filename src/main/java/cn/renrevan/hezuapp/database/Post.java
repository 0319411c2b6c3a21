/*
 * Holds one stored post: 26 column fields plus a lazily loaded list of its PostImage rows.
 * Primitive fields always have a value. Reference fields may be null, including those noted as
 * not-null, when the post is built with the no-argument constructor. A DaoSession handed in
 * through __setDaoSession lets getImages query PostImageDao with this post's id. The result is
 * cached in images and never reloaded here, so later changes to the image rows do not show on a
 * post whose images are already loaded.
 */
package cn.renrevan.hezuapp.database;

import java.util.Date;
import java.util.List;

import de.greenrobot.dao.DaoException;

/**
 * One stored post. Its images are the PostImage rows whose post_id is this post's id.
 */
public class Post {

    /**
     * Also the key that getImages passes to the image query.
     */
    private Long id;
    private String user_name;
    /**
     * Wrapper types let user_sex, views, reply_num and has_like be null, unlike the primitive
     * fields.
     */
    private Integer user_sex;
    /**
     * Kept independently of user_age; neither is derived from the other in this class.
     */
    private Date user_birthday;
    private String city;
    /** Not-null value. */
    private int type;
    /** Not-null value. */
    private int page;
    /** Not-null value. */
    private long server_article_id;
    /** Not-null value. */
    private long server_user_id;
    /** Not-null value. */
    private String work_place;
    /** Not-null value. */
    private double work_place_lat;
    /** Not-null value. */
    private double work_place_lng;
    /** Not-null value. */
    private Date rent_start_date;
    /** Not-null value. */
    private Date rent_end_date;
    /** Not-null value. */
    private String detail;
    /** Not-null value. */
    private String post_place;
    /** Not-null value. */
    private double post_place_lat;
    /** Not-null value. */
    private double post_place_lng;
    private Integer views;
    /** Not-null value. */
    private Date post_time;
    private Integer reply_num;
    /** Not-null value. */
    private int user_age;
    private String portrait_thumb_download_url;
    private String portrait_normal_download_url;
    private Integer has_like;
    /**
     * Held as text; this class does no arithmetic on it and records no unit.
     */
    private String distance;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Null means not loaded yet; getImages fills it once.
     */
    private List<PostImage> images;

    /**
     * Leaves every field at its default and sets no session: 0 for primitives and null for
     * references, including the fields noted as not-null.
     */
    public Post() {
    }

    /**
     * Assigns all 26 column fields in declaration order; daoSession and images stay null, so
     * images still load lazily once a session is set. Date arguments are kept by reference, so
     * later changes to the passed Date objects show through.
     */
    public Post(Long id, String user_name, Integer user_sex, Date user_birthday, String city, int type, int page, long server_article_id, long server_user_id, String work_place, double work_place_lat, double work_place_lng, Date rent_start_date, Date rent_end_date, String detail, String post_place, double post_place_lat, double post_place_lng, Integer views, Date post_time, Integer reply_num, int user_age, String portrait_thumb_download_url, String portrait_normal_download_url, Integer has_like, String distance) {
        this.id = id;
        this.user_name = user_name;
        this.user_sex = user_sex;
        this.user_birthday = user_birthday;
        this.city = city;
        this.type = type;
        this.page = page;
        this.server_article_id = server_article_id;
        this.server_user_id = server_user_id;
        this.work_place = work_place;
        this.work_place_lat = work_place_lat;
        this.work_place_lng = work_place_lng;
        this.rent_start_date = rent_start_date;
        this.rent_end_date = rent_end_date;
        this.detail = detail;
        this.post_place = post_place;
        this.post_place_lat = post_place_lat;
        this.post_place_lng = post_place_lng;
        this.views = views;
        this.post_time = post_time;
        this.reply_num = reply_num;
        this.user_age = user_age;
        this.portrait_thumb_download_url = portrait_thumb_download_url;
        this.portrait_normal_download_url = portrait_normal_download_url;
        this.has_like = has_like;
        this.distance = distance;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public Integer getUser_sex() {
        return user_sex;
    }

    public void setUser_sex(Integer user_sex) {
        this.user_sex = user_sex;
    }

    public Date getUser_birthday() {
        return user_birthday;
    }

    public void setUser_birthday(Date user_birthday) {
        this.user_birthday = user_birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /** Not-null value. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Not-null value. */
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /** Not-null value. */
    public long getServer_article_id() {
        return server_article_id;
    }

    public void setServer_article_id(long server_article_id) {
        this.server_article_id = server_article_id;
    }

    /** Not-null value. */
    public long getServer_user_id() {
        return server_user_id;
    }

    public void setServer_user_id(long server_user_id) {
        this.server_user_id = server_user_id;
    }

    /** Not-null value. */
    public String getWork_place() {
        return work_place;
    }

    public void setWork_place(String work_place) {
        this.work_place = work_place;
    }

    /** Not-null value. */
    public double getWork_place_lat() {
        return work_place_lat;
    }

    public void setWork_place_lat(double work_place_lat) {
        this.work_place_lat = work_place_lat;
    }

    /** Not-null value. */
    public double getWork_place_lng() {
        return work_place_lng;
    }

    public void setWork_place_lng(double work_place_lng) {
        this.work_place_lng = work_place_lng;
    }

    /** Not-null value. */
    public Date getRent_start_date() {
        return rent_start_date;
    }

    public void setRent_start_date(Date rent_start_date) {
        // No ordering between rent_start_date and rent_end_date is checked here.
        this.rent_start_date = rent_start_date;
    }

    /** Not-null value. */
    public Date getRent_end_date() {
        return rent_end_date;
    }

    public void setRent_end_date(Date rent_end_date) {
        this.rent_end_date = rent_end_date;
    }

    /** Not-null value. */
    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /** Not-null value. */
    public String getPost_place() {
        return post_place;
    }

    public void setPost_place(String post_place) {
        this.post_place = post_place;
    }

    /** Not-null value. */
    public double getPost_place_lat() {
        return post_place_lat;
    }

    public void setPost_place_lat(double post_place_lat) {
        this.post_place_lat = post_place_lat;
    }

    /** Not-null value. */
    public double getPost_place_lng() {
        return post_place_lng;
    }

    public void setPost_place_lng(double post_place_lng) {
        this.post_place_lng = post_place_lng;
    }

    public Integer getViews() {
        return views;
    }

    public void setViews(Integer views) {
        this.views = views;
    }

    /** Not-null value. */
    public Date getPost_time() {
        return post_time;
    }

    public void setPost_time(Date post_time) {
        this.post_time = post_time;
    }

    public Integer getReply_num() {
        return reply_num;
    }

    public void setReply_num(Integer reply_num) {
        this.reply_num = reply_num;
    }

    /** Not-null value. */
    public int getUser_age() {
        return user_age;
    }

    /**
     * Setting user_age leaves user_birthday as it was, and the reverse.
     */
    public void setUser_age(int user_age) {
        this.user_age = user_age;
    }

    public String getPortrait_thumb_download_url() {
        return portrait_thumb_download_url;
    }

    public void setPortrait_thumb_download_url(String portrait_thumb_download_url) {
        this.portrait_thumb_download_url = portrait_thumb_download_url;
    }

    public String getPortrait_normal_download_url() {
        return portrait_normal_download_url;
    }

    public void setPortrait_normal_download_url(String portrait_normal_download_url) {
        this.portrait_normal_download_url = portrait_normal_download_url;
    }

    public Integer getHas_like() {
        return has_like;
    }

    public void setHas_like(Integer has_like) {
        this.has_like = has_like;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<PostImage> getImages() {
        if (images == null) {
            // A session is needed only while the images are not loaded yet; once cached, the list
            // is returned without one.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PostImageDao targetDao = daoSession.getPostImageDao();
            // The query runs outside the lock, so no monitor is held during database access.
            List<PostImage> imagesNew = targetDao._queryPost_Images(id);
            // If two threads both saw null, both query, but only the first to get here stores its
            // list; the other discards its own result and returns the stored one.
            synchronized (this) {
                if(images == null) {
                    images = imagesNew;
                }
            }
        }
        return images;
    }

}
