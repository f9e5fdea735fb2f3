/*
 * Configures a shared toolbar into one of three looks: a titled logo with a profile icon, a titled
 * logo with a menu icon, or the profile screen with a back control. The constructor looks up five
 * child views inside the given toolbar once. Each set method then changes only the visibility,
 * text, colours and images of those cached views. The toolbar must contain views with all five
 * ids; otherwise a lookup returns null and the later calls on that view fail.
 */
package com.ixronix.phase2.common;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronix.phase2.R;

/**
 * Common header class for all the activities inside the application.
 */
public class ApplicationHeader {
    private TextView txtHeader;
    private LinearLayout llBack;
    private ImageView imgHeader;
    private ImageView imgProfile;
    private ImageView imgMenu;
    private Context mContext;
    private Toolbar toolbar;

    public ApplicationHeader(Toolbar toolbar, Context mContext) {
        this.toolbar = toolbar;
        this.mContext = mContext;
        txtHeader = (TextView) this.toolbar.findViewById(R.id.txtHeader);
        imgHeader = (ImageView) this.toolbar.findViewById(R.id.imgHeader);
        llBack = (LinearLayout) this.toolbar.findViewById(R.id.llBack);
        imgProfile = (ImageView) this.toolbar.findViewById(R.id.imgProfile);
        imgMenu = (ImageView) this.toolbar.findViewById(R.id.imgProfileMenu);
    }

    /**
     * Method to set the default logo.
     */
    public void setLogoImageSettings(String headerTitle, int headerTextColor, int headerImage,
                                     int headerBackground) {
        // headerBackground goes to setBackgroundColor, so it must be a colour value, not a
        // resource id. headerImage goes to setBackgroundResource, so it must be a drawable
        // resource id.
        llBack.setVisibility(View.GONE);
        toolbar.setBackgroundColor(headerBackground);
        txtHeader.setText(headerTitle);
        txtHeader.setTextColor(headerTextColor);
        imgHeader.setBackgroundResource(headerImage);
        imgProfile.setVisibility(View.VISIBLE);
        imgMenu.setVisibility(View.GONE);
    }

    /**
     * common header with menu
     */
    public void setLogoWithExtraIconSettings(String headerTitle, int headerTextColor, int headerImage,
                                             int menuImg, int headerBackground) {
        llBack.setVisibility(View.GONE);
        toolbar.setBackgroundColor(headerBackground);
        txtHeader.setText(headerTitle);
        txtHeader.setTextColor(headerTextColor);
        imgProfile.setVisibility(View.GONE);
        imgMenu.setVisibility(View.VISIBLE);
        imgMenu.setBackgroundResource(menuImg);
        imgHeader.setBackgroundResource(headerImage);
    }

    /**
     * Method to set the profile screen back and menu
     */

    public void setProfileScreen() {
        llBack.setVisibility(View.VISIBLE);
        // Colour 0 has zero alpha, so the toolbar background becomes fully transparent.
        toolbar.setBackgroundColor(0);
        imgHeader.setVisibility(View.GONE);
        // INVISIBLE, unlike GONE, keeps the profile icon's space in the layout, so the
        // neighbouring views do not shift.
        imgProfile.setVisibility(View.INVISIBLE);
        imgMenu.setVisibility(View.VISIBLE);
        txtHeader.setText(mContext.getString(R.string.my_profile));
        txtHeader.setTextColor(Color.WHITE);
    }
}
