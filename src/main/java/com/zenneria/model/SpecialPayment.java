package com.zenneria.model;

/**
 * Special payment with a type, an amount and a reason; it has no setters, so the fields keep
 * their defaults.
 */
public class SpecialPayment {

	private String type;
	/**
	 * With no setters, the getters give 0.0 and null unless the fields are filled by other means.
	 */
	private double cash;
	private String reason;

	public SpecialPayment() {
	}

	public String getType() {
		return type;
	}

	public double getCash() {
		return cash;
	}

	public String getReason() {
		return reason;
	}
}
