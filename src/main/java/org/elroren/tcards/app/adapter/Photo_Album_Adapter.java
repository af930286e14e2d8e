/*
 * Shows a grid of Photo items as square cells whose side is the itemheight passed in. A cell's
 * image comes from one of three sources. An item whose URL is the literal jia shows a fixed
 * drawable, a URL containing any ProjectConfig HTTP or image-extension marker is loaded directly,
 * and any other URL leads to a media store thumbnail looked up by the numeric id at the end of
 * that URL. When no usable thumbnail exists, getNewThunails loads a fixed placeholder URL through
 * ImageUtil with a BitmapProcessor that returns a thumbnail generated by MediaStore in its place.
 * The host Context sets the styling: a MyInfomationActivity host gets rounded images, and a
 * PhotoAlbumActivity host has its checkedPhotos map consulted to mark selected photos.
 */
package org.elroren.tcards.app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.List;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.activity.MyInfomationActivity;
import org.elroren.tcards.app.activity.PhotoAlbumActivity;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Photo;
import org.elroren.tcards.app.config.ProjectConfig;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;

public class Photo_Album_Adapter extends BaseAdapter {
	Context mContext;
	int itemheight;
	private Uri mUri;
	private String[] projection;
	List<Photo> datas ;
	int mResourceID;

	/**
	 * The projection and the thumbnail content URI are built once here for every later thumbnail
	 * query, and the host type is checked once here as well.
	 */
	public Photo_Album_Adapter(Context context, List<Photo> datas,
			int resourceId,int itemheight) {
		this.itemheight = itemheight;
		this.mContext = context;
		this.datas = datas;
		projection = new String[] { Thumbnails._ID, Thumbnails.IMAGE_ID,
				Thumbnails.DATA };
		mUri = Thumbnails.getContentUri("external");
		this.mResourceID = resourceId;
		isMyInfomationActivity = mContext instanceof MyInfomationActivity;
	}
	
	/**
	 * Fixed placeholder URL shared by every getNewThunails call; its disk cache entry is deleted
	 * before each load and again inside the processor.
	 */
	private static final String TEMP_IMAGE_URL = "drawable://2130837846";

	private boolean isMyInfomationActivity = false; 
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Photo itself.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
 
