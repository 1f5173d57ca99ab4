/*
 * Mutable holder of one int id and three BigDecimal amounts, read and written only through plain
 * getters and setters with no checks. The three amounts start as null, so any caller that does
 * arithmetic on them must set each one first.
 */
package com.zenneria.model;

import java.math.BigDecimal;

public class CashLevel {
    int id;
    BigDecimal cashlevel;
    BigDecimal creditcardlevel;
    BigDecimal tipslevel;

    public int getId()
    {
        return id;
    }
    public  void setId(int id)
    {
        this.id = id;
    }

    public BigDecimal getCashlevel() {
        return cashlevel;
    }

    public void setCashlevel(BigDecimal cashlevel) {
        this.cashlevel = cashlevel;
    }

    public BigDecimal getCreditcardlevel() {
        return creditcardlevel;
    }

    public void setCreditcardlevel(BigDecimal creditcardlevel) {
        this.creditcardlevel = creditcardlevel;
    }

    public BigDecimal getTipslevel() {
        return tipslevel;
    }

    public void setTipslevel(BigDecimal tipslevel) {
        this.tipslevel = tipslevel;
    }
}
