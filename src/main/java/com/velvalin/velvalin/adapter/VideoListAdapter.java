/*
 * Fills one row per SearchResult, putting its title, url and content into the row layout's three
 * text views. It reuses the row the list hands back when there is one.
 */
package com.velvalin.velvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvalin.velvalin.R;

import java.util.List;

/**
 * Shows each search result in a row of the given layout: title, url and content.
 */
public class VideoListAdapter extends ArrayAdapter<SearchResult> {
    private final int rowLayout;

    public VideoListAdapter(Context context, int rowLayout, List<SearchResult> results) {
        super(context, rowLayout, results);
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so every text view must be set again below; otherwise
        // the previous result's text would stay visible.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        // getItem reads the list given to the constructor at this position.
        SearchResult result = getItem(position);
        ((TextView) row.findViewById(R.id.titolo)).setText(result.getTitle());
        ((TextView) row.findViewById(R.id.url)).setText(result.getUrl());
        ((TextView) row.findViewById(R.id.contenuto)).setText(result.getContent());
        return row;
    }
}
