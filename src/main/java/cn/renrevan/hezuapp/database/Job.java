/*
 * Holds one JOB row with a nullable id and two nullable text fields; JobDao builds it in the
 * column order id, classify, name.
 */
package cn.renrevan.hezuapp.database;

/**
 * One job of a classification, from the server's list.
 */
public class Job {

    private Long id;
    private String classify;
    private String name;

    /**
     * The only constructor, so every field must be supplied when the object is created.
     */
    public Job(Long id, String classify, String name) {
        this.id = id;
        this.classify = classify;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
