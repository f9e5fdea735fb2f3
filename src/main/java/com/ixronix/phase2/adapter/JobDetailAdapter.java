/*
 * Binds JobDetailBean items to job rows and reports taps on a row to a JobListClick callback. The
 * job status picks one of two modes for each row. A status of NONE or ACCEPTED gives a pickup row
 * showing both the from and to addresses, and any other status gives a delivery row showing only
 * the to address. Rows whose suburb matches the current suburb in Preferences are highlighted.
 * That same match, together with the always-show flag, decides whether a tap asks to select the
 * job. Recycled rows keep their views in a ViewHolder, so every field is set again on each bind.
 */
package com.ixronix.phase2.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronix.phase2.R;
import com.ixronix.phase2.bean.JobDetailBean;
import com.ixronix.phase2.callbackInterfaces.JobListClick;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Preferences;

import java.util.ArrayList;

public class JobDetailAdapter extends BaseAdapter {
    private ArrayList<JobDetailBean> jobDetailList;
    /**
     * Static, so every instance shares it; each constructor call replaces it with an inflater from
     * the newest context.
     */
    private static LayoutInflater mInflater = null;
    private Context mContext;
    /**
     * Receives, from each row's click listener, the tapped bean, the select decision and a P or D
     * mode letter.
     */
    private JobListClick jobListClick;

    public JobDetailAdapter(Context context, ArrayList<JobDetailBean> jobDetailList, JobListClick jobListClick) {
        this.mContext = context;
        this.jobDetailList = jobDetailList;
        this.jobListClick = jobListClick;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return jobDetailList.size();
    }

    @Override
    public Object getItem(int position) {
        return jobDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * jobStatus and serviceType must not be null, because equalsIgnoreCase is called on each value
     * itself.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_item_job_detail, null);
            holder = new ViewHolder();
            holder.txtJobId = (TextView) convertView
                    .findViewById(R.id.txtJobNo);
            holder.txtJobType = (TextView) convertView
                    .findViewById(R.id.txtJobType);
            holder.txtJobAdd = (TextView) convertView
                    .findViewById(R.id.txtJobAddress);
            holder.txtServiceType = (TextView) convertView
                    .findViewById(R.id.txtServiceType);
            holder.txtPickupAddress = (TextView) convertView
                    .findViewById(R.id.txtPickupAddress);
            holder.txtPickupSurburb = (TextView) convertView
                    .findViewById(R.id.txtPickupSurburb);
            holder.txtDeliveryAddress = (TextView) convertView
                    .findViewById(R.id.txtDeliveryAddress);
            holder.txtDeliverySurburb = (TextView) convertView
                    .findViewById(R.id.txtDeliverySurburb);
            holder.txtInfoLine = (TextView) convertView
                    .findViewById(R.id.txtInfoLine);
            holder.txtContact = (TextView) convertView
                    .findViewById(R.id.txtContact);
            holder.txtInfo = (TextView) convertView
                    .findViewById(R.id.txtInfo);

            holder.txtCompanyName = (TextView) convertView
                    .findViewById(R.id.txtCompanyName);

            holder.llJob = (LinearLayout) convertView
                    .findViewById(R.id.llJob);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Shows the job_detail string, a space and the line number; for example, line number 3
        // gives that string followed by " 3".
        holder.txtJobId.setText(mContext.getString(R.string.job_detail) + " " + jobDetailList.get(position).getLineNumber());

        // Declared final so the click listener below can read it, and compared ignoring case with
        // the strings of NONE and ACCEPTED.
        final String jobStatus = jobDetailList.get(position).getJobStatus();
        if (jobStatus.equalsIgnoreCase(Constants.JobStatus.NONE.toString()) || jobStatus.equalsIgnoreCase(Constants.JobStatus.ACCEPTED.toString())) {
            holder.txtJobType.setText("Pick Up");
        } else {
            holder.txtJobType.setText("Delivery");
        }

        String serviceType = jobDetailList.get(position).getServiceType();
        holder.txtServiceType.setText(jobDetailList.get(position).getServiceType());
        // A service type other than S, V, R or P has no circle, also on a recycled row.
        if (serviceType.equalsIgnoreCase(Constants.JOB_TYPE.S.toString())){
            holder.txtServiceType.setBackgroundResource(R.drawable.circle_purple);
        }else if (serviceType.equalsIgnoreCase(Constants.JOB_TYPE.V.toString())){
            holder.txtServiceType.setBackgroundResource(R.drawable.circle_sand);
        }else if (serviceType.equalsIgnoreCase(Constants.JOB_TYPE.R.toString())){
            holder.txtServiceType.setBackgroundResource(R.drawable.circle_red);
        }else if (serviceType.equalsIgnoreCase(Constants.JOB_TYPE.P.toString())){
            holder.txtServiceType.setBackgroundResource(R.drawable.circle_pot);
        }else {
            holder.txtServiceType.setBackgroundResource(0);
        }

        // These lines are hidden first so a recycled pickup row does not keep its delivery lines;
        // only the pickup branch shows them again.
        holder.txtDeliveryAddress.setVisibility(View.GONE);
        holder.txtDeliverySurburb.setVisibility(View.GONE);

