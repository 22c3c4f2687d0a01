/*
 * Binds a list of song entries to RecyclerView rows. The row layout and the ids of its number,
 * title, artist and image views are all passed in, so one adapter can serve different layouts.
 * Each view holder looks up its views once by those ids, and onBindViewHolder fills them, loading
 * the row's image through Picasso. setItems replaces the list contents in place and refreshes
 * every row.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class SongListItemAdapter extends RecyclerView.Adapter<SongListItemAdapter.SongItemViewHolder> {

	/**
	 * The caller's list is stored as given, and setItems clears and refills that same list.
	 */
	private final List<SongListItem> items;
	private final int titleViewId, artistViewId, imageViewId, mainLayoutId, songNumberId;
	private final Context context;
	
	public SongListItemAdapter(Context context, List<SongListItem> items, int mainLayoutId, int songNumberId, int titleViewId, int artistViewId, int imageViewId) {
		this.context = context;
		this.items = items;
		this.mainLayoutId = mainLayoutId;
		this.titleViewId = titleViewId;
		this.artistViewId = artistViewId;
		this.imageViewId = imageViewId;
		this.songNumberId = songNumberId;
	}

    @Override
    public SongItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(mainLayoutId, parent, false);
        return new SongItemViewHolder(v);
    }

	@Override
	public synchronized void onBindViewHolder(SongItemViewHolder holder, int position) {
		holder.getSongNumber().setBackgroundColor(context.getResources().getColor(R.color.BlackTransluscent));
		
		// Uses the item's own image URL and falls back to the default one only when the first is
		// null; the placeholder shows while loading, and fit with centerCrop fills the view.
		String url = items.get(position).getImageString();
		if (url == null)
			url = items.get(position).getDefaultImageString();
		
		Picasso.with(context).load(url).placeholder(R.drawable.generic_img_image).fit().centerCrop().into(holder.getImage());
		holder.getTitle().setText(items.get(position).getTitle());
		holder.getArtist().setText(items.get(position).getArtist());
		
		// Rows are numbered from 1: position 0 shows "1." and position 9 shows "10.".
		holder.getSongNumber().setText((position + 1) + ".");
	}

	@Override
	public synchronized int getItemCount() {
		return items.size();
	}
	
	/**
	 * Holds the adapter's lock while clearing and refilling, the same lock that getItemCount and
	 * onBindViewHolder take.
	 */
	public synchronized void setItems(List<SongListItem> newItems) {
		items.clear();
		items.addAll(newItems);
		
		notifyDataSetChanged();
	}

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class SongItemViewHolder extends RecyclerView.ViewHolder {                
        private TextView songNumber, title, artist;
        private ImageView image;

        /**
         * As an inner class it reads the adapter's view ids, and the lookups run once per holder,
         * not on each bind.
         */
        public SongItemViewHolder(View v) {
            super(v);
            
            songNumber = v.findViewById(songNumberId);
            title = v.findViewById(titleViewId);
            artist = v.findViewById(artistViewId);  
            image = v.findViewById(imageViewId);
        }
        
        public TextView getArtist() {
			return artist;
		}
        
        public TextView getTitle() {
			return title;
		}
        
        public ImageView getImage() {
			return image;
		}
        
        public TextView getSongNumber() {
            return songNumber;
        }
    }
}
