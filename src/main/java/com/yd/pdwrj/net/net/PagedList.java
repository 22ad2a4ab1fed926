package com.yd.pdwrj.net.net;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a server list {"content", "totalPages", ...}. The content is mutable.
 */
public class PagedList<T> {
    private ArrayList<T> content = new ArrayList<>();
    private int totalPages;

    public List<T> getContent() {
        if (content == null) {
            content = new ArrayList<>();
        }
        return content;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