        // Declared final and set in both branches so the click listener can compare it later: it
        // holds the to suburb for delivery rows and the from suburb for pickup rows.
        final String surburb;
        if (!jobStatus.equalsIgnoreCase(Constants.JobStatus.NONE.toString()) && !jobStatus.equalsIgnoreCase(Constants.JobStatus.ACCEPTED.toString())) {

            // Delivery mode: the to address fills the main address and the first address line,
            // prefixed "To: ", and the contact and company come from the to side.
            holder.txtJobAdd.setText(jobDetailList.get(position).getToAddress());
            holder.txtDeliveryAddress.setVisibility(View.GONE);
            holder.txtDeliverySurburb.setVisibility(View.GONE);

            holder.txtPickupAddress.setText("To: " + jobDetailList.get(position).getToAddress());
            // The five leading spaces pad the suburb under the address text.
            holder.txtPickupSurburb.setText("     " + jobDetailList.get(position).getToSuburb());
            // For example, ready time 10:30, quantity 2 and weight 5 give "Rdy: 10:30      Qty: 2
            // Kg: 5".
            holder.txtInfoLine.setText("Rdy: " + jobDetailList.get(position).getReadyTime() + "      Qty: " + jobDetailList.get(position).getQuantity() + "      Kg: "
                    + jobDetailList.get(position).getWeight());
            holder.txtContact.setText("Contact: " + jobDetailList.get(position).getToContact());
            holder.txtCompanyName.setText(jobDetailList.get(position).getToCompany());

            surburb = jobDetailList.get(position).getToSuburb();
            holder.txtInfo.setText(jobDetailList.get(position).getDriverInstruction());
        } else {
            // Pickup mode: the from address leads, prefixed "Fr: ", and the to address and suburb
            // follow on the delivery lines, which are made visible here.
            holder.txtJobAdd.setText(jobDetailList.get(position).getFromAddress());

            holder.txtPickupAddress.setText("Fr: " + jobDetailList.get(position).getFromAddress());
            holder.txtPickupSurburb.setText("     " + jobDetailList.get(position).getFromSuburb());

            holder.txtDeliveryAddress.setVisibility(View.VISIBLE);
            holder.txtDeliverySurburb.setVisibility(View.VISIBLE);

            holder.txtDeliveryAddress.setText("To: " + jobDetailList.get(position).getToAddress());
            holder.txtDeliverySurburb.setText("     " + jobDetailList.get(position).getToSuburb());
            holder.txtInfoLine.setText("Rdy: " + jobDetailList.get(position).getReadyTime() + "      Qty: " + jobDetailList.get(position).getQuantity() + "      Kg: "
                    + jobDetailList.get(position).getWeight());
            // In this mode the contact and company come from the from side.
            holder.txtContact.setText("Contact: " + jobDetailList.get(position).getFromContact());

            holder.txtCompanyName.setText(jobDetailList.get(position).getFromCompany());
            surburb = jobDetailList.get(position).getFromSuburb();

            holder.txtInfo.setText(jobDetailList.get(position).getDriverInstruction());
        }

        // A row is highlighted only when a current suburb is set and equals the row's suburb
        // ignoring case. For example, current "Richmond" and row "RICHMOND" give green type text
        // and a transparent background; any other case gives grey text and the light_transparent
        // background. Both branches set both colours, so a recycled row loses any old
        // highlighting.
        if (!TextUtils.isEmpty(Preferences.getCurrentSuburb()) && Preferences.getCurrentSuburb().equalsIgnoreCase(surburb)) {
            holder.txtJobType.setTextColor(ContextCompat.getColor(mContext, R.color.light_green));
            holder.llJob.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
        } else {
            holder.txtJobType.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
            holder.llJob.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_transparent));
        }

        // Each bind replaces the old listener with a new one, so a recycled row reports the bean
        // at its current position.
        holder.llJob.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // shouldSelect is true when the job is in the current suburb, when no current
                // suburb is set, or when getAlwaysShow is "1". getAlwaysShow must not be null.
                boolean shouldSelect = false;
                if (!TextUtils.isEmpty(Preferences.getCurrentSuburb()) && Preferences.getCurrentSuburb().equalsIgnoreCase(surburb)) {
                    shouldSelect = true;
                }
                if (TextUtils.isEmpty(Preferences.getCurrentSuburb()) || jobDetailList.get(position).getAlwaysShow().equals("1") ) {
                    shouldSelect = true;
                }
                // The mode letter follows the same status test as the row texts: P for NONE or
                // ACCEPTED, D for anything else.
                if(jobStatus.equalsIgnoreCase(Constants.JobStatus.NONE.toString()) || jobStatus.equalsIgnoreCase(Constants.JobStatus.ACCEPTED.toString())){
                    jobListClick.jobClick(jobDetailList.get(position), shouldSelect, "P");
                }else{
                    jobListClick.jobClick(jobDetailList.get(position), shouldSelect, "D");
                }

            }
        });

        return convertView;
    }

    /**
     * Built once per inflated row and stored in its tag; llJob is the container that takes taps
     * and receives the tint.
     */
    private class ViewHolder {
        TextView txtJobId, txtJobType, txtJobAdd, txtContact, txtCompanyName, txtInfo;
        TextView txtServiceType, txtPickupAddress, txtPickupSurburb, txtDeliveryAddress, txtDeliverySurburb, txtInfoLine;
        LinearLayout llJob;
    }
}
