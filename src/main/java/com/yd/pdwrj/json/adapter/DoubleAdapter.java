package com.yd.pdwrj.json.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleAdapter extends TypeAdapter<Double> {

	/**
	 * A JSON null gives null, not 0. String tokens are parsed: "4.2" gives 4.2, while "abc" gives
	 * 0. Numeric tokens that cannot be read as a double are rethrown wrapped in JsonSyntaxException.
	 */
	@Override
	public Double read(JsonReader reader) throws IOException {
		Double result = 0d;
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		if (reader.peek() == JsonToken.STRING) {
			try {
				result = Double.valueOf(reader.nextString());
			} catch (NumberFormatException e) {
				// unparsable strings are read as 0
			}
		} else {
			try {
				result = Double.valueOf(reader.nextDouble());
			} catch (NumberFormatException e) {
				throw new JsonSyntaxException(e);
			}
		}

		return result;
	}

	@Override
	public void write(JsonWriter out, Double value) throws IOException {
		// A null value is written as JSON null.
		out.value(value);

	}

}
