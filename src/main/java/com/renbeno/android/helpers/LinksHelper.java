package com.renbeno.android.helpers;

import com.renbeno.android.api.model.Link;

import java.util.ArrayList;
import java.util.List;

public class LinksHelper {

	
	/**
	 * Keeps only image, video and link entries. Each video is inserted at index 0, so videos come
	 * first in reverse input order, then the rest in input order. The list and every type must be
	 * non-null.
	 */
	public static List<Link> getImageAndVideoLinks(List<Link> links) {
		
		List<Link> listOfLinks = new ArrayList<Link>();
		
		for (Link l : links) {
			if (l.getType().equals("image") || l.getType().equals("video") || l.getType().equals("link")) {
				// Always put video to the front of the list
				if (l.getType().equals("video")) {
					listOfLinks.add(0, l);
				}
				else {
					listOfLinks.add(l);					
				}
			}
		}
		
		return listOfLinks;
	}
}
