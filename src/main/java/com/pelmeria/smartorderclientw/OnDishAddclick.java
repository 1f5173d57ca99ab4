/*
 * Callback that reports a Dish together with an int array location.
 */
package com.pelmeria.smartorderclientw;

import com.zenneria.model.Dish;

public interface OnDishAddclick {
	void whichDish( Dish dish, int []location);
}
