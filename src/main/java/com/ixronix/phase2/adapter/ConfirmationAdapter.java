/*
 * Shows ConfirmationBean items as rows holding the item's name and an icon: a green check when the
 * bean is selected, an empty check otherwise. The ArrayAdapter superclass holds the same list, so
 * its count and items follow that list, while the getView override builds each row.
 */
package com.ixronix.phase2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronix.phase2.R;
import com.ixronix.phase2.bean.ConfirmationBean;

import java.util.ArrayList;

public class ConfirmationAdapter extends ArrayAdapter<ConfirmationBean> {
    private Context context;

    private ArrayList<ConfirmationBean> confirmationBeans;

    /**
     * These hold only the views of the most recently built row, because each getView call
     * overwrites them.
     */
    TextView txtItem;

    ImageView imgcbItem;

    public ConfirmationAdapter(Context context, ArrayList<ConfirmationBean> confirmationBeans) {
        super(context, 0, confirmationBeans);
        this.context = context;
        this.confirmationBeans = confirmationBeans;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no state from an
        // earlier row carries over.
        View view = LayoutInflater.from(context).inflate(R.layout.row_item_confirmation, null);

        imgcbItem = (ImageView) view.findViewById(R.id.imgCbItem);
        txtItem = (TextView) view.findViewById(R.id.txtCbItem);

        txtItem.setText(confirmationBeans.get(position).getName());

        if (confirmationBeans.get(position).getIsSelected()) {
            imgcbItem.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_green));
        } else {
           imgcbItem.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_un_check_green));
        }

        return view;
    }
}
