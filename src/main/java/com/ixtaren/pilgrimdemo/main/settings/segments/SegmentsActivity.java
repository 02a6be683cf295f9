/*
 * Lists the names of stored segments, one per row, under a toolbar with Up. onCreate builds an
 * empty ArrayAdapter, attaches it to the list and then observes the SegmentsViewModel's states.
 * Each state replaces the adapter's whole content through showSegments. While there are no names,
 * the list shows the empty view instead.
 */
package com.ixtaren.pilgrimdemo.main.settings.segments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ixtaren.pilgrimdemo.R;
import com.ixtaren.pilgrimdemo.base.BaseActivity;
import com.ixtaren.pilgrimdemo.base.LiveDataObserversKt;
import com.ixtaren.pilgrimdemo.model.Segment;

/**
 * Lists the segments stored with the visits, by name.
 */
public final class SegmentsActivity extends BaseActivity {
    /**
     * One shared launcher; its private constructor makes this field the only instance.
     */
    public static final SegmentsLauncher Companion = new SegmentsLauncher();

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_segments);
        setSupportActionBar((Toolbar) findViewById(R.id.segmentsToolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The built-in one-line row layout shows each name. The list starts empty, so the empty
        // view shows until names arrive.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.lvSegments);
        listView.setEmptyView(findViewById(R.id.tvSegmentsEmpty));
        listView.setAdapter(adapter);
        SegmentsViewModel viewModel = createViewModel(SegmentsViewModel.class, null);
        // Every state the view model publishes goes to showSegments, with this activity as the
        // observing owner.
        LiveDataObserversKt.observeNonNull(viewModel.getViewStates(), this, this::showSegments);
    }

    private void showSegments(SegmentsViewModel.State state) {
        // Clearing first makes each state a full replacement, so a segment gone from the table
        // also leaves the list.
        adapter.clear();
        // Rows keep the order the view model delivers, which getAllSegments sorts by name.
        for (Segment segment : state.getSegments()) {
            adapter.add(segment.getSegmentName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    public static final class SegmentsLauncher {
        private SegmentsLauncher() {
        }

        public final Intent createIntent(Context context) {
            return new Intent(context, SegmentsActivity.class);
        }
    }
}
