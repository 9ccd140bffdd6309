/*
 * Backs the reservation list. When an account is logged in it holds ReserveManager's active
 * reservations; otherwise it holds an empty list. It also tracks edit mode and the selected row
 * positions. In edit mode each row shows a selection icon, and a row click toggles that row's
 * position in selectedPositions. The hosting activity turns the positions into ids with
 * getSelectedIds, then calls deleteSelected after a successful server deletion. Thumbnails load
 * through the shared ImageLoader, and each image view is tagged with its URL so only the current
 * row's image is applied.
 */
package smc.ng.activity.my.reserve;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ng.custom.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.access.ReserveManager;
import smc.ng.data.pojo.ReserveInfo;
import smc.ng.fristvideo.app.R;

public class ReserveAdapter extends BaseAdapter {
    
    /**
     * deleteSelected removes entries from this same list object.
     */
    private List<ReserveInfo> reserves;
    private Context context;
    private boolean editMode;
    private int thumbWidth;
    /**
     * Holds row positions, not reservation ids; ids are looked up only when getSelectedIds runs.
     */
    private ArrayList<Integer> selectedPositions;
    private ImageLoader imageLoader;
    
    public ReserveAdapter(Context context, ImageLoader imageLoader) {
    	this.context = context;
    	this.imageLoader = imageLoader;
    	if(AccountManager.getInstance().isLoggedIn()){
    		reserves = ReserveManager.getInstance().getActiveReserves();
    	} else {
    		reserves = new ArrayList<ReserveInfo>();
    	}
    	// Thumbnail width is one fifth of the screen, e.g. 216 on a 1080-pixel screen, and is
    	// passed to proxyImageUrl.
    	thumbWidth = ApiHelper.getScreenWidth(context) / 5;
    	selectedPositions = new ArrayList<Integer>();
    }
    
    public void reloadReserves() {
    	if(AccountManager.getInstance().isLoggedIn()){
    		reserves = ReserveManager.getInstance().getActiveReserves();
    	} else {
    		reserves = new ArrayList<ReserveInfo>();
    	}
    	notifyDataSetChanged();
    }
    
    public boolean isEditMode() {
    	return editMode;
    }
    
    public void setEditMode(boolean editMode) {
    	this.editMode = editMode;
    	// Notifying makes every visible row re-render, so its icon appears or hides.
    	notifyDataSetChanged();
    }
    
    /**
     * The ids come out in the order rows were selected. Example: selections [2, 0] give the ids of
     * rows 2 and 0, in that order. With no selection the method returns null.
     */
    public int[] getSelectedIds() {
    	int ids[] = null;
    	if(!selectedPositions.isEmpty()){
    		ids = new int[selectedPositions.size()];
    		int length = selectedPositions.size();
    		for (int i = 0; i < length ; i++) {
				ids[i] = reserves.get(selectedPositions.get(i)).getId();
			}
    	}
    	return ids;
    }
    
    public void deleteSelected() {
    	// Remove from the highest position down so the remaining positions stay valid
    	Collections.sort(selectedPositions, new Comparator<Integer>() {
			@Override
			public int compare(Integer first, Integer second) {
				return second - first;
			}
		});
    	// Worked example: with rows [A, B, C] and selections [0, 2], the sort gives [2, 0], and
    	// the removals leave [B]. The (int) cast selects List.remove(int index) rather than
    	// remove(Object).
    	for (int i = 0, length = selectedPositions.size(); i < length; i++){
    		reserves.remove((int)(selectedPositions.get(i)));
    	}
    	selectedPositions.clear();
    	// The method sets the field directly instead of calling setEditMode, so only one
    	// notifyDataSetChanged runs.
    	editMode = false;
    	notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return reserves.size();
    }

    
    @Override
    public Object getItem(int position) {
        return getReserveInfo(position);
    }
    
    public ReserveInfo getReserveInfo(int position){
    	ReserveInfo reserveInfo = reserves.get(position);
    	return reserveInfo;
    }
    
