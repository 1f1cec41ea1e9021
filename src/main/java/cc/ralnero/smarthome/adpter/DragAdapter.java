/*
 * Base list adapter over a public list whose change method moves one element to a new index and
 * redraws.
 */
package cc.ralnero.smarthome.adpter;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class DragAdapter<T> extends BaseAdapter{
    public List<T> list;

    public DragAdapter(List<T> list){
        this.list = list;
    }

    public void change(int srcPos,int descPos) {//数据交互
        // Removal happens before insertion, so descPos counts in the shortened list. For example,
        // [a,b,c] moved from 0 to 2 gives [b,c,a].
        T data = list.get(srcPos);
        list.remove(data);
        list.add(descPos, data);
        notifyDataSetChanged();
    }
}
