/*
 * Converts between JSON and objects with a Gson that writes null fields and reads numbers and
 * booleans through custom type adapters.
 */
package com.yd.pdwrj.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.yd.pdwrj.json.adapter.BooleanAdapter;
import com.yd.pdwrj.json.adapter.DoubleAdapter;
import com.yd.pdwrj.json.adapter.IntegerAdapter;
import com.yd.pdwrj.json.adapter.LongAdapter;

import java.lang.reflect.Type;

public class JsonUtils {

	public static <T> T fromJson(String json, Type type) {
		// Builds a new Gson on every call, so no instance is shared between calls.
		return createGson().fromJson(json, type);
	}

	// Registers the lenient adapters for both boxed and primitive number/boolean types
	public static Gson createGson() {
		GsonBuilder builder = new GsonBuilder();
		// Null fields are written as JSON null instead of being left out.
		builder.serializeNulls();
		builder.registerTypeAdapter(Integer.class, new IntegerAdapter());
		builder.registerTypeAdapter(int.class, new IntegerAdapter());
		builder.registerTypeAdapter(Boolean.class, new BooleanAdapter());
		builder.registerTypeAdapter(boolean.class, new BooleanAdapter());
		builder.registerTypeAdapter(Double.class, new DoubleAdapter());
		builder.registerTypeAdapter(double.class, new DoubleAdapter());
		builder.registerTypeAdapter(Long.class, new LongAdapter());
		builder.registerTypeAdapter(long.class, new LongAdapter());
		return builder.create();

	}

	public static String toJson(Object object) {
		return createGson().toJson(object);
	}

}