	@Override
	public int getItemViewType(int position) {
		// Each position reports its own view type.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new cell is inflated on every call and convertView is ignored, so the ViewHolder set
		// as the tag only groups this call's lookups.
		View view = View.inflate(mContext, R.layout.photo_alum_item_channel,
				null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.image = (ImageView) view.findViewById(R.id.image);
		viewHolder.zhezhao = (ImageView) view.findViewById(R.id.zhezhao);
		viewHolder.check = (ImageView) view.findViewById(R.id.check);		
		view.setTag(viewHolder);		
		RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams();
		if(containerLayoutParams==null){
			containerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		// Width and height both equal itemheight, which makes the image square; the same value is
		// stored as Integer width and height tags before any image load.
		containerLayoutParams.width = itemheight;
		containerLayoutParams.height = itemheight;
		viewHolder.image.setTag(R.id.width,itemheight);
		viewHolder.image.setTag(R.id.height,itemheight);
		viewHolder.image.setLayoutParams(containerLayoutParams);

		final Photo photo = datas.get(position);
		if("jia".equals(photo.getImageURL())){
			if(isMyInfomationActivity){
				viewHolder.image.setImageResource(R.drawable.icon_user_photos_added);
			}else{
				viewHolder.image.setImageResource(R.drawable.icon_photo_added_newcreater);
			}
		}else{
			setThunailsUriToImageView(viewHolder,photo);
		}
		// The checked state is recomputed on every bind from the activity's checkedPhotos map,
		// keyed by the Uri parsed from the processed imageURL. It is written back to
		// photo.isChecked so the item matches what is drawn.
		if (mContext instanceof PhotoAlbumActivity) {
			viewHolder.image.setBackgroundColor(mContext.getResources()
					.getColor(R.color.user_bg));
			PhotoAlbumActivity mPhotoAlbumActivity = (PhotoAlbumActivity) mContext;
			if (mPhotoAlbumActivity.checkedPhotos.get(Uri.parse(NormalUtil
					.processStr(photo.imageURL))) != null) {
				photo.isChecked = true;
				viewHolder.zhezhao.setVisibility(View.VISIBLE);
				viewHolder.check.setVisibility(View.VISIBLE);
			} else {
				photo.isChecked = false;
				viewHolder.zhezhao.setVisibility(View.GONE);
				viewHolder.check.setVisibility(View.GONE);
			}
		} else {
			// Other hosts get no background, and the overlay and check views keep their layout
			// defaults.
			viewHolder.image.setBackgroundResource(0);
		}
		AbsListView.LayoutParams layoutParams = (android.widget.AbsListView.LayoutParams) new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		// Makes the whole cell square, matching the image size set above.
		layoutParams.height = layoutParams.width = itemheight;
		view.setLayoutParams(layoutParams);
		return view;
	}
	
	class ViewHolder {
		TextView content;
		ImageView image;
		public ImageView zhezhao;
		public ImageView check;	
		public TextView fengmian;
	}

	private void setThunailsUriToImageView(ViewHolder viewHolder,Photo photo) {
		// A URL containing any of the four markers goes straight to ImageUtil and skips the media
		// store lookup.
		if(photo.getImageURL().contains(ProjectConfig.HTTP_TAG)||photo.getImageURL().contains(ProjectConfig.JPG_TAG)||photo.getImageURL().contains(ProjectConfig.PNG_TAG)||photo.getImageURL().contains(ProjectConfig.GIF_TAG)){
			if(isMyInfomationActivity){
				ImageUtil.setItemRoundImageView(viewHolder.image,photo.getImageURL(),0,ImageScaleType.EXACTLY,20,true) ;
			}else{
				ImageUtil.setItemImageView(viewHolder.image,photo.getImageURL(),0,ImageScaleType.EXACTLY,true,null) ;
			}
			return ;
		}
		// A URL that is empty after processStr loads nothing and leaves the image as inflated.
		if(!"".equals(NormalUtil.processStr(photo.imageURL))){
			// the last path segment of a media store URI is the image id
			String idStr = photo.imageURL.substring(photo.imageURL.lastIndexOf("/")+1, photo.imageURL.length())+"";
			int id = Integer.parseInt(idStr);

			// Queries thumbnail rows whose image_id equals that id; only the first row is read.
			Cursor cursor = MyApplication
					.getInstance()
					.getContentResolver()
					.query(Thumbnails.EXTERNAL_CONTENT_URI,
							projection, "image_id = " + id, null, null);
			long thumbnails_id = 0;
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				thumbnails_id = cursor.getLong(cursor
						.getColumnIndex(Thumbnails._ID));
				cursor.getLong(cursor
						.getColumnIndex(Thumbnails.IMAGE_ID));
				String mPath = cursor.getString(cursor
						.getColumnIndex(Thumbnails.DATA));
				if (!cursor.isClosed()) {
					cursor.close();
				}
				// The thumbnail row can name a file that no longer exists; in that case a new
				// thumbnail is generated instead.
				File file = new File(mPath);
				if (file.exists()) {
					Uri mThumbnailsURI = Uri.withAppendedPath(
							mUri, "" + thumbnails_id);
					if(isMyInfomationActivity){
						ImageUtil.setItemRoundImageView(viewHolder.image,mThumbnailsURI.toString(),0,ImageScaleType.EXACTLY,20,true) ;
					}else{
						ImageUtil.setItemImageView(viewHolder.image,mThumbnailsURI.toString(),0,ImageScaleType.EXACTLY,true,null) ;
					}
					// The tag holds the base thumbnails URI, not the one for this item.
					viewHolder.image.setTag(R.id.uri, mUri);

				} else {	
					getNewThunails(viewHolder.image, id,thumbnails_id);
				}
			} else {				
				// When no row is found the cursor is closed, and thumbnails_id is still 0 when it
				// is passed on.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				getNewThunails(viewHolder.image, id,thumbnails_id);
			}
		}

	}


	// Loads a placeholder URL whose bitmap is replaced by a freshly generated thumbnail
	public synchronized void getNewThunails(final ImageView image, final int id,long thumbnails_id) {	
		// Removes any disk cache file stored under the placeholder URL before the load starts;
		// synchronized keeps concurrent calls from interleaving on that shared entry.
		deleteCacheImage(TEMP_IMAGE_URL);
		// The processor discards the decoded placeholder bitmap, clears its cache entry again, and
		// returns the MINI_KIND thumbnail that MediaStore builds for the captured image id.
		BitmapProcessor bitmapProcessor = new BitmapProcessor() {				
			@Override
			public Bitmap process(Bitmap inBitmap) {
				if(inBitmap!=null&&!inBitmap.isRecycled()){
					inBitmap.recycle();
				}
				deleteCacheImage(TEMP_IMAGE_URL);
				Log.i("bitmapProcessor", "bitmapProcessor返回数据了");
				BitmapFactory.Options options = new BitmapFactory.Options();			
				return Thumbnails.getThumbnail(
						MyApplication.getInstance().getContentResolver(), id,
						Thumbnails.MINI_KIND, options);
			}
		};
		Uri mMediaURI = Uri.withAppendedPath(
				Images.Media.getContentUri("external"), "" + id);
		Log.i("原图的uri", mMediaURI+"");
		
		// The placeholder URL is loaded only to trigger the processor; the bitmap that ends up
		// shown is the one the processor returns.
		ImageUtil.setItemImageView(image,TEMP_IMAGE_URL,0,ImageScaleType.EXACTLY,bitmapProcessor,false);	
	}
	
	private void deleteCacheImage(String uri){
		// Looks the URI up in the image loader's disk cache; if there is no entry, nothing is
		// deleted.
		File file = DiskCacheUtils.findInCache(uri, MyApplication.getInstance().getImageLoaderInstance().getDiskCache());
		if(file!=null&&file.exists()){
			file.delete() ;
			Log.i("删除缓存文件", "删除一个缓存文件") ;
		} 
	}

}
