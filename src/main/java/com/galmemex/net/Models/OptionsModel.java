/*
 * One selectable option. id and name can be read back, while type_id, status and created have
 * setters only. selected is a mutable flag that the caller sets to record the user's choice.
 */
package com.galmemex.net.Models;

/** One option of an option type; selected marks the user's choice. */
public class OptionsModel {

    private String id;
    private String type_id;
    private String name;
    private String status;
    private String created;
    /**
     * A primitive boolean, so it starts false until setSelected(true) is called.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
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

    public void setCreated(String created) {
        this.created = created;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
