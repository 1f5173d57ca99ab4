/*
 * Mutable record of one service setting: an id, a name, an ordering number and a display status,
 * plus _multiple text fields, all reached through plain getters and setters without checks.
 */
package com.zenneria.model;

public class ServiceSetting {
    private int id;
    private String service_name;
    private int ordering;
    /**
     * display_status is a String rather than a boolean, so any text is accepted; the _multiple
     * fields are never filled from the plain ones, so each must be set separately.
     */
    private String display_status;
    private String service_name_multiple;
    private String display_status_multiple;

    public void setId(int id) {
        this.id = id;
    }
    public int getId() {
        return id;
    }
    public void setService_name(String service_name) {
        this.service_name = service_name;
    }
    public String getService_name() {
        return service_name;
    }
    public void setDisplay_status(String display_status) {
        this.display_status = display_status;
    }
    public String getDisplay_status() {
        return display_status;
    }
    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }
    public int getOrdering() {
        return ordering;
    }
    public void setService_name_multiple(String service_name_multiple) {
        this.service_name_multiple = service_name_multiple;
    }
    public String getService_name_multiple() {
        return service_name_multiple;
    }
    public void setDisplay_status_multiple(String display_status_multiple) {
        this.display_status_multiple = display_status_multiple;
    }
    public String getDisplay_status_multiple() {
        return display_status_multiple;
    }
}
