/*
 * Binds a list of category records to list rows, showing each record's name as text and loading
 * its image URL into an ImageView with Picasso. getView reuses recycled rows and keeps their two
 * child views in a ViewHolder stored as the row's tag, so the views are looked up only when a row
 * is first inflated.
 */
package com.dralavik.micineplusapk.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralavik.micineplusapk.R;
import com.dralavik.micineplusapk.arrays.ArrayCategory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryAdapter extends ArrayAdapter {

    private ArrayList<ArrayCategory> data;
    private Context context;
    private int layoutResourceId;

    /**
     * The context must be an Activity, because getView casts it to get a layout inflater. The same
     * list object is kept here and handed to the superclass.
     */
    public CategoryAdapter(Context context, int layoutResourceId, ArrayList data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            // Inflate a new view if necessary
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Passing false leaves the row unattached, since the list view adds it to the parent
            // itself.
            row = inflater.inflate(layoutResourceId, parent, false);
            // ViewHolder to improve list performance
            holder = new ViewHolder();
            holder.categoryName = row.findViewById(R.id.title_category);
            holder.categoryLogo = row.findViewById(R.id.image_cat);
            row.setTag(holder);
        } else {
            // A recycled row always carries a holder, because every newly inflated row gets one
            // set as its tag before it is returned.
            holder = (ViewHolder) row.getTag();
        }
        // Get the current ArrayCategory
        ArrayCategory category = data.get(position);
        holder.categoryName.setText(category.getCategoryName());
        String url = category.getCategoryImageUrl();
        //Picasso
        Picasso.get().load(url).into(holder.categoryLogo);
        return row;
    }

    static class ViewHolder {
        public TextView categoryName;
        public ImageView categoryLogo;
    }
}
