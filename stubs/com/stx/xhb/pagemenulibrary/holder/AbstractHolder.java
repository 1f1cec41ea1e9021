// Stand-in for the PageMenuLayout library (not served by Maven Central): only what this app calls.
package com.stx.xhb.pagemenulibrary.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds one menu cell. initView runs once, from the constructor; bindView runs for each item shown
 * with the item's index in the list given to setPageDatas.
 */
public abstract class AbstractHolder<T> extends RecyclerView.ViewHolder {

    public AbstractHolder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void bindView(RecyclerView.ViewHolder holder, T data, int pos);
}
