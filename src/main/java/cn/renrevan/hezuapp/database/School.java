/*
 * Plain holder of a school's key, city and name, which SchoolDao fills from table rows and writes
 * back to them. It has only the all-fields constructor, and an entity built with a null id gets
 * one from SchoolDao after an insert.
 */
package cn.renrevan.hezuapp.database;

/**
 * One school of a city, from the server's list.
 */
public class School {

    private Long id;
    private String city;
    private String name;

    public School(Long id, String city, String name) {
        this.id = id;
        this.city = city;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
