/*
 * Lists MailBean messages as rows showing header, content and time, and marks each row as read or
 * unread. getView reuses recycled rows through a ViewHolder stored in the row's tag. The adapter
 * reads the list passed to the constructor without copying it.
 */
package com.ixronix.phase2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronix.phase2.R;
import com.ixronix.phase2.bean.MailBean;
import com.ixronix.phase2.common.Constants;

import java.util.ArrayList;

public class MailAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<MailBean> messageList;
	/**
	 * Static, so every instance shares it; each new adapter replaces it with an inflater from its
	 * own context.
	 */
	private static LayoutInflater inflater = null;

	public MailAdapter(Context context,
			ArrayList<MailBean> messageList) {
		this.context = context;
		this.messageList = messageList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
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
			convertView = inflater.inflate(R.layout.row_item_message, null);
			holder = new ViewHolder();
			holder.layMsg = (LinearLayout) convertView
					.findViewById(R.id.layMsg);
			holder.txtMailRead = (TextView) convertView
					.findViewById(R.id.txtMailRead);
			holder.txtMailHeader = (TextView) convertView
					.findViewById(R.id.txtMailheader);
			holder.txtMailContent = (TextView) convertView
					.findViewById(R.id.txtMailContent);
			holder.txtMailTime = (TextView) convertView
					.findViewById(R.id.txtmailTime);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so the five view lookups above run once
			// per inflated row.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtMailHeader.setText(messageList.get(position)
				.getMailHeader());
		holder.txtMailContent.setText(messageList.get(position)
				.getMailContent());
		holder.txtMailTime.setText(messageList.get(position)
				.getMailTime());

		// isMailRead returns text, which must not be null and is compared ignoring case with the
		// MAIL_STATUS.TRUE string. A read mail gets the light_transparent background and an
		// invisible marker that still keeps its space. An unread mail gets msg_bg_color and a
		// visible marker. Both branches set both values, so a recycled row never keeps the other
		// state.
		if (messageList.get(position).isMailRead().equalsIgnoreCase(Constants.MAIL_STATUS.TRUE.toString())) {
            holder.layMsg.setBackgroundColor(context.getResources().getColor(
                    R.color.light_transparent));
            holder.txtMailRead.setVisibility(View.INVISIBLE);
        }else{
			holder.layMsg.setBackgroundColor(context.getResources().getColor(
					R.color.msg_bg_color));
			holder.txtMailRead.setVisibility(View.VISIBLE);
        }
		return convertView;
	}

	private class ViewHolder {
		TextView txtMailHeader, txtMailContent, txtMailTime, txtMailRead;
		LinearLayout layMsg;
	}
}
