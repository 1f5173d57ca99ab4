/*
 * Mutable record of four int fields that tie a cost entry to a dish id, each read and written
 * through a plain getter and setter with no checks, so every field reads 0 until its setter runs.
 */
package com.zenneria.model;

public class FixCost {
    private int id;
    private int dish_id;
    private int cost_type;
    private int is_force;

    public void setId(int id) {
        this.id = id;
    }
    public int getId() {
        return id;
    }
    public void setDish_id(int dish_id) {
        this.dish_id = dish_id;
    }
    public int getDish_id() {
        return dish_id;
    }
    public void setCost_type(int cost_type) {
        this.cost_type = cost_type;
    }
    public int getCost_type() {
        return cost_type;
    }
    public void setIs_force(int is_force) {
        this.is_force = is_force;
    }
    public int getIs_force() {
        return is_force;
    }

}
