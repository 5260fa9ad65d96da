/*
 * Shows channel records as list rows with a name, a category and a logo loaded with Picasso, and
 * narrows them by category text. The constructor copies the starting list into mDataSearch, which
 * keeps the full set. The filter matches against that copy and writes the result back into data,
 * the same list the superclass displays, then tells the view to refresh. Rows are recycled through
 * a ViewHolder kept as each row's tag.
 */
package com.dralavik.micineplusapk.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralavik.micineplusapk.R;
import com.dralavik.micineplusapk.arrays.ArrayChannels;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChannelsAdapter extends ArrayAdapter  implements Filterable {

    private ArrayList<ArrayChannels> data;
    /**
     * Holds every channel as it was at construction, and filtering never changes it, so an empty
     * search can bring back the whole list.
     */
    private ArrayList<ArrayChannels> mDataSearch;
    private Context context;
    private int layoutResourceId;

    public ChannelsAdapter(Context context, int layoutResourceId, ArrayList data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        // Copying the list matters: data itself is emptied and refilled on every filter pass.
        this.mDataSearch = new ArrayList<>(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            // Inflate a new view if necessary
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            // ViewHolder to improve list performance
            holder = new ViewHolder();
            holder.channelName = row.findViewById(R.id.channel_name);
            holder.channelCategory = row.findViewById(R.id.channel_category);
            holder.channelLogo = row.findViewById(R.id.channel_image);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // Get the current ArrayChannels
        ArrayChannels channel = data.get(position);
        holder.channelName.setText(channel.getChannelName());
        holder.channelCategory.setText(channel.getChannelCategory());
        String url = channel.getChannelLogo();
        //Picasso
        Picasso.get().load(url).into(holder.channelLogo);
        return row;
    }



    public Filter getFilter() {
        return searchFilter;
    }

    /**
     * getFilter returns this one shared instance each time it is called.
     */
    private Filter searchFilter = new Filter() {
        //Automatic on background thread
        protected FilterResults performFiltering(CharSequence constraint) {
            List<ArrayChannels> filteredList = new ArrayList<>();

            // A null or empty constraint copies every stored channel, which undoes any earlier
            // narrowing.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(mDataSearch);
            }
            else {
                // Only the pattern is trimmed. Both sides are lowercased, and the match is a
                // substring test, so " News " becomes "news" and matches a category such as "World
                // News".
                String filterPattern = constraint.toString().toLowerCase().trim();
                // Filter by channel category
                for(ArrayChannels item : mDataSearch) {
                    if(item.getChannelCategory().toLowerCase().contains(filterPattern)){
                        filteredList.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The list is cleared and refilled in place rather than replaced, because the
            // superclass reads from this same list object.
            data.clear();
            data.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    static class ViewHolder {
        public TextView channelName;
        public TextView channelCategory;
        public ImageView channelLogo;

    }
}
