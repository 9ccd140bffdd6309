/*
 * Holds one album folder's display name, which can be replaced after creation, and its image path
 * list, which is returned as the same list object the constructor received.
 */
package smc.ng.activity.photo.album;

import java.util.ArrayList;

/**
 * One entry of the album's folder list: a name (with its image count) and the image paths, the
 * first of which is the cover.
 */
public class PhotoFolder {

	private String name;
	private ArrayList<String> paths;

	public PhotoFolder(String name, ArrayList<String> paths) {
		this.name = name;
		this.paths = paths;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<String> getPaths() {
		return paths;
	}
}
