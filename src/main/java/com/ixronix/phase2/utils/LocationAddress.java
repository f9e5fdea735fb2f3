/*
 * Converts between coordinates and address text with the platform Geocoder. Reverse lookup runs on
 * a new thread and reports back by posting a Message to the caller's Handler. Forward lookup runs
 * on the calling thread and returns a Location directly.
 */
package com.ixronix.phase2.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationAddress {
	private static final String TAG = "LocationAddress";

	/**
	 * get address from latitude longitude
	 * @param latitude
	 * @param longitude
	 * @param context
	 * @param handler
	 */
	public static void getAddressFromLocation(final double latitude,
			final double longitude, final Context context, final Handler handler) {
		// Geocoder calls can block, so the lookup runs off the caller's thread.
		Thread thread = new Thread() {
			@Override
			public void run() {
				Geocoder geocoder = new Geocoder(context, Locale.getDefault());
				String result = null;
				try {
					List<Address> list = geocoder.getFromLocation(latitude,
							longitude, 1);
					if (list != null && list.size() > 0) {
						Address address = list.get(0);
						// address lines joined with ", ", followed by the country name
						StringBuilder sb = new StringBuilder();

						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							sb.append(address.getAddressLine(i)).append(", ");
						}
						sb.append(address.getCountryName());

						result = sb.toString();
					}
				} catch (IOException e) {
					Log.e(TAG, "Unable connect to Geocoder", e);
				} finally {
					// Runs in finally so the handler gets one message whether the lookup
					// succeeded, found nothing or threw. what is 1 in both branches, so receivers
					// can tell the outcomes apart only by the address text.
					Message message = Message.obtain();
					message.setTarget(handler);
					if (result != null) {
						message.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("address", result);
						message.setData(bundle);
					} else {
						message.what = 1;
						Bundle bundle = new Bundle();
						result = "Unable to get address for this lat-long.";
						bundle.putString("address", result);
						message.setData(bundle);
					}
					message.sendToTarget();
				}
			}
		};
		thread.start();
	}

	public static Location getLocationFromAddress(Context context, String type,String strAddress) {

		Geocoder coder = new Geocoder(context);
		List<Address> address;
		Location location1 = null;

		try {
			// May throw an IOException
			address = coder.getFromLocationName(strAddress, 5);
			if (address == null) {
				return null;
			}
			// Up to five matches are requested, but only the first is used; an empty list returns
			// null.
			if (address.size() >= 1) {
				Address location = address.get(0);
				location.getLatitude();
				location.getLongitude();

				// type becomes the Location's provider name.
				location1 = new Location(type);
				location1.setLatitude(location.getLatitude());
				location1.setLongitude(location.getLongitude());
			} else {
				return null;
			}
		} catch (Exception ex) {

			// Any exception leaves location1 null, so callers see null both for failure and for no
			// match.
			ex.printStackTrace();
		}

		return location1;
	}
}
