/*
 * Lets the driver adjust weight, quantity, waiting time and loading time for the current job with
 * plus and minus controls, and pick one vehicle upgrade option. Starting values come from the job
 * detail bean in the database when the view is first built, and delivery jobs hide the weight,
 * quantity and upgrade controls. The four counters are static fields that the click handler
 * changes and mirrors into the edit texts. Submit packs the counters and the selected option into
 * a Bundle and pushes ObtainSignFragment with it onto the host activity's current tab.
 */
package com.ixronix.phase2.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronix.phase2.R;
import com.ixronix.phase2.activity.IncidentReportTabActivity;
import com.ixronix.phase2.activity.OptionsScreen;
import com.ixronix.phase2.bean.CurrentJob;
import com.ixronix.phase2.bean.JobDetailBean;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;

public class EditJobFragment extends Fragment implements View.OnClickListener {
    private static String TAG=EditJobFragment.class.getSimpleName();
    private View view;
    private TextView txtSubmit, txtQtyAdd,txtWeightAdd,txtWTAdd,txtLTAdd;
    private TextView  txtQtyMinus,txtWeightMinus,txtWTMinus,txtLTMinus;
    /**
     * Static, so every instance shares them and they keep their last values until reset from a job
     * detail bean in onCreateView; when no bean is found, the values left by an earlier instance
     * are what Submit sends.
     */
    private static int weightCount=0,qtyCount=0,waitingTimeCount=0,loadingTimeCount=0;
    private TextView txtSWUpgrade,txtVanUpgrade,txtATLPickup;
    private EditText edtWeight,edtQty,edtWaitingTime,edtLoadingTime;
    private DBHelper dbHelper;
    /**
     * Holds one JOB_VEHICLE_UPGRADE name; starts as NONE and is replaced by the bean's upgrade
     * status or by a tap on an upgrade option.
     */
    private String selectedValue = Constants.JOB_VEHICLE_UPGRADE.NONE.toString();
    private JobDetailBean jobDetailBean;
    private LinearLayout llWeight,llQty;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below runs only on the first inflate; a reused view keeps the counters and
        // check marks it already shows.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_edit_job, null);
            // initViews must run before the visibility changes and text updates below, since they
            // use the fields it fills.
            initViews();
            CurrentJob currentJob=null;
            dbHelper=new DBHelper(getActivity());
            try {
                if (Preferences.getCurrentJob() != null) {
                    currentJob = Preferences.getCurrentJob();
                    jobDetailBean=dbHelper.getCurrentJobDetailBean(currentJob.getCurrentJobNumber());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // For a delivery job this hides the quantity and weight rows and all three upgrade
            // options; the null check lets a missing or unreadable current job keep every control
            // visible.
            if(currentJob!=null&&currentJob.getCurrentJobType().equals(Constants.CURRENT_JOB_STATUS.DELIVERY.toString())){
                llQty.setVisibility(View.GONE);
                llWeight.setVisibility(View.GONE);
                txtSWUpgrade.setVisibility(View.GONE);
                txtVanUpgrade.setVisibility(View.GONE);
                txtATLPickup.setVisibility(View.GONE);
            }
            if(jobDetailBean!=null){
                // The bean stores these as strings, and each must be an integer string;
                // Integer.parseInt throws NumberFormatException otherwise, and these calls sit
                // outside the try above.
                weightCount=Integer.parseInt(jobDetailBean.getWeight());
                qtyCount=Integer.parseInt(jobDetailBean.getQuantity());
                waitingTimeCount=Integer.parseInt(jobDetailBean.getWaitingTime());
                loadingTimeCount=Integer.parseInt(jobDetailBean.getLoadingTime());
                selectedValue=jobDetailBean.getVehicleUpgradeStatus();
                // changeType calls equalsIgnoreCase on its argument, so the stored status must not
                // be null; a value matching no option leaves the check marks unchanged.
                changeType(selectedValue);
                edtWeight.setText(""+weightCount);
                edtQty.setText(""+qtyCount);
                edtWaitingTime.setText(""+waitingTimeCount);
                edtLoadingTime.setText(""+loadingTimeCount);
            }
        }
        return view;
    }

