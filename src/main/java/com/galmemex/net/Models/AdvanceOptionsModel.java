/*
 * Holds one option type and its list of OptionsModel choices. Only name, select_type and options
 * can be read back; id and status have setters only.
 */
package com.galmemex.net.Models;

import java.util.ArrayList;

/** A profile option type with its options (advance search and advance profile). */
public class AdvanceOptionsModel {

    private String id;
    private String name;
    private String status;
    private String select_type;
    /**
     * The list is kept by reference, so a change made through getOptions, such as setSelected on
     * an option, is seen by every holder of this model.
     */
    private ArrayList<OptionsModel> options;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSelect_type() {
        return select_type;
    }

    public void setSelect_type(String select_type) {
        this.select_type = select_type;
    }

    public ArrayList<OptionsModel> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<OptionsModel> options) {
        this.options = options;
    }
}
