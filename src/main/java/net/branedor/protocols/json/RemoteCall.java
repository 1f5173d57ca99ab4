package net.branedor.protocols.json;

import java.math.BigDecimal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * One message to the server: a JSON object holding "method" and the values put into it.
 * toString gives the JSON text, a single line.
 */
public class RemoteCall {
	/**
	 * Public and mutable, but send takes the text when it is called, so later changes are not
	 * sent.
	 */
	public JsonObject properties = new JsonObject();

	public RemoteCall(String method) {
		// A later put with the key "method" replaces this value, because addProperty overwrites.
		properties.addProperty("method", method);
	}

	public void put(String key, String value) {
		properties.addProperty(key, value);
	}

	public void put(String key, int value) {
		properties.addProperty(key, value);
	}

	public void put(String key, BigDecimal value) {
		properties.addProperty(key, value);
	}

	public void put(String key, JsonArray value) {
		properties.add(key, value);
	}

	@Override
	public String toString() {
		// Gson escapes newlines inside strings, so the text stays on one line, as the line-based
		// client needs.
		return properties.toString();
	}
}
