/*
 * Shows one album's photos as a three-column grid of images loaded by Picasso; setAlbum must be
 * called before the view is created. Tapping a photo starts the swipe screen with the album's id
 * and title, the tapped position and the photo count.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import sg.vallavio.config.photos.Photo;
import sg.vallavio.config.photos.PhotoAlbum;

/**
 * The photos of one album. A tapped photo opens the swipe screen on it.
 */
public class PhotoAlbumDetailFragment extends Fragment {
    private PhotoAlbum album;
    private boolean centerContentInside;

    void setAlbum(PhotoAlbum album, boolean centerContentInside) {
        this.album = album;
        this.centerContentInside = centerContentInside;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(3);
        // Layout resource 0 is never inflated, because getView builds its own views.
        grid.setAdapter(new ArrayAdapter<Photo>(inflater.getContext(), 0, album.getPhotos()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused. A new cell gets the full column width and a fixed
                // height of 300 pixels.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(getContext());
                    imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                }
                // fit() sizes the image to the cell, which relies on the fixed height set above.
                // The flag then decides whether the whole photo shows inside the cell or the photo
                // fills the cell and is cropped. The placeholder shows until loading ends.
                RequestCreator request = Picasso.with(getContext()).load(getItem(position).getImage()).placeholder(R.drawable.generic_img_image).fit();
                (centerContentInside ? request.centerInside() : request.centerCrop()).into(imageView);
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position lets the swipe screen open at the tapped photo, and the count gives
                // it the album's size.
                startActivity(new Intent(getActivity(), PhotosSwipeActivity.class)
                        .putExtra("selected_item", album.getId())
                        .putExtra("selected_photo_album_title", album.getTitle())
                        .putExtra("selected_position", position)
                        .putExtra("content_list_size", album.getPhotos().size()));
            }
        });
        return grid;
    }
}
