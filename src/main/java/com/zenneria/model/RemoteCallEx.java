/*
 * Mutable pair of a String and an int, both set by the single constructor, which has no
 * no-argument form, and changeable afterwards through the setters.
 */
package com.zenneria.model;

public class RemoteCallEx {
    private String _remotecall;
    private int _ord;
    public RemoteCallEx(String rc, int ord){
        _remotecall = rc;
        _ord = ord;
    }

    public String get_remotecall() {
        return _remotecall;
    }

    public void set_remotecall(String _remotecall) {
        this._remotecall = _remotecall;
    }

    public int get_ord() {
        return _ord;
    }

    public void set_ord(int _ord) {
        this._ord = _ord;
    }
}
