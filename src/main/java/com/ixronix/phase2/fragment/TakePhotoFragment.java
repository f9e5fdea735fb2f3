package com.ixronix.phase2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixronix.phase2.MCCApplication;
import com.ixronix.phase2.R;
import com.ixronix.phase2.activity.IncidentReportTabActivity;
import com.ixronix.phase2.activity.MainMenuActivity;
import com.ixronix.phase2.activity.OptionsScreen;
import com.ixronix.phase2.bean.CurrentJob;
import com.ixronix.phase2.bean.JobDetailBean;
import com.ixronix.phase2.callbackInterfaces.SocketResponse;
import com.ixronix.phase2.common.Constants;
import com.ixronix.phase2.common.Preferences;
import com.ixronix.phase2.database.DBHelper;
import com.ixronix.phase2.services.SocketRunnable;
import com.ixronix.phase2.utils.AppUtil;
import com.ixronix.phase2.utils.Communication;
import com.ixronix.phase2.utils.ImagePicker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Authority to leave: the driver photographs the parcel where it was left and submits. The photo is
 * uploaded first, then a "D" command with the printed name "ATL" and the uploaded name as its
 * sign is sent, and any SUCCESS or FAIL reply completes the job.
 */
public class TakePhotoFragment extends Fragment implements View.OnClickListener, SocketResponse {

    private static final String TAG = TakePhotoFragment.class.getSimpleName();
    private static final int TAKE_PHOTO_REQUEST = 19;
    private View view;
    private DBHelper dbHelper;
    private JobDetailBean jobDetailBean;
    private ImageView imgPhoto;
    private Button btnTakePhoto, btnSubmitPhoto;
    private Uri photoUri;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so a photo already taken stays shown.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_take_photo, null);
            dbHelper = new DBHelper(getActivity());
            initViews();
        }
        return view;
    }

    private void initViews() {
        imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
        btnTakePhoto = (Button) view.findViewById(R.id.btnTakePhoto);
        btnSubmitPhoto = (Button) view.findViewById(R.id.btnSubmitPhoto);
        btnTakePhoto.setOnClickListener(this);
        btnSubmitPhoto.setOnClickListener(this);
        // Submit stays disabled until a photo is taken.
        btnSubmitPhoto.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (Preferences.getCurrentJob() != null) {
                CurrentJob currentJob = Preferences.getCurrentJob();
                jobDetailBean = dbHelper.getCurrentJobDetailBean(currentJob.getCurrentJobNumber());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getActivity() instanceof OptionsScreen) {
            ((OptionsScreen) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.deliver_parcel) + " Job #" + jobDetailBean.getLineNumber(),
                    Color.BLACK, R.drawable.ic_logo_small_black, 0);
            ((OptionsScreen) getActivity()).setTabsVisibility(View.GONE);
        } else {
            ((IncidentReportTabActivity) getActivity()).applicationHeader.setLogoImageSettings(getString(R.string.deliver_parcel) + " Job #" + jobDetailBean.getLineNumber(),
                    Color.BLACK, R.drawable.ic_logo_small_black, 0);
            ((IncidentReportTabActivity) getActivity()).setTabsVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTakePhoto:
                MCCApplication.sholdSendCommand = false;
                // Started on the activity, which passes the result on to the top fragment of its
                // stack, i.e. this one.
                getActivity().startActivityForResult(ImagePicker.getPickImageIntent(getActivity()), TAKE_PHOTO_REQUEST);
                break;
            case R.id.btnSubmitPhoto:
                if (AppUtil.isInternetConnection()) {
                    MCCApplication.getApp().showProgressDialog(getActivity(), "Loading...");
                    new Thread(new SubmitPhotoThread()).start();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks leave the previous photo, if any, in place.
        if (resultCode == Activity.RESULT_OK && requestCode == TAKE_PHOTO_REQUEST) {
            try {
                Uri imgUri = ImagePicker.getImageFromResult(getActivity(), resultCode, data);
                if (imgUri != null) {
                    photoUri = imgUri;
                    imgPhoto.setImageURI(photoUri);
                    btnSubmitPhoto.setEnabled(true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the photo bytes to the upload address and returns the server's reply, trimmed, as the
     * uploaded name. Returns null when the photo cannot be read or the upload does not answer 200.
     * With the dispatch.host property set, the upload goes to that host, otherwise to
     * URL_PHOTO_UPLOAD.
     */
    private String uploadPhoto() {
        String host = System.getProperty("dispatch.host");
        String uploadUrl = TextUtils.isEmpty(host) ? Constants.URL_PHOTO_UPLOAD : "http://" + host + ":5560/upload.php";
        HttpURLConnection connection = null;
        try {
            byte[] photoBytes = readAll(getActivity().getContentResolver().openInputStream(photoUri));

            connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "image/jpeg");
            connection.setFixedLengthStreamingMode(photoBytes.length);
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(photoBytes);
            outputStream.close();

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Upload failed : " + responseCode);
                return null;
            }
            String uploadedName = new String(readAll(connection.getInputStream()), "UTF-8").trim();
            Log.e(TAG, "Uploaded : " + uploadedName);
            return uploadedName;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byte[] data = new byte[2048];
        int nRead;
        while ((nRead = inputStream.read(data)) != -1) {
            byteBuffer.write(data, 0, nRead);
        }
        inputStream.close();
        return byteBuffer.toByteArray();
    }

    /**
     * Uploads the photo, then sends the deliver command on the same worker thread. A failed upload
     * sends nothing and shows the socket error, so the driver can submit again.
     */
    class SubmitPhotoThread implements Runnable {
        @Override
        public void run() {
            String uploadedName = uploadPhoto();
            if (uploadedName == null) {
                handler.sendEmptyMessage(0);
                handler.sendEmptyMessage(1);
                return;
            }
            String commandStr = Communication.commandStringForDeliverJobSign(AppUtil.socketCounter++, Constants.CMD_JOB_DELIVER,
                    Constants.KEY_ATL, jobDetailBean.getLineNumber(), uploadedName);
            new SocketRunnable(commandStr, TakePhotoFragment.this).run();
        }
    }

    @Override
    public void onGetResponse(Constants.Response status, String command, String responce) {
        // Same as ObtainSignFragment: SUCCESS and FAIL both finish the job, only ERROR keeps the
        // screen open with a toast.
        handler.sendEmptyMessage(0);
        if (status.equals(Constants.Response.SUCCESS) || status.equals(Constants.Response.FAIL)) {
            sendToMainMenu();
        } else if (status.equals(Constants.Response.ERROR)) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Message codes: 0 hides progress, 1 shows the socket error toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    MCCApplication.getApp().hideProgressDialog();
                    break;
                case 1:
                    Toast.makeText(getActivity(), getString(R.string.socket_error), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Copied from ObtainSignFragment.sendToMainMenu: marks the job completed, deletes its detail
     * row, clears the current job and opens the main menu as the only activity.
     */
    public void sendToMainMenu() {
        dbHelper.updateJobStatus(jobDetailBean.getLineNumber(), String.valueOf(Constants.JobStatus.COMPLETED));
        dbHelper.deleteJobDetail(jobDetailBean.getLineNumber());
        try {
            Preferences.setCurrentJob(null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intentMainMenu = new Intent(getActivity(), MainMenuActivity.class);
        intentMainMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentMainMenu);
    }
}