    @Override
    public long getItemId(int position) {
        // The item id is just the position.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(final int position, View contentView, ViewGroup parent)
    {
		HashMap<String, View> holder;
    	
    	// The assignment inside the condition reads the recycled row's holder. A fresh row is
    	// inflated when there is no recycled view or it carries no holder.
    	if(contentView == null || (holder = (HashMap<String, View>) contentView.getTag()) == null){
			contentView = View.inflate(context, R.layout.item_reserve, null);
			
			contentView.setPadding(20, 20, 20, 20);
			
			ImageView deletBtn = (ImageView) contentView.findViewById(R.id.btn_delete);
			deletBtn.setPadding(0, 0, 20, 0);
			
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) contentView.findViewById(R.id.text_panel).getLayoutParams();
			llp.leftMargin = 30;
			
			TextView tvStationName = (TextView) contentView.findViewById(R.id.tv_station_name);
			tvStationName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
			
			TextView programName = (TextView) contentView.findViewById(R.id.program_name);
			programName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			
			TextView playTime = (TextView) contentView.findViewById(R.id.play_time);
			playTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			
			// The map caches child views by string key, so findViewById runs only when a row is
			// inflated.
			holder = new HashMap<String, View>();
			holder.put("btnDelete", deletBtn);
			holder.put("img", contentView.findViewById(R.id.img));
			holder.put("tvStationName", tvStationName);
			holder.put("programName", programName);
			holder.put("playTime", playTime);
			contentView.setTag(holder);
		}
		
		final ReserveInfo reserveInfo = reserves.get(position);
		final ImageView deleteIcon = (ImageView) holder.get("btnDelete");
		
		if(editMode) {
			if(deleteIcon.getVisibility() != View.VISIBLE){
				deleteIcon.setVisibility(View.VISIBLE);
			}
			// The icon reflects whether this position is currently selected.
			if(selectedPositions.contains(position)){
				deleteIcon.setImageResource(R.drawable.my_choose);
			} else {
				deleteIcon.setImageResource(R.drawable.my_choose_2);
			}
			// The click handler toggles selection and swaps the icon in place without
			// notifyDataSetChanged; the position is captured as final.
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(selectedPositions.contains(position)){
						deleteIcon.setImageResource(R.drawable.my_choose_2);
						// The Integer cast calls remove(Object) to drop the value rather than the
						// element at that index.
						selectedPositions.remove((Integer)position);
					} else {
						deleteIcon.setImageResource(R.drawable.my_choose);
						selectedPositions.add(position);
					}
				}
			});
		} else {
			if(deleteIcon.getVisibility() == View.VISIBLE){
				deleteIcon.setVisibility(View.GONE);
			}
			contentView.setClickable(false);
		}
		
		final ImageView view = (ImageView) holder.get("img");
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The placeholder is shown with FIT_CENTER until a bitmap arrives. Tagging the view with
		// the URL lets a late callback from an earlier binding of this recycled view be ignored.
		view.setImageResource(R.drawable.img_nodata_loading_small);
        final String imgUrl = ApiHelper.proxyImageUrl(reserveInfo.getChannelimg(), thumbWidth, 0);
        view.setTag(imgUrl);
        imageLoader.load(imgUrl, new ImageLoader.ImageLoadCallback() {
			
			@Override
			public void onImageLoaded(Bitmap b, String url) {
				// Only a non-null bitmap for the URL the view is still bound to replaces the
				// placeholder. It is stretched to fill the view.
				if(b != null && url.equals(imgUrl) && imgUrl.equals(view.getTag())){
					view.setScaleType(ImageView.ScaleType.FIT_XY);
					view.setImageBitmap(b);
				}
			}
		});
		
        ((TextView)holder.get("tvStationName")).setText(reserveInfo.getChannelname());
        ((TextView)holder.get("programName")).setText(reserveInfo.getReservecontent());
        ((TextView)holder.get("playTime")).setText(reserveInfo.getReservetime());
        
        return contentView;
    }
}
