package com.yd.pdwrj.json.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IntegerAdapter extends TypeAdapter<Integer> {

	/**
	 * A JSON null gives null, not 0. String tokens are parsed: "42" gives 42, while "4.2" or " 42"
	 * gives 0. Numeric tokens that are not whole ints, such as 4.2 or 3000000000, are rethrown
	 * wrapped in JsonSyntaxException.
	 */
	@Override
	public Integer read(JsonReader reader) throws IOException {
		Integer result = 0;
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		if (reader.peek() == JsonToken.STRING) {
			try {
				result = Integer.valueOf(reader.nextString());
			} catch (NumberFormatException e) {
				// unparsable strings are read as 0
			}
		} else {
			try {
				result = Integer.valueOf(reader.nextInt());
			} catch (NumberFormatException e) {
				throw new JsonSyntaxException(e);
			}
		}

		return result;
	}

	@Override
	public void write(JsonWriter out, Integer value) throws IOException {
		// A null value is written as JSON null.
		out.value(value);

	}

}
