/*
 * One record with slots for a country, state, city and gender, each as an id and a name. The pairs
 * are set independently. Only the ids can be read back; the four names have setters but no
 * getters.
 */
package com.galmemex.net.Models;

/** A country, state, city or gender entry of the location and gender spinners. */
public class ModelHistory {

    /**
     * All values are strings, so an id comparison must use equals, not ==.
     */
    private String countryid;
    private String countryname;
    private String stateid;
    private String statename;
    private String cityid;
    private String cityname;
    private String genderid;
    private String gendername;

    public String getCountryid() {
        return countryid;
    }

    public void setCountryid(String countryid) {
        this.countryid = countryid;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }

    public String getStateid() {
        return stateid;
    }

    public void setStateid(String stateid) {
        this.stateid = stateid;
    }

    public void setStatename(String statename) {
        this.statename = statename;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getGenderid() {
        return genderid;
    }

    public void setGenderid(String genderid) {
        this.genderid = genderid;
    }

    public void setGendername(String gendername) {
        this.gendername = gendername;
    }
}
