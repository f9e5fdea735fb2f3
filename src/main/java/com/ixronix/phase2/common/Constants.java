/*
 * Gathers the fixed values shared across the app: job, response and mail status enums, version
 * values, command codes, date formats, and broadcast, screen and tab keys. Nothing here is
 * computed; every member is a literal, so a change here reaches every user of that constant.
 */
package com.ixronix.phase2.common;

import java.text.SimpleDateFormat;

//This file contains all the constants used in the application .
public class Constants {
    public enum JOB_TYPE {
        S, V, R, P
    }

    public enum JobStatus {
        NONE,
        ACCEPTED,
        PICKEDUP,
        DELIVERED,
        COMPLETED
    }

    public enum JOB_VEHICLE_UPGRADE {
        NONE,
        SW_UPGRADE,
        VAN_UPGRADE,
        ATL_AT_PICKUP
    }

    public enum RESPONSE_STATUS {
        JOBADDED, NEXTJOB, MESSAGE, KEY_CURRENT_JOB_CANCEL, KEY_JOB_CANCEL
    }

    public enum CURRENT_JOB_STATUS {
        PICKUP, DELIVERY
    }

    public enum MAIL_STATUS {
        FALSE, TRUE
    }


    public enum Response {
        ERROR, SUCCESS, FAIL
    }


    /**
     * VER_NO and VER_STR are separate literals. Nothing derives one from the other, so updating
     * one leaves the other unchanged.
     */
    public static final int VER_NO = 10015;
    public static final String VER_STR = "1.0.0.15";
    public static final String URL_AMENITIES = "https://toiletmap.gov.au/";
    public static final String URL_PHOTO_UPLOAD = "https://podphoto.courier.example/upload.php";
    public static final String URL_PORTAL = "https://drvportal.courier.example/";

    public static final String CMD_INCIDENT = "INCIDENT";
    public static final String CMD_RESET_DATA = "RESET";

    /**
     * In these SimpleDateFormat patterns, "dd/MM/yyyy" gives day, month, year. "hh" is the 12-hour
     * clock, so the other two patterns add the "a" AM/PM marker to tell morning from afternoon.
     */
    public static final SimpleDateFormat dateFormater = new SimpleDateFormat("dd/MM/yyyy");
    public static final SimpleDateFormat incidentDateFormater = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
    public static final SimpleDateFormat mailDateFormater = new SimpleDateFormat("hh:mm a");

    public static final String KEY_ATL = "ATL";

    public static final String CMD_CURRENT_SUBURB = "@S";
    public static final String CMD_CURRENT_JOB = "@";
    /**
     * Several single-letter codes differ only by case: "a"/"A", "m"/"M", "o"/"O" and "c"/"C".
     * Comparisons must stay case-sensitive to keep them apart.
     */
    public static final String CMD_LOGIN = "l";
    public static final String CMD_JOB_ACCEPT = "A";
    public static final String CMD_JOB_PICK_UP = "P";
    public static final String CMD_JOB_DELIVER = "D";
    public static final String CMD_JOB_REDELIVERY = "R";
    public static final String CMD_GPS = "g";
    public static final String CMD_ACKNOWLEDGE = "a";
    public static final String CMD_MESSAGE = "m";
    public static final String CMD_PDM = "M";
    public static final String CMD_QUERY = "q";
    public static final String CMD_CANCEL_JOB = "c";
    public static final String CMD_LOGIN_CONFIRM = "C";
    public static final String CMD_RATING = "RATING";
    public static final String CMD_LOG_OUT_SUCCESS = "O";
    public static final String CMD_LOG_OUT = "o";
    /**
     * The two-digit codes from here to CMD_AUTHORIZE_TO_LEAVE_PACKET are strings, so a leading
     * zero, as in "00", is kept.
     */
    public static final String CMD_LOADING_TIME = "00";
    public static final String CMD_WAITING_TIME = "22";
    public static final String CMD_WEIGHT_CHANGE = "11";
    public static final String CMD_VEHICLE_UPGRADE = "33";
    public static final String CMD_QTY_CHANGE = "55";
    public static final String CMD_AUTHORIZE_TO_LEAVE_PACKET = "66";
    public static final String CMD_JOB = "j";


    public static final String EMAIL_RECIPIENT = "incidentreport@courier.example";

    public static final String KEY_RESPONSE_TYPE = "Type";

    public static final String GCM_KEY = "YOUR_GCM_SENDER_ID";

    public static final String DUMMY_VALUE_VAN = "251";
    public static final String DUMMY_VALUE_SW = "126";
    public static final String DUMMY_VALUE_ATL = "1";

    public static final String BROADCAST_ACTION_REFRESH_VIEW = "com.ixronix.REFRESH_VIEW";
    public static final String SEND_TO_MAIN = "sendToMain";

    public static final String SCREEN_NAME = "screen_name";
    public static final String INCIDENT = "incident";
    public static final String LOG_OUT = "logout";

    public static final String TAB_CALL = "call";
    public static final String TAB_QUERY = "query";
    public static final String TAB_EMAIL = "email";
    public static final String TAB_PDM = "pdm";

    public static final String EDIT_JOB = "edit";
    public static final String DELIVER_JOB = "deliver";
    public static final String OBTAIN_SIGN_JOB = "signature";


}
