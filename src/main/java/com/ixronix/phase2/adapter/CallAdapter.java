/*
 * Feeds a list view with one row per CallBean, each row showing only the bean's call name. getView
 * reuses recycled rows through a ViewHolder stored in the row's tag. The adapter reads the list
 * given to the constructor directly, without copying it, so edits to that list appear on the next
 * getView call.
 */
package com.ixronix.phase2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixronix.phase2.R;
import com.ixronix.phase2.bean.CallBean;

import java.util.ArrayList;

public class CallAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CallBean> callBeanArrayList;
    /**
     * Static, so every instance shares it; each new adapter replaces it with an inflater from its
     * own context.
     */
    private static LayoutInflater inflater = null;

    public CallAdapter(Context context, ArrayList<CallBean> callBeanArrayList) {
        this.context = context;
        this.callBeanArrayList = callBeanArrayList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return callBeanArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return callBeanArrayList.get(position);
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
            convertView = inflater.inflate(R.layout.row_item_call_list, null);
            holder = new ViewHolder();
            holder.txtCallHeader = (TextView) convertView
                    .findViewById(R.id.txtCallerName);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder built in the branch above, so the view
            // lookups are not repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtCallHeader.setText(callBeanArrayList.get(position).getCallName());

        return convertView;
    }

    private class ViewHolder {
        TextView txtCallHeader;
    }
}
