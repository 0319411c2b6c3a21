/*
 * Holds one CITY row for CityDao; the wrapper fields may be null and are stored as NULL, while
 * group is a primitive and is always stored.
 */
package cn.renrevan.hezuapp.database;

/**
 * One stored city. group is 0 for the located city, 1 for a core city, 2 for an important one.
 */
public class City {

    private Long id;
    private String name;
    private Double lat;
    private Double lng;
    /** Not-null value. */
    private int group;

    /**
     * Leaves id null, so CityDao leaves it unbound and SQLite picks the id on insert; group starts
     * at 0.
     */
    public City() {
    }

    /**
     * Arguments follow the CITY column order that CityDao.readEntity reads in.
     */
    public City(Long id, String name, Double lat, Double lng, int group) {
        this.id = id;
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.group = group;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    /** Not-null value. */
    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

}
