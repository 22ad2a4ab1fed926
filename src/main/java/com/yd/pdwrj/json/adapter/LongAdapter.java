package com.yd.pdwrj.json.adapter;

import b.b.a.t;
import b.b.a.v;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LongAdapter extends v<Long> {

	/**
	 * A JSON null gives null, not 0. String tokens are parsed: "42" gives 42, while "4.2" or " 42"
	 * gives 0. Numeric tokens that are not whole longs, such as 4.2, are rethrown wrapped in t.
	 */
	@Override
	public Long b(JsonReader reader) throws IOException {
		Long result = 0l;
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		if (reader.peek() == JsonToken.STRING) {
			try {
				result = Long.valueOf(reader.nextString());
			} catch (NumberFormatException e) {
				// unparsable strings are read as 0
			}
		} else {
			try {
				result = Long.valueOf(reader.nextLong());
			} catch (NumberFormatException e) {
				throw new t(e);
			}
		}

		return result;
	}

	@Override
	public void d(JsonWriter out, Long value) throws IOException {
		// A null value is written as JSON null.
		out.value(value);

	}

}
