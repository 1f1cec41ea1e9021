// Stand-in for the PageMenuLayout library (not served by Maven Central): only what this app calls.
package com.stx.xhb.pagemenulibrary;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.stx.xhb.pagemenulibrary.holder.AbstractHolder;
import com.stx.xhb.pagemenulibrary.holder.PageMenuViewHolderCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the items in pages of rowCount x spanCount cells, filled row by row, and swiped
 * sideways a page at a time. getRecyclerView is the horizontal list of pages; each page is a
 * grid. scrollToPosition on it takes an item index and shows that item's page.
 */
public class PageMenuLayout<T> extends RelativeLayout {

    public Activity activity;

    private int rowCount = 2;
    private int spanCount = 4;
    private final PageList pageList;

    public PageMenuLayout(Context context) {
        this(context, null);
    }

    public PageMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageList = new PageList(context);
        pageList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(pageList);
        addView(pageList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public RecyclerView getRecyclerView() {
        return pageList;
    }

    /**
     * Replaces the shown items. A null list shows no page.
     */
    public void setPageDatas(List<T> datas, PageMenuViewHolderCreator creator) {
        pageList.pageSize = rowCount * spanCount;
        pageList.setAdapter(new PageAdapter(datas == null ? new ArrayList<T>() : datas, creator));
    }

    private static class PageList extends RecyclerView {
        int pageSize = 1;

        PageList(Context context) {
            super(context);
        }

        @Override
        public void scrollToPosition(int position) {
            super.scrollToPosition(position / pageSize);
        }
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<T> datas;
        private final PageMenuViewHolderCreator creator;
        private final int pageSize = rowCount * spanCount;
        private final int columns = spanCount;

        PageAdapter(List<T> datas, PageMenuViewHolderCreator creator) {
            this.datas = datas;
            this.creator = creator;
        }

        @Override
        public int getItemCount() {
            return (datas.size() + pageSize - 1) / pageSize;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView page = new RecyclerView(parent.getContext());
            page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            page.setLayoutManager(new GridLayoutManager(parent.getContext(), columns));
            page.setNestedScrollingEnabled(false);
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int start = position * pageSize;
            ((RecyclerView) holder.itemView).setAdapter(new CellAdapter(datas, start, Math.min(start + pageSize, datas.size()), creator));
        }
    }

    private class CellAdapter extends RecyclerView.Adapter<AbstractHolder> {
        private final List<T> datas;
        private final int start;
        private final int end;
        private final PageMenuViewHolderCreator creator;

        CellAdapter(List<T> datas, int start, int end, PageMenuViewHolderCreator creator) {
            this.datas = datas;
            this.start = start;
            this.end = end;
            this.creator = creator;
        }

        @Override
        public int getItemCount() {
            return end - start;
        }

        @Override
        public AbstractHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(creator.getLayoutId(), parent, false);
            return creator.createHolder(itemView);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(AbstractHolder holder, int position) {
            holder.bindView(holder, datas.get(start + position), start + position);
        }
    }
}
