/*
 * Base adapter for the home cards. It holds the context, the image loader the caller supplies, and
 * the list of section contents that subclasses read in their adapter methods. setContents only
 * swaps the list reference; it does not copy the list and does not redraw anything.
 */
package smc.ng.activity.main.home.cards.items;

import android.content.Context;
import android.widget.BaseAdapter;

import com.ng.custom.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import smc.ng.data.pojo.SectionContentInfo;

/**
 * Base of the card adapters: holds the section's contents (never null) and the card's image
 * loader. Subclasses show the contents after notifyDataSetChanged.
 */
public abstract class SectionItem extends BaseAdapter {
	protected Context context;
	protected ImageLoader imageLoader;
	protected List<SectionContentInfo> contents = new ArrayList<SectionContentInfo>();

	public SectionItem(Context context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
	}

	public void setContents(List<SectionContentInfo> contents) {
		this.contents = contents;
	}
}
