/*
 * Mutable holder for one dish line: mostly plain fields with getters and setters, plus an
 * additions list built one string at a time. appendAddition creates the list on first use, and
 * getAddition joins its entries with a comma and a space, so getAddition returns null until the
 * first append.
 */
package com.zenneria.model;

import java.util.ArrayList;
import java.util.List;

public class CookDish {
    private int dishid;

    public int getSubGroupid() {
        return subGroupid;
    }

    public void setSubGroupid(int subGroupid) {
        this.subGroupid = subGroupid;
    }

    private int subGroupid;
    private String additions;
    private List<String> lsAddition;
    private boolean is_soloprint;
    private int sent;
    private String sentTime;
    private int isSingleAddition;
    private String memo;
    private int status;
    private int number;
    private String title;
    private String price;
    private String md5_sign;
    private String dish_name;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    private int num;

    public int getDishid() {
        return dishid;
    }
    public void setDishid(int dishid) {
        this.dishid = dishid;
    }

    public int getSent() {
        return sent;
    }
    public void setSent(int sent) {
        this.sent = sent;
    }

    public int getIsSingleAddition() {
        return isSingleAddition;
    }

    public void setIsSingleAddition(int isSingleAddition) {
        this.isSingleAddition = isSingleAddition;
    }

    /**
     * This setter and its getter use the name SendTime, but they store and read the sentTime
     * field.
     */
    public void setSendTime(String start){
        this.sentTime = start;
    }
    public String getSendTime(){
        return this.sentTime;
    }
    public String getMemo(){
        return memo;
    }

    public void setMemo(String memo){
        this.memo = memo;
    }
    public int getStatus(){
        return status;
    }
    public void setStatus(int status)
    {
        this.status = status;
    }
    public int getNumber() {
        return this.number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Creates the list on the first call, so a CookDish that never gets an addition keeps
     * lsAddition null; a null argument is added as an entry too.
     */
    public void appendAddition(String addi){
        if(lsAddition == null) lsAddition = new ArrayList<String>();
        lsAddition.add(addi);
    }

    /**
     * Joins entries in insertion order, each followed by a comma and a space, then cuts the last
     * two characters; for the entries A and B the loop builds "A, B, " and the result is "A, B".
     */
    public String getAddition(){
        if(lsAddition == null) return null;
        String retstr = "";
        for(String tmp : lsAddition){
            retstr += tmp + ", ";
        }
        // The cut is skipped only when the joined text is two characters or shorter; a single
        // empty entry yields ", ", whose length is 2, so it is returned unchanged.
        if(retstr.length() > 2)
            retstr = retstr.substring(0, retstr.length()-2);
        return retstr;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
    public void setMd5_sign(String md5_sign) {
        this.md5_sign = md5_sign;
    }
    public String getMd5_sign() {
        return md5_sign;
    }

    public void setDish_name(String dish_name) {
        this.dish_name = dish_name;
    }

    public String getDish_name() {
        return dish_name;
    }
    public void setIs_soloprint(boolean solo){
        this.is_soloprint = solo;
    }

    public boolean getIs_soloprint(){
        return is_soloprint;
    }
}
