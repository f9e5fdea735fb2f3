/*
 * Manages the app's single SQLite file. On construction it copies a bundled asset database into
 * the app's databases directory the first time, or upgrades the schema of a file that already
 * exists. It then offers insert, read, update and delete calls for job rows and mail rows. Each
 * data method opens its own read-write connection into the shared database field, wraps its work
 * in a transaction, and in finally ends the transaction and closes the connection, so no
 * connection is kept between calls. Failures are mostly caught and printed or dropped, which
 * leaves the method's starting value (an empty list, zero or a blank bean) as its result.
 */
package com.ixronix.phase2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixronix.phase2.bean.JobDetailBean;
import com.ixronix.phase2.bean.MailBean;
import com.ixronix.phase2.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * This class will handle all database operations and queries.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Tag for the log lines written by onUpgrade and clearTable.
	 */
	private static final String TAG = DBHelper.class.getSimpleName();

	// Database and Path name
	private static final String ASSET_DB_NAME = "MCC.sqlite";
	/**
	 * Name of the on-device file. The asset MCC.sqlite is copied under this name, and both the
	 * SQLiteOpenHelper super call and checkDataBase use it.
	 */
	private static final String DB_NAME = "MCC.db";
	/**
	 * Static, so each new DBHelper overwrites it with the app's dataDir plus /databases/.
	 * checkDataBase, copyDataBase and openDataBase all build the file path from it, so the
	 * constructor sets it before createDataBase runs.
	 */
	private static String DB_PATH;
	
	/**
	 * Connection shared by all data methods. Each openDataBase call assigns a new connection here
	 * and close closes it, so a method must call openDataBase before any transaction or query.
	 */
	private SQLiteDatabase database;
	private Context context;

	/**
	 * Schema version passed to SQLiteOpenHelper and compared in createDataBase with the version
	 * stored in the file. Raising it makes createDataBase run onUpgrade on an existing file.
	 */
	private static int DATABASE_VERSION = 2;

	// Constructor; prepares the database file.
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		this.context = context;
		DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
		// Runs the copy-or-upgrade step at once, so the file is ready before any data method is
		// called.
		createDataBase();
	}

	/**
	 * Copy Default database if required
	 */

	public void createDataBase() {
		// Only the file's existence decides the branch: an existing file gets a version check, and
		// a missing one is copied from assets.
		boolean dbExist = checkDataBase();
		try {
			if (dbExist) {
				openDataBase();
				int oldVersion = database.getVersion();
				// Example: a file stored at version 1 with DATABASE_VERSION 2 runs onUpgrade(db,
				// 1, 2) and then records 2. A file already at 2 skips this whole block.
				if (oldVersion != DATABASE_VERSION) {
					// The schema change and the new version number commit together. If an ALTER
					// throws, endTransaction rolls both back, the outer catch swallows the
					// exception, and the stored version stays old.
					database.beginTransaction();
					try {
						// A stored version above DATABASE_VERSION skips onUpgrade, but the next
						// line still writes DATABASE_VERSION into the file.
						if(oldVersion <= DATABASE_VERSION)
							onUpgrade(database, oldVersion, DATABASE_VERSION);
						database.setVersion(DATABASE_VERSION);
						database.setTransactionSuccessful();
					} finally {
						database.endTransaction();
					}
				}
				close();
			} else {
				// SQLiteOpenHelper first creates and closes an empty database. This makes sure the
				// databases directory and file exist before copyDataBase overwrites the file
				// through FileOutputStream.
				this.getWritableDatabase().close();
				try {
					copyDataBase();
					openDataBase();
					// The copied file carries whatever version the asset had, so it is stamped
					// with DATABASE_VERSION here. Without this, the next construction could see a
					// mismatch and run onUpgrade on the fresh copy.
					database.setVersion(DATABASE_VERSION);
					close();
				} catch (IOException e) {
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 */
	private boolean checkDataBase() {
		// Existence is the only test, so a file of any size at this path counts as present and is
		// not recopied.
		File dbFile = new File(DB_PATH + DB_NAME);
		return dbFile.exists();
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 */
	private void copyDataBase() throws IOException {
		// Open your local db as the input stream
		InputStream myInput = context.getAssets().open(ASSET_DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop. Example: a 2500-byte asset is
		// written as 1024, 1024 and then 452 bytes.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Opens the file directly by path rather than through SQLiteOpenHelper, so no version check or
	 * onUpgrade happens here. Each call assigns a fresh connection to the database field.
	 */
	public void openDataBase() throws SQLException {
		String myPath = DB_PATH + DB_NAME;
		database = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);
		database.setLockingEnabled(false);
	}

	@Override
	public synchronized void close() {
		if (database != null) {
			database.close();
			SQLiteDatabase.releaseMemory();
		}
		super.close();
	}

	/**
	 * Left empty because the schema comes from the copied asset file. getWritableDatabase in
	 * createDataBase still calls it when it first creates the empty file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Method is called during an upgrade of the database
	 * 
	 * @param db
	 *            Database
	 * @param oldVersion
	 *            Old Version
	 * @param newVersion
	 *            New Version
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e(TAG, "old version :: " + oldVersion + " New Version :: " + newVersion);
		// Any step up, for example 1 to 2, adds the columns ATL, PharmacistOnDuty and AlwaysShow
		// as VARCHAR. The same three statements run whatever the two numbers are, so a file that
		// already has one of these columns makes that ALTER fail with a duplicate-column error.
		if(oldVersion < newVersion) {
			db.execSQL("ALTER TABLE " + TABLE_JOB_DETAIL.TABLE_NAME + " ADD COLUMN " + TABLE_JOB_DETAIL.FIELD_ATL + " VARCHAR");
			db.execSQL("ALTER TABLE " + TABLE_JOB_DETAIL.TABLE_NAME + " ADD COLUMN " + TABLE_JOB_DETAIL.FIELD_PHARMACIST_ON_DUTY + " VARCHAR");
			db.execSQL("ALTER TABLE " + TABLE_JOB_DETAIL.TABLE_NAME + " ADD COLUMN " + TABLE_JOB_DETAIL.FIELD_ALWAYS_SHOW + " VARCHAR");
		}
	}

	/* Transaction Methods */
	public void beginTransaction() {
		// These three act on whatever connection the database field holds, so openDataBase must
		// run first. Every data method pairs beginTransaction with endTransaction in finally, and
		// only a setTransactionSuccessful call in between makes the work commit.
		database.beginTransaction();
	}

	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	public void endTransaction() {
		database.endTransaction();
	}

	/**
	 * Insert Job Detail to Database
	 * 
	 * @param jobDetailBean
	 *            Object of JobDetailBean class which holds all data about Job
	 *            Detail.
	 * @param jobStatus
	 *            Completion status stored with the job
	 */
	public void insertJobDetail(final JobDetailBean jobDetailBean,
			final String jobStatus) {
		try {
			openDataBase();
			beginTransaction();

			ContentValues values = new ContentValues();
			// PacketId is always written as an empty string rather than taken from the bean.
			values.put(TABLE_JOB_DETAIL.FIELD_PACKET_ID, "");
			values.put(TABLE_JOB_DETAIL.FIELD_LINE_NUMBER,
					jobDetailBean.getLineNumber());
			values.put(TABLE_JOB_DETAIL.FIELD_SERVICE_TYPE,
					jobDetailBean.getServiceType());
			values.put(TABLE_JOB_DETAIL.FIELD_READY_TIME,
					jobDetailBean.getReadyTime());
			values.put(TABLE_JOB_DETAIL.FIELD_QUANTITY,
					jobDetailBean.getQuantity());
			values.put(TABLE_JOB_DETAIL.FIELD_WEIGHT,
					jobDetailBean.getWeight());
			values.put(TABLE_JOB_DETAIL.FIELD_DRIVER_INSTRUCTION,
					jobDetailBean.getDriverInstruction());
			values.put(TABLE_JOB_DETAIL.FIELD_VEHICLE_TYPE,
					jobDetailBean.getVehicleType());
			values.put(TABLE_JOB_DETAIL.FIELD_COMPANY_BOOKED,
					jobDetailBean.getCompanyBooked());
			values.put(TABLE_JOB_DETAIL.FIELD_FROM_ADDRESSS,
					jobDetailBean.getFromAddress());
			values.put(TABLE_JOB_DETAIL.FIELD_FROM_COMPANY,
					jobDetailBean.getFromCompany());
			values.put(TABLE_JOB_DETAIL.FIELD_FROM_SUBURB_CODE,
					jobDetailBean.getFromSuburbCode());
			values.put(TABLE_JOB_DETAIL.FIELD_FROM_SUBURB,
					jobDetailBean.getFromSuburb());
			values.put(TABLE_JOB_DETAIL.FIELD_FROM_CONTACT,
					jobDetailBean.getFromContact());
			
			values.put(TABLE_JOB_DETAIL.FIELD_TO_ADDRESSS,
					jobDetailBean.getToAddress());
			values.put(TABLE_JOB_DETAIL.FIELD_TO_COMPANY,
					jobDetailBean.getToCompany());
			values.put(TABLE_JOB_DETAIL.FIELD_TO_SUBURB_CODE,
					jobDetailBean.getToSuburbCode());
			values.put(TABLE_JOB_DETAIL.FIELD_TO_SUBURB,
					jobDetailBean.getToSuburb());
			values.put(TABLE_JOB_DETAIL.FIELD_TO_CONTACT,
					jobDetailBean.getToContact());
			values.put(TABLE_JOB_DETAIL.FIELD_PAB_NUMBER,
					jobDetailBean.getPabNumber());
			values.put(TABLE_JOB_DETAIL.FIELD_BARCODE,
					jobDetailBean.getBarcodeId());
			values.put(TABLE_JOB_DETAIL.FIELD_CLIENT_REFERENCE,
					jobDetailBean.getClientReference());
			values.put(TABLE_JOB_DETAIL.FIELD_RUN_ORDER,
					jobDetailBean.getRunOrder());
			values.put(TABLE_JOB_DETAIL.FIELD_CAGE_NUMBER,
					jobDetailBean.getCageNumber());
			// The status comes from the jobStatus parameter, not from the bean.
			values.put(TABLE_JOB_DETAIL.FIELD_JOB_STATUS, jobStatus);
			values.put(TABLE_JOB_DETAIL.FIELD_WAITING_TIME, jobDetailBean.getWaitingTime());
			values.put(TABLE_JOB_DETAIL.FIELD_LOADING_TIME, jobDetailBean.getLoadingTime());
			values.put(TABLE_JOB_DETAIL.FIELD_VEHICLE_UPGRADE, jobDetailBean.getVehicleUpgradeStatus());
			values.put(TABLE_JOB_DETAIL.FIELD_ATL, jobDetailBean.getATL());
			values.put(TABLE_JOB_DETAIL.FIELD_PHARMACIST_ON_DUTY, jobDetailBean.getPharmacistOnDuty());
			values.put(TABLE_JOB_DETAIL.FIELD_ALWAYS_SHOW, jobDetailBean.getAlwaysShow());
			// With CONFLICT_REPLACE, if the row breaks a uniqueness constraint on JobDetail,
			// SQLite deletes the conflicting row and inserts this one, so storing a job that is
			// already present overwrites it instead of failing.
			database.insertWithOnConflict(TABLE_JOB_DETAIL.TABLE_NAME, null,
					values, SQLiteDatabase.CONFLICT_REPLACE);

			// Reached only when every put and the insert finished without throwing. Otherwise
			// endTransaction rolls back and the exception is only printed.
			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
			close();
		}
	}

	/**
	 * Request for retrieving All Job Details from Database.
	 * 
	 * @return ArrayList of Job Detail Bean
	 */
	public ArrayList<JobDetailBean> getAllJobDetailBeans() {
		Cursor jobDetailCursor = null;
		ArrayList<JobDetailBean> getAllJobDetailBeans = new ArrayList<JobDetailBean>();
		try {
			openDataBase();
			// Even this read runs inside a transaction, so it follows the same open, begin, end
			// and close order as the writes.
			beginTransaction();

			String query = "SELECT * FROM " + TABLE_JOB_DETAIL.TABLE_NAME;
			jobDetailCursor = database.rawQuery(query, null);

			// moveToFirst returns false on an empty table, so the list comes back empty. Each row
			// becomes one bean, with every column copied by name; PacketId is not read back.
			if(jobDetailCursor != null && jobDetailCursor.moveToFirst()){
				do {
					JobDetailBean jobDetailBean = new JobDetailBean();
					jobDetailBean.setLineNumber(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_LINE_NUMBER)));
					jobDetailBean.setServiceType(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_SERVICE_TYPE)));
					jobDetailBean.setReadyTime(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_READY_TIME)));
					jobDetailBean.setQuantity(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_QUANTITY)));
					jobDetailBean.setWeight(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_WEIGHT)));
					jobDetailBean.setDriverInstruction(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_DRIVER_INSTRUCTION)));
					jobDetailBean.setVehicleType(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_VEHICLE_TYPE)));
					jobDetailBean.setCompanyBooked(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_COMPANY_BOOKED)));
					jobDetailBean.setFromAddress(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_FROM_ADDRESSS)));
					jobDetailBean.setFromCompany(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_FROM_COMPANY)));
					jobDetailBean.setFromSuburbCode(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_FROM_SUBURB_CODE)));
					jobDetailBean.setFromSuburb(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_FROM_SUBURB)));
					jobDetailBean.setFromContact(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_FROM_CONTACT)));
					
					jobDetailBean.setToAddress(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_TO_ADDRESSS)));
					jobDetailBean.setToCompany(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_TO_COMPANY)));
					jobDetailBean.setToSuburbCode(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_TO_SUBURB_CODE)));
					jobDetailBean.setToSuburb(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_TO_SUBURB)));
					jobDetailBean.setToContact(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_TO_CONTACT)));
					jobDetailBean.setPabNumber(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_PAB_NUMBER)));
					
					jobDetailBean.setBarcodeId(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_BARCODE)));
					jobDetailBean.setClientReference(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_CLIENT_REFERENCE)));
					jobDetailBean.setRunOrder(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_RUN_ORDER)));
					jobDetailBean.setCageNumber(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_CAGE_NUMBER)));
					jobDetailBean.setJobStatus(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_JOB_STATUS)));
					
					jobDetailBean.setWaitingTime(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_WAITING_TIME)));
					jobDetailBean.setLoadingTime(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_LOADING_TIME)));
					jobDetailBean.setVehicleUpgradeStatus(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_VEHICLE_UPGRADE)));
					jobDetailBean.setATL(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_ATL)));
					jobDetailBean.setPharmacistOnDuty(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_PHARMACIST_ON_DUTY)));
					jobDetailBean.setAlwaysShow(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_ALWAYS_SHOW)));
					getAllJobDetailBeans.add(jobDetailBean);
				} while (jobDetailCursor.moveToNext());
			}

			setTransactionSuccessful();
		} catch (SQLException e) {
		} finally {
			// The finally block runs on every path, so the cursor, transaction and connection are
			// released even when mapping a row throws. Only SQLException is swallowed; other
			// exceptions propagate after this block.
			if (jobDetailCursor != null) {
				jobDetailCursor.close();
			}
			endTransaction();
			close();
			SQLiteDatabase.releaseMemory();
		}
		// After an SQLException, the beans built before the failure are still returned.
		return getAllJobDetailBeans;
	}

	/**
	 * To Retrieve Current Job Detail
	 *
	 * @param jobNumber
	 *            JobNumber to get Job Detail
	 * @return Object of JobDetailBean
	 */
	public JobDetailBean getCurrentJobDetailBean(String jobNumber) {
		Cursor jobDetailCursor = null;
		// Created before the query so that a non-null bean is returned on every path, including
		// failure.
		JobDetailBean jobDetailBean = new JobDetailBean();
		try {
			openDataBase();
			beginTransaction();

			// The job number is bound as a ? argument and compared against the Linenumber column.
			String query = "SELECT * FROM " + TABLE_JOB_DETAIL.TABLE_NAME + " WHERE " + TABLE_JOB_DETAIL.FIELD_LINE_NUMBER + " = ?";
			jobDetailCursor = database.rawQuery(query, new String[] { jobNumber });

			if (jobDetailCursor != null) {

				// The result of moveToFirst is not checked. With no matching row, the first
				// getString throws, the catch blocks swallow it, and the caller gets the new bean
				// with no fields set. With several matches, only the first row is read.
				jobDetailCursor.moveToFirst();
				jobDetailBean.setLineNumber(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_LINE_NUMBER)));
				jobDetailBean.setServiceType(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_SERVICE_TYPE)));
				jobDetailBean.setReadyTime(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_READY_TIME)));
				jobDetailBean.setQuantity(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_QUANTITY)));
				jobDetailBean.setWeight(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_WEIGHT)));
				jobDetailBean.setDriverInstruction(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_DRIVER_INSTRUCTION)));
				jobDetailBean.setVehicleType(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_VEHICLE_TYPE)));
				jobDetailBean.setCompanyBooked(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_COMPANY_BOOKED)));
				jobDetailBean.setFromAddress(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_FROM_ADDRESSS)));
				jobDetailBean.setFromCompany(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_FROM_COMPANY)));
				jobDetailBean.setFromSuburbCode(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_FROM_SUBURB_CODE)));
				jobDetailBean.setFromSuburb(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_FROM_SUBURB)));
				jobDetailBean.setFromContact(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_FROM_CONTACT)));
				
				jobDetailBean.setToAddress(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_TO_ADDRESSS)));
				jobDetailBean.setToCompany(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_TO_COMPANY)));
				jobDetailBean.setToSuburbCode(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_TO_SUBURB_CODE)));
				jobDetailBean.setToSuburb(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_TO_SUBURB)));
				jobDetailBean.setToContact(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_TO_CONTACT)));
				jobDetailBean.setPabNumber(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_PAB_NUMBER)));
				
				jobDetailBean.setBarcodeId(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_BARCODE)));
				jobDetailBean.setClientReference(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_CLIENT_REFERENCE)));
				jobDetailBean.setRunOrder(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_RUN_ORDER)));
				jobDetailBean.setCageNumber(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_CAGE_NUMBER)));
				jobDetailBean.setJobStatus(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_JOB_STATUS)));
				
				jobDetailBean.setWaitingTime(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_WAITING_TIME)));
				jobDetailBean.setLoadingTime(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_LOADING_TIME)));
				jobDetailBean.setVehicleUpgradeStatus(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_VEHICLE_UPGRADE)));
				jobDetailBean.setATL(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_ATL)));
				jobDetailBean.setPharmacistOnDuty(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_PHARMACIST_ON_DUTY)));
				jobDetailBean.setAlwaysShow(jobDetailCursor.getString(jobDetailCursor.getColumnIndex(TABLE_JOB_DETAIL.FIELD_ALWAYS_SHOW)));
				jobDetailCursor.close();
			}

			setTransactionSuccessful();
		} catch (SQLException e) {
		} catch (Exception e) {
		} finally {
			if (jobDetailCursor != null) {
				jobDetailCursor.close();
			}
			endTransaction();
			close();
			SQLiteDatabase.releaseMemory();
		}
		return jobDetailBean;
	}

	/**
	 * Clears provided table.
	 * 
	 * @param table
	 *            Table Name
	 */
	public void clearTable(String table) {
		try {
			openDataBase();
			beginTransaction();
			// A null where-clause deletes every row of the named table. The returned count is
			// logged, for example "delete JobDetail Status : 12".
			int status = database.delete(table, null, null);
			setTransactionSuccessful();
			Log.e(TAG, "delete " + table + " Status : " + status);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			endTransaction();
			close();
		}
	}

	/**
	 * Used to Update the Status of Job from Database
	 * 
	 * @param lineNumber
	 * @param statusOfJob
	 * @return number of updated rows
	 */
	public int updateJobStatus(final String lineNumber, final String statusOfJob) {

		int row = 0;
		try {
			openDataBase();
			beginTransaction();

			ContentValues cv = new ContentValues();
			cv.put(TABLE_JOB_DETAIL.FIELD_JOB_STATUS, statusOfJob);

			// Changes JobCompletionStatus on rows whose Linenumber equals lineNumber. Returns the
			// number of rows changed, which is 0 when none match or when the update throws.
			row = database.update(TABLE_JOB_DETAIL.TABLE_NAME, cv,
					TABLE_JOB_DETAIL.FIELD_LINE_NUMBER + "=?",
					new String[] { lineNumber });

			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
			close();
			SQLiteDatabase.releaseMemory();
		}
		return row;
	}
	
	
	/**
	 * Used to delete the Job from Database
	 * 
	 * @param lineNumber
	 * @return number of deleted rows
	 */
	public int deleteJobDetail(final String lineNumber) {

		int row = 0;
		try {
			openDataBase();
			beginTransaction();

			// Removes every row whose Linenumber equals lineNumber. The count stays 0 when nothing
			// matches or the delete throws.
			row = database.delete(TABLE_JOB_DETAIL.TABLE_NAME, TABLE_JOB_DETAIL.FIELD_LINE_NUMBER + "=?", new String[] { lineNumber });

			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
			close();
			SQLiteDatabase.releaseMemory();
		}
		return row;
	}
	
	/**
	 * Used to Update the Qty and Weight in job
	 * 
	 * @param lineNumber
	 * @return number of updated rows
	 */
	public int updateJobQtyWeight(final String lineNumber, final String qty, final String weight, final String waitingTime, final String loadingTime, final String vehicleUpgrade) {

		int row = 0;
		try {
			openDataBase();
			beginTransaction();

			// Overwrites five columns in one update. A null argument is stored as NULL rather than
			// keeping the old value, because ContentValues keeps null entries.
			ContentValues cv = new ContentValues();
			cv.put(TABLE_JOB_DETAIL.FIELD_QUANTITY, qty);
			cv.put(TABLE_JOB_DETAIL.FIELD_WEIGHT, weight);
			cv.put(TABLE_JOB_DETAIL.FIELD_WAITING_TIME, waitingTime);
			cv.put(TABLE_JOB_DETAIL.FIELD_LOADING_TIME, loadingTime);
			cv.put(TABLE_JOB_DETAIL.FIELD_VEHICLE_UPGRADE, vehicleUpgrade);

			// Same Linenumber filter and 0-on-failure result as updateJobStatus.
			row = database.update(TABLE_JOB_DETAIL.TABLE_NAME, cv,
					TABLE_JOB_DETAIL.FIELD_LINE_NUMBER + "=?",
					new String[] { lineNumber });

			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
			close();
			SQLiteDatabase.releaseMemory();
		}
		return row;
	}

	public void insertMail(final MailBean mailBean) {
		try {
			openDataBase();
			beginTransaction();

			ContentValues values = new ContentValues();
			// MailId is not put here, so the new row's id is whatever the MailDetail table assigns
			// or defaults. IsRead stores whatever isMailRead returns.
			values.put(TABLE_MAIL_DETAIL.FIELD_MAIL_HEADER,
					mailBean.getMailHeader());
			values.put(TABLE_MAIL_DETAIL.FIELD_MAIL_CONTENT,
					mailBean.getMailContent());
			values.put(TABLE_MAIL_DETAIL.FIELD_MAIL_TIME,
					mailBean.getMailTime());
			values.put(TABLE_MAIL_DETAIL.FIELD_IS_READ,
					mailBean.isMailRead());
			database.insertWithOnConflict(TABLE_MAIL_DETAIL.TABLE_NAME, null,
					values, SQLiteDatabase.CONFLICT_REPLACE);
			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
			close();
		}
	}

	/**
	 * Request for retrieving Mail List from Database.
	 * 
	 * @return ArrayList of Mails Bean
	 */
	public ArrayList<MailBean> getAllMailDetailBeans() {
		Cursor MailBeanCursor = null;
		ArrayList<MailBean> getAllMails = new ArrayList<MailBean>();
		try {
			openDataBase();
			beginTransaction();

			String query = "SELECT * FROM " + TABLE_MAIL_DETAIL.TABLE_NAME;
			MailBeanCursor = database.rawQuery(query, null);

			// Same pattern as getAllJobDetailBeans: an empty table gives an empty list. MailId,
			// which insertMail never sets, is read back here, and IsRead is read as a string into
			// setMailRead.
			if (MailBeanCursor != null && MailBeanCursor.moveToFirst()) {
				do {
					MailBean mailBean = new MailBean();
					mailBean.setMailId(MailBeanCursor.getString(MailBeanCursor
							.getColumnIndex(TABLE_MAIL_DETAIL.FIELD_MAIL_ID)));
					mailBean.setMailHeader(MailBeanCursor
							.getString(MailBeanCursor
									.getColumnIndex(TABLE_MAIL_DETAIL.FIELD_MAIL_HEADER)));
					mailBean.setMailContent(MailBeanCursor
							.getString(MailBeanCursor
									.getColumnIndex(TABLE_MAIL_DETAIL.FIELD_MAIL_CONTENT)));
					mailBean.setMailTime(MailBeanCursor
							.getString(MailBeanCursor
									.getColumnIndex(TABLE_MAIL_DETAIL.FIELD_MAIL_TIME)));
					mailBean.setMailRead(MailBeanCursor
							.getString(MailBeanCursor
									.getColumnIndex(TABLE_MAIL_DETAIL.FIELD_IS_READ)));
					getAllMails.add(mailBean);
				} while (MailBeanCursor.moveToNext());
			}

			setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (MailBeanCursor != null) {
				MailBeanCursor.close();
			}
			endTransaction();
			close();
			SQLiteDatabase.releaseMemory();
		}
		return getAllMails;
	}

	/**
	 * Request for retrieving UnRead Mail Count from Database.
	 * 
	 * @return number of unread mails.
	 */
	public int getUnreadMailCount() {
		Cursor MailBeanCursor = null;
		int mailCount = 0;
		try {
			openDataBase();
			beginTransaction();

			// Unread means IsRead equals the text of Constants.MAIL_STATUS.FALSE. For a mail to be
			// counted, the value stored by insertMail or updateMail must match that text exactly.
			String query = "SELECT * FROM " + TABLE_MAIL_DETAIL.TABLE_NAME
					+ " WHERE " + TABLE_MAIL_DETAIL.FIELD_IS_READ + " = '"
					+ Constants.MAIL_STATUS.FALSE.toString() + "'";
			MailBeanCursor = database.rawQuery(query, null);
			// Only the number of matching rows is used; the rows' contents are never read.
			mailCount = MailBeanCursor.getCount();
			MailBeanCursor.close();
			setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (MailBeanCursor != null) {
				MailBeanCursor.close();
			}
			endTransaction();
			close();
			SQLiteDatabase.releaseMemory();
		}
		return mailCount;
	}

	public int updateMail(final int id, final String isRead) {

		int row = 0;
		try {
			openDataBase();
			beginTransaction();

			ContentValues cv = new ContentValues();
			cv.put(TABLE_MAIL_DETAIL.FIELD_IS_READ, isRead);

			// The int id becomes a string for the ? argument, so 7 becomes "7" and is matched
			// against MailId. isRead is stored as given, so it must use the same text that
			// getUnreadMailCount compares with.
			row = database.update(TABLE_MAIL_DETAIL.TABLE_NAME, cv,
					TABLE_MAIL_DETAIL.FIELD_MAIL_ID + "=?",
					new String[] { id + "" });

			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
			close();
			SQLiteDatabase.releaseMemory();
		}
		return row;
	}

	/**
	 * Mail Detail Table
	 */
	public static class TABLE_MAIL_DETAIL {
		// Mail Table
		public static String TABLE_NAME = "MailDetail";
		/**
		 * These names must match the columns of the MailDetail table in the copied asset file,
		 * because no SQL in this class creates that table.
		 */
		public static String FIELD_MAIL_ID = "MailId";
		public static String FIELD_MAIL_HEADER = "MailHeader";
		public static String FIELD_MAIL_CONTENT = "MailContent";
		public static String FIELD_MAIL_TIME = "MailTime";
		public static String FIELD_IS_READ = "IsRead";
	}

	/**
	 * JobDetail Detail Table
	 */
	public static class TABLE_JOB_DETAIL {
		// Job Table
		public static String TABLE_NAME = "JobDetail";

		/**
		 * These names must match the JobDetail table in the asset file, because every insert,
		 * query and update here builds its SQL from them.
		 */
		public static String FIELD_PACKET_ID = "PacketId";

		/**
		 * Linenumber is the key used by every single-job lookup, update and delete.
		 */
		public static String FIELD_LINE_NUMBER = "Linenumber";

		public static String FIELD_SERVICE_TYPE = "ServiceType";

		public static String FIELD_READY_TIME = "ReadyTime";

		public static String FIELD_QUANTITY = "Quantity";

		public static String FIELD_WEIGHT = "Weight";

		public static String FIELD_DRIVER_INSTRUCTION = "DriverInstructions";

		public static String FIELD_VEHICLE_TYPE = "VehicleType";

		public static String FIELD_COMPANY_BOOKED = "CompanyThatBooked";

		public static String FIELD_FROM_ADDRESSS = "FromAddress";

		public static String FIELD_FROM_COMPANY = "FromCompany";

		public static String FIELD_FROM_SUBURB_CODE = "FromSuburbCode";

		public static String FIELD_FROM_SUBURB = "FromSuburb";

		public static String FIELD_FROM_CONTACT = "FromContact";

		public static String FIELD_TO_ADDRESSS = "ToAddress";

		public static String FIELD_TO_COMPANY = "ToCompany";

		public static String FIELD_TO_SUBURB_CODE = "ToSuburbCode";

		public static String FIELD_TO_SUBURB = "ToSuburb";

		public static String FIELD_TO_CONTACT = "ToContact";

		public static String FIELD_PAB_NUMBER = "PabNumber";

		public static String FIELD_BARCODE = "Barcode";

		public static String FIELD_CLIENT_REFERENCE = "ClientReference";

		public static String FIELD_RUN_ORDER = "RunOrder";

		public static String FIELD_CAGE_NUMBER = "CageNumber";

		/**
		 * JobCompletionStatus is set from insertJobDetail's jobStatus argument and changed by
		 * updateJobStatus.
		 */
		public static String FIELD_JOB_STATUS = "JobCompletionStatus";

		public static String FIELD_RESPONSE_TYPE = "ResponseType";
		
		public static String FIELD_WAITING_TIME = "WaitingTime";
		
		public static String FIELD_LOADING_TIME = "LoadingTime";
		
		public static String FIELD_VEHICLE_UPGRADE = "VehicleUpgrade";
		
		/**
		 * ATL, PharmacistOnDuty and AlwaysShow are the columns onUpgrade adds. A freshly copied
		 * file is stamped with the current version and skips onUpgrade, so the asset itself must
		 * already contain them for insertJobDetail and the readers to work.
		 */
		public static String FIELD_ATL = "ATL";
		
		public static String FIELD_PHARMACIST_ON_DUTY = "PharmacistOnDuty";
		
		public static String FIELD_ALWAYS_SHOW = "AlwaysShow";
		
		
	}
}
