/*
 * Lists QueryBean items as rows showing only the query name, reusing recycled rows through a
 * ViewHolder stored in each row's tag.
 */
package com.ixronix.phase2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixronix.phase2.R;
import com.ixronix.phase2.bean.QueryBean;

import java.util.ArrayList;

public class QueryAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor always replaces this with a copy, so the initial empty list is never read.
     */
    private ArrayList<QueryBean> queryBeanArrayList = new ArrayList<>();
    /**
     * Static, so every instance shares it; each new adapter replaces it with an inflater from its
     * own context.
     */
    private static LayoutInflater inflater = null;

    public QueryAdapter(Context context, ArrayList<QueryBean> queryBeanArrayList) {
        this.context = context;
        // Copies the caller's list, so later additions or removals there do not change this
        // adapter's rows; the beans themselves are still shared.
        this.queryBeanArrayList = new ArrayList<>(queryBeanArrayList);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return queryBeanArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return queryBeanArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_item_query, null);
            holder = new ViewHolder();
            holder.txtQueryHeader = (TextView) convertView
                    .findViewById(R.id.txtQuery);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtQueryHeader.setText(queryBeanArrayList.get(position).getQueryName());

        return convertView;
    }

    private class ViewHolder {
        TextView txtQueryHeader;
    }
}
