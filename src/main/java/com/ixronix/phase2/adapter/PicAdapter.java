package com.ixronix.phase2.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Horizontal strip of the picked pictures. The constructor keeps the caller's list itself, not a
 * copy, so addImage also adds to the caller's list.
 */
public class PicAdapter extends RecyclerView.Adapter<PicAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Uri> uriPicList;

    public PicAdapter(Context context, ArrayList<Uri> uriPicList) {
        this.context = context;
        this.uriPicList = uriPicList;
    }

    /**
     * Adds a picture at the end of the list. A null uri (failed pick) is ignored.
     */
    public void addImage(Uri uri) {
        if (uri != null) {
            uriPicList.add(uri);
            notifyItemInserted(uriPicList.size() - 1);
        }
    }

    public ArrayList<Uri> getItemsData() {
        return uriPicList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is an 80dp square ImageView built in code, with a 4dp gap on each side.
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (80 * density);
        int margin = (int) (4 * density);
        ImageView imageView = new ImageView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.imgPic.setImageURI(uriPicList.get(position));
    }

    @Override
    public int getItemCount() {
        return uriPicList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPic;

        ViewHolder(ImageView itemView) {
            super(itemView);
            imgPic = itemView;
        }
    }
}
