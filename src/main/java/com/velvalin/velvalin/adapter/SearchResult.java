package com.velvalin.velvalin.adapter;

/**
 * One row of the search results: the title as shown, the site's url, its content and its id.
 */
public class SearchResult {
    private final String title;
    private final String url;
    private final String content;
    private final String id;

    public SearchResult(String title, String url, String content, String id) {
        this.title = title;
        this.url = url;
        this.content = content;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }
}
