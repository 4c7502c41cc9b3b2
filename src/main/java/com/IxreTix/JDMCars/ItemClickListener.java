package com.IxreTix.JDMCars;

/**
 * Receives the taps on a gallery's photos
 */
public interface ItemClickListener {

	/**
	 * The position is the tapped cell's index, which the photo arrays share.
	 */
	void openPhotoDetail(int position);
}
