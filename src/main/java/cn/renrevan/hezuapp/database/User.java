/*
 * Holds one row of the USER table: a local id key plus account, token, two times, a second numeric
 * id, profile text and three URL strings. UserDao creates instances with the sixteen-argument
 * constructor, reading columns in order, and refreshes existing ones through the setters. The
 * setters do no checks, so any value, null included, is accepted. The empty constructor lets
 * callers fill a new user field by field before UserDao inserts it and assigns the id.
 */
package cn.renrevan.hezuapp.database;

import java.util.Date;

/**
 * One stored user: the logged-in account or another user seen on the server. Every column may be null.
 */
public class User {

    /**
     * Local row key; UserDao sets it from the SQLite rowid after an insert.
     */
    private Long id;
    private String account;
    private String token;
    /**
     * Persisted by UserDao as epoch milliseconds in an INTEGER column.
     */
    private Date last_auth_time;
    /**
     * Kept apart from id: id is the local row key, while this is an ordinary INTEGER column with
     * no constraint in the table.
     */
    private Long server_user_id;
    private String name;
    /**
     * Stored as an INTEGER column with no range check here, so any int is kept as given.
     */
    private Integer sex;
    /**
     * No range check here either; the value is stored and read back as given.
     */
    private Integer age;
    /**
     * Persisted as epoch milliseconds, like last_auth_time.
     */
    private Date birthday;
    private String sign;
    private String school;
    private String job;
    private String phone;
    /**
     * The three URL fields are all Strings placed next to each other, so their order in the
     * constructor matters.
     */
    private String portrait_thumb_download_url;
    private String portrait_normal_download_url;
    private String bg_pic_download_url;

    /**
     * Leaves every field null, including id.
     */
    public User() {
    }

    /**
     * Argument order matches columns 0 to 16 that UserDao reads. Swapping two same-typed
     * arguments, such as the two Dates or the three URL strings, would compile but put values in
     * the wrong fields.
     */
    public User(Long id, String account, String token, Date last_auth_time, Long server_user_id, String name, Integer sex, Integer age, Date birthday, String sign, String school, String job, String phone, String portrait_thumb_download_url, String portrait_normal_download_url, String bg_pic_download_url) {
        this.id = id;
        this.account = account;
        this.token = token;
        this.last_auth_time = last_auth_time;
        this.server_user_id = server_user_id;
        this.name = name;
        this.sex = sex;
        this.age = age;
        this.birthday = birthday;
        this.sign = sign;
        this.school = school;
        this.job = job;
        this.phone = phone;
        this.portrait_thumb_download_url = portrait_thumb_download_url;
        this.portrait_normal_download_url = portrait_normal_download_url;
        this.bg_pic_download_url = bg_pic_download_url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Date getLast_auth_time() {
        return last_auth_time;
    }

    public void setLast_auth_time(Date last_auth_time) {
        this.last_auth_time = last_auth_time;
    }

    public Long getServer_user_id() {
        return server_user_id;
    }

    public void setServer_user_id(Long server_user_id) {
        this.server_user_id = server_user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getBg_pic_download_url() {
        return bg_pic_download_url;
    }

    public void setBg_pic_download_url(String bg_pic_download_url) {
        this.bg_pic_download_url = bg_pic_download_url;
    }

}