    private void initViews() {
        txtSubmit = (TextView) view.findViewById(R.id.txtSubmit);
        txtWeightAdd= (TextView) view.findViewById(R.id.txtWeightAdd);
        txtQtyAdd = (TextView) view.findViewById(R.id.txtQtyAdd);
        txtWTAdd = (TextView) view.findViewById(R.id.txtWTAdd);
        txtLTAdd = (TextView) view.findViewById(R.id.txtLTAdd);
        txtWeightMinus= (TextView) view.findViewById(R.id.txtWeightMinus);
        txtQtyMinus = (TextView) view.findViewById(R.id.txtQtyMinus);
        txtWTMinus = (TextView) view.findViewById(R.id.txtWTMinus);
        txtLTMinus = (TextView) view.findViewById(R.id.txtLTMinus);
        txtSWUpgrade = (TextView) view.findViewById(R.id.txtSwUpgrade);
        txtVanUpgrade = (TextView) view.findViewById(R.id.txtVanUpgrade);
        txtATLPickup = (TextView) view.findViewById(R.id.txtAtlAtPickup);
        edtWeight= (EditText) view.findViewById(R.id.edtWeight);
        edtQty=(EditText)view.findViewById(R.id.edtQty);
        edtWaitingTime=(EditText)view.findViewById(R.id.edtWaitingTime);
        edtLoadingTime=(EditText)view.findViewById(R.id.edtLoadingTime);
        llWeight=(LinearLayout)view.findViewById(R.id.llWeight);
        llQty=(LinearLayout)view.findViewById(R.id.llQty);
        txtSubmit.setOnClickListener(this);
        txtWeightAdd.setOnClickListener(this);
        txtQtyAdd.setOnClickListener(this);
        txtWTAdd.setOnClickListener(this);
        txtLTAdd.setOnClickListener(this);
        txtWeightMinus.setOnClickListener(this);
        txtQtyMinus.setOnClickListener(this);
        txtWTMinus.setOnClickListener(this);
        txtLTMinus.setOnClickListener(this);
        txtSWUpgrade.setOnClickListener(this);
        txtVanUpgrade.setOnClickListener(this);
        txtATLPickup.setOnClickListener(this);
        }

