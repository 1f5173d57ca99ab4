/*
 * Mutable description of one printer: an id, a name, a type, network addresses, a backup flag and
 * a mode, each with a plain getter and setter and no checks.
 */
package com.zenneria.model;

public class Printer {

    private int printer_id;
    private String printer_name;
    private String printer_type;
    private String printer_ip;
    private String backup_ip;
    /**
     * hasbackup is stored on its own and is not derived from backup_ip, so it can be true while
     * backup_ip is null, or false while an address is set; callers must keep the two in step.
     */
    private boolean hasbackup;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private int mode;

    /** default constructor */
    public Printer() {
    }

    public boolean isHasbackup() {
        return hasbackup;
    }

    public void setHasbackup(boolean hasbackup) {
        this.hasbackup = hasbackup;
    }

    public String getBackup_ip() {
        return backup_ip;
    }

    public void setBackup_ip(String backup_ip) {
        this.backup_ip = backup_ip;
    }

    // Property accessors

    public int getPrinter_id() {
        return printer_id;
    }

    public void setPrinter_id(int printer_id) {
        this.printer_id = printer_id;
    }

    public String getPrinter_name() {
        return printer_name;
    }

    public void setPrinter_name(String printer_name) {
        this.printer_name = printer_name;
    }

    public String getPrinter_type() {
        return printer_type;
    }

    public void setPrinter_type(String printer_type) {
        this.printer_type = printer_type;
    }

    public String getPrinter_ip() {
        return printer_ip;
    }

    public void setPrinter_ip(String printer_ip) {
        this.printer_ip = printer_ip;
    }

    public String getPrinter_mac() {
        return printer_mac;
    }

    public void setPrinter_mac(String printer_mac) {
        this.printer_mac = printer_mac;
    }

    /**
     * Declared after its accessors; like the other strings, it is null until set.
     */
    private String printer_mac;
}
