/*
 * Shows one image cell per string in the list, parsing each string as a URI and loading it into
 * the row layout's image view. A freshly inflated cell gets its image height from
 * MyCreationActivity.imageHeight. A recycled cell keeps the height set when it was first inflated
 * and only gets the new image.
 */
package com.bramerel.swiper;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class GridImageAdapter extends BaseAdapter {
    private ArrayList<String> stringArrayList;
    private Context mContext;

    GridImageAdapter(Context context, ArrayList<String> stringArrayList) {
        this.stringArrayList = stringArrayList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return stringArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0 to size minus 1 throw IndexOutOfBoundsException from the list.
        return stringArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View grid;

        if (convertView == null) {
            grid = mInflater.inflate(R.layout.row_my_creation, null);
            ImageView iv_myCreation = grid.findViewById(R.id.iv_myCreation);
            iv_myCreation.getLayoutParams().height=MyCreationActivity.imageHeight;
        } else {
            grid = convertView;
        }
        // recycled views must show the image for the current position too
        ImageView iv_myCreation = grid.findViewById(R.id.iv_myCreation);
        // Each string must parse as a URI the image view can open, such as a file or content URI.
        iv_myCreation.setImageURI(Uri.parse(stringArrayList.get(position)));

        return grid;
    }
}
