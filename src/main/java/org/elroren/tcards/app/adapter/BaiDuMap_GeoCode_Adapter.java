package org.elroren.tcards.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elroren.tcards.app.R;

/**
 * Shows rows built from maps with the keys "title", "address" and "icon". Each value is shown
 * through toString().
 */
public class BaiDuMap_GeoCode_Adapter extends BaseAdapter {
	private Context mContext;

	private List<HashMap<String, Object>> data;

	private LayoutInflater inflater;

	private int resource;

	public BaiDuMap_GeoCode_Adapter(Context mContext,
			List<HashMap<String, Object>> data, int resource) {
		this.data = data;
		this.mContext = mContext;
		this.resource = resource;
		inflater=LayoutInflater.from(mContext);
	}

	 /** 
     * How many items are in the data set represented by this Adapter. 
     *  
     * @return Count of items. 
     */ 
    @Override  
    public int getCount() {
        return data.size();  
    }  
  
    /** 
     * Get the data item associated with the specified position in the data set. 
     *  
     * @param position Position of the item whose data we want within the adapter's 
     *        data set. 
     * @return The data at the specified position. 
     */  
    @Override  
    public Object getItem(int position) {  
        return data.get(position);  
    }  
  
    /** 
     * Get the row id associated with the specified position in the list. 
     *  
     * @param position The position of the item within the adapter's data set 
     *      whose row id we want. 
     * @return The id of the item at the specified position. 
     */  
    @Override  
    public long getItemId(int position) {  
        return position;  
    }  
  
    /** 
     * Get a View that displays the data at the specified position in the data 
     * set. You can either create a View manually or inflate it from an XML 
     * layout file. When the View is inflated, the parent View (GridView, ListView...) 
     * will apply layout parameters cached at the moment when the View is inflated 
     * and the specified position may correspond to a different data item than the 
     * current one. 
     *  
     * @param position The position of the item within the adapter's data set of 
     *      the item whose view we want. 
     * @param convertView The old view to reuse, if possible. Note: You should 
     *      check that this view is non-null and of an appropriate type before 
     *      using. If it is not possible to convert this view to display the 
     *      correct data, this method can create a new view. 
     * @param parent The parent that this view will eventually be attached to 
     * @return A View corresponding to the data at the specified position. 
     */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		// Reuse depends only on convertView being non-null. Its plain tag must be a ViewHold.
		if(convertView==null){
				viewHold=new ViewHold();
				convertView=inflater.inflate(resource, null);
				viewHold.title=(TextView) convertView.findViewById(R.id.title);
				viewHold.address=(TextView) convertView.findViewById(R.id.address);
				viewHold.icon=(ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(viewHold);
		}else {
			viewHold=(ViewHold) convertView.getTag();
		}
		Map<String, Object> map=data.get(position);
		
		Object title=map.get("title");
		Object address=map.get("address");
		// A missing title or address skips the setter and does not clear the field.
		if(title!=null){
			String titleStr=(String) title.toString();
			viewHold.title.setText(titleStr);
		}
		if(address!=null){
			String addressStr=(String) address.toString();
			viewHold.address.setText(addressStr);
		}
		Object icon=map.get("icon");
		// The icon value must be the decimal string of a drawable resource id. Other text makes
		// Integer.parseInt throw NumberFormatException. Null or an empty string leaves the icon as
		// it was.
		if(icon!=null&&!"".equals(icon.toString()))
			viewHold.icon.setImageResource(Integer.parseInt(icon.toString()));
		
		return convertView;

	}

	class ViewHold{
		 public TextView address;
		
		 TextView title;
		 ImageView icon;
		
	}

}
