/*
 * Wraps a list so its items can be mapped eagerly into a new list and then joined into text.
 */
package com.yd.pdwrj.net.net;

import java.util.ArrayList;
import java.util.List;

/**
 * Small list helper: map the items, then join them into one string.
 */
public class Linq<T> {
    private final List<T> items;

    private Linq(List<T> items) {
        // The given list is kept as is, not copied, so later changes to it show up in join.
        this.items = items;
    }

    // A null list counts as empty
    public static <T> Linq<T> of(List<T> list) {
        return new Linq<>(list == null ? new ArrayList<T>() : list);
    }

    /**
     * Each call runs func over every item at once and returns a new Linq, leaving this one
     * unchanged.
     */
    public <R> Linq<R> map(Func<T, R> func) {
        List<R> result = new ArrayList<>();
        for (T item : items) {
            result.add(func.apply(item));
        }
        return new Linq<>(result);
    }

    /**
     * Items are appended with StringBuilder.append, so a null item appears as "null". An empty
     * list gives "", and [1, 2, 3] joined with ", " gives "1, 2, 3".
     */
    public String join(String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(items.get(i));
        }
        return builder.toString();
    }

    public interface Func<T, R> {
        R apply(T item);
    }
}
