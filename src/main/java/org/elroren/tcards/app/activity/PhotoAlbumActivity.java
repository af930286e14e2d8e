/*
 * Lets the user pick device images from a four-column grid and returns the picks to the caller.
 * onCreate sets the pick limit and builds the top bar and grid, then getData queries MediaStore
 * off the main thread. When the rows arrive, handler merges the photos the caller sent and
 * refreshes the count label and the adapter. Grid taps toggle a photo in checkedPhotos, keyed by
 * its content Uri, and the back key or the right button hands that map back as the "photos" extra
 * with RESULT_OK.
 */
package org.elroren.tcards.app.activity;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.adapter.Photo_Album_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Photo;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;

public class PhotoAlbumActivity extends BaseActivity implements OnClickListener {
	private TextView count;
	/**
	 * Selected photos keyed by content Uri; this is the map returned to the caller.
	 */
	public HashMap<Uri , Photo> checkedPhotos = new HashMap<Uri , Photo>();
	private int itemheight;
	private ArrayList<Photo> photos = new ArrayList<Photo>();
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView gridView;
	private boolean isHaveInvoked = false;//防止快速点击返回两次
	private Photo_Album_Adapter mPhoto_Album_Adapter;
	protected Context mContext;
	private String[] projection;



	/**
	 * Default used when the intent carries no canSelectCount; onCreate always recomputes it.
	 */
	protected int maxSize = 9;//9宫格最多允许加入9张

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_alum_gridview);
		mContext = this;
		// The room left plus the photos already picked, which come in checked and count here.
		HashMap<?, ?> incomingPhotos = (HashMap<?, ?>) getIntent().getSerializableExtra("photos");
		// For example, canSelectCount 3 with 2 incoming photos gives maxSize 5: the 2 are merged
		// into checkedPhotos once loading ends, leaving room for 3 more; with neither extra the
		// limit is 9.
		maxSize = getIntent().getIntExtra("canSelectCount", maxSize) + (incomingPhotos == null ? 0 : incomingPhotos.size());
		// The cursor columns later looked up by the names _id and _data are these two.
		projection = new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		initTopView();
		initMainUI();
		getData();
	}


	public void initMainUI() {
		mPullRefreshGridView = (PullToRefreshGridView)findViewById(R.id.pull_refresh_grid);
		// Pulling is disabled; the refresh callbacks only end any refresh at once.
		mPullRefreshGridView.setMode(Mode.DISABLED);
		gridView = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setOnScrollListener(new PauseOnScrollListener(MyApplication.getInstance().getImageLoaderInstance(),false, false));

		mPullRefreshGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				mPullRefreshGridView.onRefreshComplete();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				mPullRefreshGridView.onRefreshComplete();
			}
		});


		int columnnum = 4;
		gridView.setBackgroundColor(Color.parseColor("#ffffff"));
		gridView.setSelector(new ColorDrawable(0));
		gridView.setNumColumns(columnnum);

		int padding = (int) (2 *  MyApplication.getInstance().getScale());
		gridView.setVerticalSpacing(padding);
		gridView.setHorizontalSpacing(padding);
		gridView.setPadding(padding, padding, padding, padding); 
		// Five paddings are subtracted: the two outer edges and the three gaps between four
		// columns. For example, a scale of 2 gives padding 4, and a 720-pixel-wide screen gives
		// (720 - 20) / 4 = 175 per item. It must be set before the adapter is first created below,
		// which receives it.
		itemheight = (MyApplication.getInstance().getScreenWidth() - padding * 5)/ columnnum;

		gridView.setAdapter(getPhotoAlbumAdapter());

		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> gridview, View view, int position,
									long id) {
				final Photo photo = photos.get(position);
				// isContains checks the map rather than photo.isChecked, so a photo sent in by the
				// caller counts as picked even though its flag starts false.
				boolean isContains = (checkedPhotos.get(Uri.parse(NormalUtil.processStr(photo.imageURL))) != null);
				// Adding past the limit is refused, but unchecking is still allowed when the limit
				// is reached.
				if(checkedPhotos.size() >= maxSize && !isContains){
					NormalUtil.showToast(mContext,"每次最多可以选择"+ maxSize + "张照片");
				}else{
					final ImageView check =  getCheckView(position);
					if(photo.isChecked){
						check.setVisibility(View.GONE);
						check.setImageResource(R.drawable.icon_no_checked);
						photo.isChecked = false;
						checkedPhotos.remove(Uri.parse(NormalUtil.processStr(photo.imageURL)));
					}else{
						check.setVisibility(View.VISIBLE);
						check.setImageResource(R.drawable.icon_checked);
						photo.isChecked = true;
						// A photo already in the map from the caller is flagged and shown checked
						// without a second put.
						if(!isContains){
							checkedPhotos.put(Uri.parse(photo.imageURL), photo);
						}
					}
					setPreViewBtnAndFinishBtnState();
				}
			}
		});
	}

	private ImageView getCheckView(int position) {
		int visiblePos = gridView.getFirstVisiblePosition();
		// Grid children exist only for visible items, so the adapter position is shifted: first
		// visible 8 and position 10 gives child 2.
		return ((ImageView)gridView.getChildAt(position-visiblePos).findViewById(R.id.check));
	}

	private void setPreViewBtnAndFinishBtnState() {
		if(checkedPhotos.size() > 0){
			getPicsCountView().setText(new StringBuilder().append(checkedPhotos.size()).toString());
			getPicsCountView().setVisibility(View.VISIBLE);
		}else{
			getPicsCountView().setText("");
			getPicsCountView().setVisibility(View.GONE);
		}
	}

	private TextView getPicsCountView() {
		if(count == null){
			count = (TextView) findViewById(R.id.title);
		}
		return count;
	}


	private Photo_Album_Adapter getPhotoAlbumAdapter() {
		if(mPhoto_Album_Adapter == null){
			mPhoto_Album_Adapter = new Photo_Album_Adapter(this, photos,R.layout.photo_alum_item_channel,itemheight);
		}
		return mPhoto_Album_Adapter;
	}


	public void getData() {
		// The query runs on a worker thread; onQueryComplete is delivered to the thread that
		// created the handler, here the main thread.
		AsyncQueryHandler queryHandler = new AsyncQueryHandler(getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				Uri mUri = Media.getContentUri("external");
				if (cursor != null) {
					int _idColumn = cursor.getColumnIndex("_id");
					int pathColumn = cursor.getColumnIndex("_data");
					// Rows whose file no longer exists on disk are skipped, so photos can hold
					// fewer entries than the cursor has rows.
					while (cursor.moveToNext()) {
						int _id =  cursor.getInt(_idColumn);
						String path = cursor.getString(pathColumn);
						File file = new File(path);
						if(file.exists()){
							// Each photo is identified by the external images Uri with its row id
							// appended, which is also the key used in checkedPhotos.
							Uri uri = Uri.withAppendedPath(mUri, "" + _id);
							Photo photo = new Photo();
							photo.imageURL = uri.toString();
							photo.isChecked = false;
							photos.add(photo);
						}
					}

					// A null cursor sends no message, so the grid stays empty and the incoming
					// picks are not merged.
					cursor.close();
					Message message = handler.obtainMessage();
					message.what = 1;
					message.sendToTarget();
				}
			}
		};

		// Sorted by date_modified descending, newest first; with no selection, every image row is
		// read.
		queryHandler.startQuery(0, null, Media.EXTERNAL_CONTENT_URI,projection, null, null, "date_modified desc ");
	}


	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				@SuppressWarnings("unchecked")
				HashMap<Uri , Photo> temPhotos = (HashMap<Uri , Photo>)getIntent().getSerializableExtra("photos");
				if(temPhotos != null && temPhotos.size() > 0){
					checkedPhotos.putAll(temPhotos);
				}
				setPreViewBtnAndFinishBtnState();
				getPhotoAlbumAdapter().notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 照片墙顶部标题栏的处理
	 *
	 */
	public void initTopView(){
		LinearLayout top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		if(MyApplication.getInstance().theme_style == 803){
			TopViewUtil.processingView(top_topbar_containerLinearLayout,R.id.layout_topbar_10,"相机胶卷",true,true);
		}else if(MyApplication.getInstance().theme_style == 802){
			TopViewUtil.processingView(top_topbar_containerLinearLayout,R.id.layout_topbar_11,"相机胶卷",true,true);
		}else{
			TopViewUtil.processingView(top_topbar_containerLinearLayout,R.id.layout_topbar,"相机胶卷",true,true);
		}
		// Only the first visible child is wired: its first child becomes back and its second the
		// sure button, both routed to onClick.
		for(int i = 0, len = top_topbar_containerLinearLayout.getChildCount();i < len;i++){
			final RelativeLayout child = (RelativeLayout) top_topbar_containerLinearLayout.getChildAt(i);
			if(child.getVisibility() == View.GONE){
				continue;
			}
			RelativeLayout grandson0 = (RelativeLayout) child.getChildAt(0);
			View grandson2 = child.getChildAt(1);
			TopViewUtil.processingGrandson(child,grandson0,grandson2,"back_btn","sure_btn");
			grandson0.setOnClickListener(this);
			grandson2.setOnClickListener(this);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void backToPreview(){
		// Guards against a double tap, or back followed by the right button, finishing twice and
		// setting the result again.
		if(!isHaveInvoked){
			isHaveInvoked = true;
			Intent intent = new Intent();
			intent.putExtra("photos", checkedPhotos);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * System back returns the selection like the right button, instead of cancelling.
	 */
	public void onBackPressed() {
		backToPreview();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Finishes without setResult, so the caller gets the default RESULT_CANCELED with no data.
		case R.id.left_btn://顶部栏的返回按钮
			finish();
			break;
		case R.id.right_btn:
			backToPreview();
			break;		
		default:
			break;
		}		
	}
}
