package com.yd.pdwrj.json.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanAdapter extends TypeAdapter<Boolean> {

	/**
	 * A JSON null gives null, not false. String tokens "true" (any case) and "1" give true, any
	 * other string false. Numeric tokens give true when nonzero; one that cannot be read as a
	 * number is rethrown wrapped in JsonSyntaxException.
	 */
	@Override
	public Boolean read(JsonReader reader) throws IOException {
		Boolean result = false;
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		if (reader.peek() == JsonToken.STRING) {
			String value = reader.nextString();
			result = "true".equalsIgnoreCase(value) || "1".equals(value);
		} else if (reader.peek() == JsonToken.NUMBER) {
			try {
				result = reader.nextDouble() != 0;
			} catch (NumberFormatException e) {
				throw new JsonSyntaxException(e);
			}
		} else {
			result = reader.nextBoolean();
		}

		return result;
	}

	@Override
	public void write(JsonWriter out, Boolean value) throws IOException {
		// A null value is written as JSON null.
		out.value(value);

	}

}
