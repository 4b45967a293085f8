/*
 * Lists DevConsoleTree's messages newest first in a RecyclerView, each row expanding or collapsing
 * on tap. onCreate sets the layout; onPostCreate then binds views, attaches the adapter and loads
 * the logs. The adapter holds a copy taken at that moment, so messages logged later show only when
 * setLogs runs again.
 */
package com.ixlezo.mobile.android.devsettings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.view.ToolbarActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class DeveloperConsoleLogActivity extends ToolbarActivity {
    // UI
    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private Adapter mAdapter = new Adapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_toolbar_recyclerview);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Binding runs after setContentView in onCreate, so recycler_view is already in the
        // hierarchy.
        ButterKnife.bind(this);

        LinearLayoutManager lm = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(lm);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setLogs(DevConsoleTree.getInstance().getLogs());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    // RecyclerView Adapter
    static class Adapter extends RecyclerView.Adapter<DevLogViewHolder> {
        private final ArrayList<DevConsoleTree.Log> mLogs = new ArrayList<>();

        /**
         * Expanded state is keyed by logId rather than position, so it follows an entry regardless
         * of where it sits in the list.
         */
        final HashSet<Integer> mExpandedLogs = new HashSet<>();

        private Adapter() {
        }

        public void setLogs(List<DevConsoleTree.Log> logs) {
            mLogs.clear();
            // Locks the same list DevConsoleTree.log locks, so the copy can't interleave with an
            // append or recycle.
            synchronized (logs) {
                mLogs.addAll(logs);
            }
            // Reversing puts the newest entry at position 0, e.g. ids 0, 1, 2 are shown as 2, 1,
            // 0.
            Collections.reverse(mLogs);
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return mLogs.get(position).logId;
        }

        @Override
        public DevLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return DevLogViewHolder.create(parent.getContext(), parent);
        }

        @Override
        public void onBindViewHolder(DevLogViewHolder holder, final int position) {
            final DevConsoleTree.Log log = mLogs.get(position);
            final int logId = log.logId;

            holder.setLog(log, mExpandedLogs.contains(logId));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles this entry's id: a second tap removes it, collapsing the row back to
                    // 10 lines.
                    if (mExpandedLogs.contains(logId)) {
                        mExpandedLogs.remove(logId);
                    }
                    else {
                        mExpandedLogs.add(logId);
                    }

                    // Rebinds only this row; position is the one captured when the row was bound.
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mLogs.size();
        }
    }
}
