/*
 * Fills a list row's contact icon area with a circular contact photo, text initials or a generic
 * icon. The row must contain the imageContactPhoto, textContactIcon and imageContactIcon views,
 * and exactly one of them ends up visible. Photos are decoded from the contact's photo URI. They
 * can be memoized in a caller-owned LruCache keyed by the number argument.
 */
package com.melvovik.callblocker;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

public final class ContactIconBinder {

	/**
	 * Uses the display name when it is non-empty, otherwise the number. A leading plus keeps one
	 * more character, so "+44" gives "+4" and "alice" gives "A". Empty or null text throws inside
	 * the try, and the null result selects the generic icon.
	 */
	private static String getInitials(ContactInfo contact, String number) {
		String initials = null;
		
		if (contact != null && contact.displayName != null && contact.displayName.length() > 0)
			number = contact.displayName;
			
		try {
			initials = number.substring(0, 1).toUpperCase();
			if (initials.equals("+") && number.length() > 1) {
				initials = number.substring(0, 2).toUpperCase();
			}
		} catch (Exception e) {
			// no usable text: the generic icon is shown instead
		}
		
		return initials;
	}
	
	public static void showContactIcon(View view, ContactInfo contact, String number, LruCache photoCache) {
		
		boolean useInitials = true;
		
		if (contact != null && contact.photoUri != null) {
			
			view.findViewById(R.id.textContactIcon).setVisibility(View.GONE);
			view.findViewById(R.id.imageContactIcon).setVisibility(View.GONE);
			ImageView imagePhoto = view.findViewById(R.id.imageContactPhoto);
			
			Bitmap bmp;
			try {
				bmp = null;
				if (photoCache != null) {
					// The key is the number argument, not the photo URI, so callers must pass a
					// value that stays tied to one contact.
					bmp = (Bitmap)photoCache.get(number);
				}
				if (bmp == null) {
					// The full-size image is decoded on the calling thread; an IOException falls
					// back to initials below.
					bmp = MediaStore.Images.Media.getBitmap(view.getContext().getContentResolver(), Uri.parse(contact.photoUri));
					if (photoCache != null) {
						photoCache.put(number, bmp);
					}
				}
				
				Drawable draw = new CircleBitmapDrawable(bmp);
				imagePhoto.setImageDrawable(draw);
				imagePhoto.setVisibility(View.VISIBLE);
				
				useInitials = false;
			} catch (IOException e) {
				
				e.printStackTrace();
				
				imagePhoto.setVisibility(View.GONE);
				useInitials = true;
			}
			
		}
			
		if (useInitials) {
			
			view.findViewById(R.id.imageContactIcon).setVisibility(View.GONE);
			view.findViewById(R.id.imageContactPhoto).setVisibility(View.GONE);
			
			String initials = ContactIconBinder.getInitials(contact, number);
			if (initials != null) {
				TextView textContactIcon = view.findViewById(R.id.textContactIcon);
				textContactIcon.setVisibility(View.VISIBLE);
				textContactIcon.setText(initials);
			} else {
				view.findViewById(R.id.textContactIcon).setVisibility(View.GONE);
				view.findViewById(R.id.imageContactIcon).setVisibility(View.VISIBLE);
			}
		}
		
	}
}
