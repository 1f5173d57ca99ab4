/*
 * Raw Comparator that orders Dish objects by dish_order from highest to lowest; any argument that
 * is not a Dish fails the cast.
 */
package com.zenneria.model;

import java.util.Comparator;

public class DishSortComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        Dish dishLhs = (Dish)lhs;
        Dish dishRhs = (Dish)rhs;
        return dishRhs.getDish_order() - dishLhs.getDish_order();
    }
}
