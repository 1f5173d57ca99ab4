package com.zenneria.model;

/**
 * Plain holder of four int fields with no checks; every field defaults to 0 until a setter runs,
 * and email is an int, not a string.
 */
public class Admin {
    int userid;
    int dev;
    int ord;
    int email;

    public int getUserid() {
        return userid;
    }
    public void setUserid(int userid) {
        this.userid = userid;
    }
    public int getDev()
    {
        return dev;
    }
    public void setDev(int dev)
    {
        this.dev = dev;
    }
    public int getOrd()
    {
        return ord;
    }
    public void setOrd(int ord)
    {
        this.ord = ord;
    }
    public int getEmail()
    {
        return email;
    }
    public void setEmail(int email)
    {
        this.email = email;
    }
}