    @Override
    public void onResume() {
        super.onResume();
        // The title gets " Job #" plus the line number only when a bean was loaded; line number 3,
        // for example, gives the edit string followed by " Job #3".
        if (getActivity() instanceof OptionsScreen) {
            ((OptionsScreen) getActivity()).applicationHeader.setLogoImageSettings(
                    getString(R.string.edit)+(jobDetailBean!=null?" Job #"+jobDetailBean.getLineNumber():""), R.color.black,
                    R.drawable.ic_logo_small_black, 0);
            ((OptionsScreen) getActivity()).setTabsVisibility(View.VISIBLE);
        } else {
            ((IncidentReportTabActivity) getActivity()).applicationHeader.setLogoImageSettings(
                    getString(R.string.edit)+(jobDetailBean!=null?" Job #"+jobDetailBean.getLineNumber():""), R.color.black,
                    R.drawable.ic_logo_small_black,0);
            ((IncidentReportTabActivity) getActivity()).setTabsVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtSubmit:
                // fromEdit marks the arguments as coming from this screen; counters go in as
                // decimal strings (qtyCount 4 becomes "4"), and selectedValue is left out when
                // null or empty.
                Bundle bundle=new Bundle();
                bundle.putBoolean("fromEdit",true);
                bundle.putString("Qty",""+qtyCount);
                bundle.putString("weight",""+weightCount);
                bundle.putString("WT",""+waitingTimeCount);
                bundle.putString("LT",""+loadingTimeCount);
                if(!TextUtils.isEmpty(selectedValue)) {
                    bundle.putString("selectedValue", selectedValue);
                }
                ObtainSignFragment obtainSignFragment=new ObtainSignFragment();
                obtainSignFragment.setArguments(bundle);
                // Same host split as onResume: anything other than OptionsScreen is treated as
                // IncidentReportTabActivity.
                if (getActivity() instanceof OptionsScreen) {
                    ((OptionsScreen) getActivity()).pushFragments(((OptionsScreen) getActivity()).mCurrentTab,
                            obtainSignFragment,false,true);
                } else {
                    ((IncidentReportTabActivity) getActivity()).pushFragments(((IncidentReportTabActivity) getActivity()).mCurrentTab,
                            obtainSignFragment,false,true);
                }
                break;
            // Minus buttons stop at zero, so these buttons never make a counter negative; the
            // weight and quantity plus buttons have no upper limit.
            case R.id.txtWeightMinus:
                if(weightCount>0) {
                    weightCount=weightCount-1;
                    edtWeight.setText(""+weightCount);
                }
                break;
            case R.id.txtWeightAdd:
                weightCount=weightCount+1;
                edtWeight.setText(""+weightCount);
                break;
            case R.id.txtQtyMinus:
                if (qtyCount>0) {
                    qtyCount = qtyCount - 1;
                    edtQty.setText("" + qtyCount);
                }
                break;
            case R.id.txtQtyAdd:
                qtyCount=qtyCount+1;
                edtQty.setText(""+qtyCount);
                break;
            case R.id.txtWTMinus:
                if (waitingTimeCount>0){
                    waitingTimeCount = waitingTimeCount - 1;
                    edtWaitingTime.setText("" + waitingTimeCount);
                }
                break;
            case R.id.txtWTAdd:
                // Wraps around to 1 after 59
                if (waitingTimeCount>58){
                    waitingTimeCount=0;
                }
                waitingTimeCount = waitingTimeCount + 1;
                edtWaitingTime.setText("" + waitingTimeCount);
                break;
            case R.id.txtLTMinus:
                if (loadingTimeCount>0){
                    loadingTimeCount = loadingTimeCount - 1;
                    edtLoadingTime.setText("" + loadingTimeCount);
                }
                break;
            case R.id.txtLTAdd:
                // Wraps around to 1 after 59
                if (loadingTimeCount>58){
                    loadingTimeCount=0;
                }
                loadingTimeCount = loadingTimeCount + 1;
                edtLoadingTime.setText("" + loadingTimeCount);
                break;
            // A tap always selects an option; no tap returns to NONE, which comes only from the
            // initial value or the bean's stored status.
            case R.id.txtSwUpgrade:
                selectedValue = Constants.JOB_VEHICLE_UPGRADE.SW_UPGRADE.toString();
                changeType(selectedValue);
                break;
            case R.id.txtVanUpgrade:
                selectedValue = Constants.JOB_VEHICLE_UPGRADE.VAN_UPGRADE.toString();
                changeType(selectedValue);
                break;
            case R.id.txtAtlAtPickup:
                selectedValue = Constants.JOB_VEHICLE_UPGRADE.ATL_AT_PICKUP.toString();
                changeType(selectedValue);
                break;
        }
    }
    /**
     * Puts the check drawable on the right of the option matching input, ignoring case, and clears
     * it from the other two; NONE clears all three, and any other string changes nothing.
     */
    public void changeType(String input) {

        if (input.equalsIgnoreCase(Constants.JOB_VEHICLE_UPGRADE.SW_UPGRADE.toString())) {
            txtSWUpgrade.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_white_check, 0);
            txtVanUpgrade.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0);
            txtATLPickup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }else if (input.equalsIgnoreCase(Constants.JOB_VEHICLE_UPGRADE.VAN_UPGRADE.toString())) {
            txtSWUpgrade.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            txtVanUpgrade.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_white_check, 0);
            txtATLPickup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }else if (input.equalsIgnoreCase(Constants.JOB_VEHICLE_UPGRADE.ATL_AT_PICKUP.toString())) {
            txtSWUpgrade.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            txtVanUpgrade.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            txtATLPickup.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_white_check, 0);
        }else if (input.equalsIgnoreCase(Constants.JOB_VEHICLE_UPGRADE.NONE.toString())) {
            txtSWUpgrade.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            txtVanUpgrade.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            txtATLPickup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

}
