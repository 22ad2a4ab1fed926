package com.yd.pdwrj.json;

import b.b.a.f_2;
import b.b.a.g;

import com.yd.pdwrj.json.adapter.BooleanAdapter;
import com.yd.pdwrj.json.adapter.DoubleAdapter;
import com.yd.pdwrj.json.adapter.IntegerAdapter;
import com.yd.pdwrj.json.adapter.LongAdapter;

import java.lang.reflect.Type;

public class JsonUtils {

	/**
	 * Each call builds a fresh converter through createGson; nothing is cached between calls.
	 */
	public static <T> T fromJson(String json, Type type) {
		return createGson().j(json, type);
	}

	// Registers the lenient adapters for both boxed and primitive number/boolean types
	public static f_2 createGson() {
		g builder = new g();
		builder.d();
		// Each type is registered in boxed and primitive form, so fields declared as int and as
		// Integer both use the same adapter.
		builder.c(Integer.class, new IntegerAdapter());
		builder.c(int.class, new IntegerAdapter());
		builder.c(Boolean.class, new BooleanAdapter());
		builder.c(boolean.class, new BooleanAdapter());
		builder.c(Double.class, new DoubleAdapter());
		builder.c(double.class, new DoubleAdapter());
		builder.c(Long.class, new LongAdapter());
		builder.c(long.class, new LongAdapter());
		return builder.b();

	}

	/**
	 * Like fromJson, this builds a new converter on every call.
	 */
	public static String toJson(Object object) {
		return createGson().r(object);
	}

}
