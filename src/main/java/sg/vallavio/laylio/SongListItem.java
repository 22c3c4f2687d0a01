/*
 * Holds one song's title, artist and colour, an image URL and a fallback image URL; only the
 * artist can be changed after construction.
 */
package sg.vallavio.laylio;

import java.net.URL;

import sg.vallavio.config.Colour;

public class SongListItem {

	private URL image;
	private URL defaultImage;
	private String title;
	private String artist;
	private Colour colour;

	public SongListItem(URL image, String title, String artist, Colour colour, URL defaultImage) {
		super();
		this.image = image;
		this.title = title;
		this.artist = artist;
		this.colour = colour;
		this.defaultImage = defaultImage;
	}
	
	public URL getImage() {
		return image;
	}
	
	/**
	 * Returns the URL text, or null when no image was given; the adapter uses that null to switch
	 * to the default image.
	 */
	public String getImageString() {
		return image != null ? image.toString() : null; 
	}

	public URL getDefaultImage() {
		return defaultImage;
	}
	
	public String getDefaultImageString() {
		return defaultImage != null ? defaultImage.toString() : null; 
	}

	public String getTitle() {
		return title;
	}
	
	public String getArtist() {
		return artist;
	}
	
	public void setArtist(String artist) {
		this.artist = artist;
	}

	public Colour getColour() {
		return colour;
	}
}
