/*
 * Holds one article row: a local id that is the table key, a separate server_id string, text
 * fields, a cover string and a post time. StrategyDao builds instances with the seven-argument
 * constructor in column order and refreshes existing ones through the setters. A null id means the
 * object has no local row yet; an insert through StrategyDao fills it.
 */
package cn.renrevan.hezuapp.database;

import java.util.Date;

/**
 * One rent-strategy article. cover is an image URL.
 */
public class Strategy {

    private Long id;
    private String server_id;
    private String title;
    private String description;
    private String author;
    private String cover;
    /**
     * StrategyDao stores this as epoch milliseconds in an INTEGER column; null stays NULL.
     */
    private Date posttime;

    /**
     * Leaves every field null, including id, so the object can be filled field by field before an
     * insert.
     */
    public Strategy() {
    }

    /**
     * Argument order matches the table columns 0 to 6 that StrategyDao reads, so swapping two of
     * the String arguments would compile but fill the wrong fields.
     */
    public Strategy(Long id, String server_id, String title, String description, String author, String cover, Date posttime) {
        this.id = id;
        this.server_id = server_id;
        this.title = title;
        this.description = description;
        this.author = author;
        this.cover = cover;
        this.posttime = posttime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Date getPosttime() {
        return posttime;
    }

    public void setPosttime(Date posttime) {
        this.posttime = posttime;
    }

}
