package com.ixronix.phase2.bean;

/**
 * Unlike the other beans, this one is not Serializable. Latitude and longitude are boxed Doubles,
 * so either may be null.
 */
public class Locations {

    private String mLabel;
    private Double mLatitude;
    private Double mLongitude;


    public Locations(String label, Double latitude, Double longitude) {
        mLabel = label;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    //Method to get label
    public String getmLabel() {
        return mLabel;
    }

    //Method to get latitude
    public Double getmLatitude() {
        return mLatitude;
    }

    //Method to get longitude
    public Double getmLongitude() {
        return mLongitude;
    }

}
