/*
 * Sets up a top navigation bar made of several RelativeLayout variants stacked in one LinearLayout
 * container. processingView shows the variant whose id matches, hides every other one, sets its
 * title and shows or removes its left and right button areas. processingGrandson then fills those
 * areas for the shown variant, choosing text, icon glyphs, images, padding and sizes from string
 * flags. Both methods rely on the same child order inside each variant: index 0 is the left area,
 * 1 the right area, 2 the title. Call processingView before processingGrandson, because
 * processingGrandson skips any area whose visibility it finds INVISIBLE, and on layout_topbar_11
 * also GONE.
 */
package org.elroren.tcards.app.util;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.widget.FontIconView;

public class TopViewUtil {
	
	public static String preTitle = "";
	public static String currentTitle = "";
	/**
	 * Left-side flags matched in processingGrandson with equals, so callers must pass these
	 * constants or equal strings; a flag with no branch there leaves the left area unchanged.
	 */
	public final static String BACK_BTN = "back_btn";
	public final static String CAST_BTN = "cast_btn";
	public final static String WEI_XUANZHONG_BTN = "wei_xuanzhong_btn";
	public final static String SEARCH_BTN = "search_btn";
	public final static String HOME_BTN = "home_btn";
	public final static String HOT_LABLE_BTN = "hot_lable_btn";
	public final static String SHAIXUAN_BTN = "shaixuan_btn";
	public final static String NONE_BTN = "none_btn";
	public final static String TRANSPARENT_BACK_BTN = "transparent_back_btn";

	/**
	 * 右边按钮
	 */
	public final static String GENGDUO_BTN = "gengduo_btn";
	/**
	 * Right-side flags for processingGrandson; an unmatched flag leaves every child of the right
	 * area as it was.
	 */
	public final static String MANAGE_BTN = "manage_btn";
	public final static String DIAL_BTN = "dial_btn";	
	public final static String ADD_BTN = "add_btn";
	public final static String EDIT_BTN = "edit_btn";
	public final static String DELETE_BTN = "delete_btn";
	public final static String SURE_BTN = "sure_btn";
	public final static String SAVE_BTN = "save_btn";
	public final static String QUANXUAN_BTN = "quanxuan_btn";
	public final static String SEND_BTN = "send_btn";
	public final static String CANCEL_BTN = "cancel_btn";
	public final static String EMAIL_REGISTER_BTN = "email_register_btn";
	public final static String WANCHENG_BTN = "wancheng_btn";
	public final static String QUEREN_BTN = "queren_btn";
	public final static String MOBILE_REGISTER_BTN = "mobile_register_btn";
	public final static String JUBAO_BTN = "jubao_btn";
	public final static String SHARE_BTN = "share_btn";
	public final static String PHOTO_BTN = "photo_btn";
	public final static String REMOVE_BTN = "remove_btn";
	public final static String GROUP_BTN = "group_btn";
	public final static String ACTIVITY_CHUANGJIAN_BTN = "activity_chuangjian_btn";
	public final static String ADD_FRIEND_BTN = "add_friend_btn";
	public final static String CREATE_CHAT_BTN = "create_chat_btn";
	public final static String TAKE_PHOTO_BTN = "take_photo_btn";
	public final static String TRANSPARENT_GENGDUO_BTN = "transparent_gengduo_btn";
	
	/**
	 * 控制顶部导航fragment的显示隐藏
	 * 
	 * @param topbarcontainer
	 *            LinearLayout 顶部导航容器
	 * @param id
	 *            int 要显示的layoutid
	 * @param resId
	 *            int 标题名称
	 * @param isLeftVisible
	 *            true为顶部导航左按钮可见
	 * @param isRightVisible
	 *            true为顶部导航右按钮可见
	 */

	public static void processingView(LinearLayout topbarcontainer, int id,
			int resId, boolean isLeftVisible, boolean isRightVisible) {

		// Each child is cast to RelativeLayout, so any other view type in the container throws
		// ClassCastException; if no child has the given id, every variant ends up GONE.
		for (int i = 0; i < topbarcontainer.getChildCount(); i++) {

			RelativeLayout child = (RelativeLayout) topbarcontainer
					.getChildAt(i);
			if (child.getId() == id) {
				child.setVisibility(View.VISIBLE);
				// Relies on the title TextView being the third child; the left and right areas are
				// children 0 and 1.
				TextView title = (TextView) child.getChildAt(2);
				// resId is a string resource id, so setText(int) looks the text up in resources
				// rather than showing the number.
				title.setText(resId);
				View leftView = child.getChildAt(0);
				View rightView = child.getChildAt(1);

				// GONE rather than INVISIBLE frees the space and also changes what
				// processingGrandson will fill in later.
				if (isLeftVisible) {
					leftView.setVisibility(View.VISIBLE);
				} else {
					leftView.setVisibility(View.GONE);
				}

				if (isRightVisible) {
					rightView.setVisibility(View.VISIBLE);
				} else {
					rightView.setVisibility(View.GONE);
				}
			} else {
				child.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 控制顶部导航fragment的显示隐藏
	 * 
	 * @param topbarcontainer
	 *            LinearLayout 顶部导航容器
	 * @param id
	 *            int 要显示的layoutid
	 * @param titleContent
	 *            String 标题名称
	 * @param isLeftVisible
	 *            true为顶部导航左按钮可见
	 * @param isRightVisible
	 *            true为顶部导航右按钮可见
	 */

	public static void processingView(LinearLayout topbarcontainer, int id,
			String titleContent, boolean isLeftVisible, boolean isRightVisible) {

		// Same hide-all-but-one pass as the int overload, but the title is a literal string and
		// layout_topbar_10 also copies its container's colour.
		for (int i = 0; i < topbarcontainer.getChildCount(); i++) {

			RelativeLayout child = (RelativeLayout) topbarcontainer
					.getChildAt(i);
			if (child.getId() == id) {
				child.setVisibility(View.VISIBLE);
				TextView title = (TextView) child.getChildAt(2);
				title.setText(titleContent);
				View leftView = child.getChildAt(0);
				View rightView = child.getChildAt(1);

				if (isLeftVisible) {
					leftView.setVisibility(View.VISIBLE);
				} else {
					leftView.setVisibility(View.GONE);
				}

				if (isRightVisible) {
					rightView.setVisibility(View.VISIBLE);
				} else {
					rightView.setVisibility(View.GONE);
				}

				/**
				 * 设置与父视图相同的背景色
				 */
				if (id == R.id.layout_topbar_10) {
					// The child's parent is the topbar container, so the bar takes the solid
					// colour that the container's getSolidColor reports.
					View parent = (View) child.getParent();
					child.setBackgroundColor(parent.getSolidColor());
				}
			} else {
				child.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 封装左右视图中的按钮显示以及背景设置
	 * 
	 * @param child
	 *            拿到当前的父视图（布局）
	 * @param leftView
	 *            左边的图标和文字的容器
	 * @param rightView
	 *            右边的按钮，UI，有的时候是字体图标+文字，有的时候是单个字体图标或者图片
	 * @param leftBtnFlag
	 *            左边按钮类型判断标识
	 * @param rightBtnFlag
	 *            右边按钮类型判断标识
	 */
	public static void processingGrandson(RelativeLayout child,
			RelativeLayout leftView, View rightView, String leftBtnFlag,
			String rightBtnFlag) {
		// layout_topbar and layout_topbar_10 get identical fixed arrow images and ignore both
		// flags.
		if (child.getId() == R.id.layout_topbar) {
			// Only INVISIBLE is skipped here, so a GONE left area still gets its image set; the
			// arrow image is child 1 of the left area.
			if (leftView.getVisibility() != View.INVISIBLE) {
				ImageView fontIconLeft = (ImageView) leftView.getChildAt(1);
				fontIconLeft.setImageResource(R.drawable.top_title_jiantou_zuo);
			}
			// The right arrow is set only when the right area is itself an ImageView; a container
			// on the right is left untouched.
			if (rightView.getVisibility() != View.INVISIBLE
					&& (rightView instanceof ImageView)) {
				ImageView fontIconRight = (ImageView) rightView;
				fontIconRight
						.setImageResource(R.drawable.top_title_jiantou_you);
			}

		} else if (child.getId() == R.id.layout_topbar_10) {
			if (leftView.getVisibility() != View.INVISIBLE) {
				ImageView fontIconLeft = (ImageView) leftView.getChildAt(1);
				fontIconLeft.setImageResource(R.drawable.top_title_jiantou_zuo);
			}
			if (rightView.getVisibility() != View.INVISIBLE
					&& (rightView instanceof ImageView)) {
				ImageView fontIconRight = (ImageView) rightView;
				fontIconRight
						.setImageResource(R.drawable.top_title_jiantou_you);
			}

		} else if (child.getId() == R.id.layout_topbar_11) {

			/**
			 * 左侧按钮设定
			 */
			if (leftView.getVisibility() != View.INVISIBLE
					&& leftView.getVisibility() != View.GONE) {
				// On layout_topbar_11 the left area is filled only when it is actually VISIBLE,
				// and its background is first made transparent.
				leftView.setBackgroundColor(MyApplication.getInstance()
						.getResources().getColor(R.color.transparent));
				FontIconView bjfib_left = (FontIconView) leftView.getChildAt(0);

				// The label uses an icon font, so the arrow glyph from R.string.left_arrow_icon
				// and the word for back render together in one view.
				if (BACK_BTN.equals(leftBtnFlag)) {
					String string = "返回";
					bjfib_left.setText(bjfib_left.getResources().getString(
							R.string.left_arrow_icon)
							+ string);
					bjfib_left.setPadding(0, 0, 0, 10);
					// Padding is 5 times the app scale, rounded down by the int cast; with a scale
					// of 2.0 that is 10 px on the left and 20 px on the right.
					int padding = (int) (5 * MyApplication.getInstance()
							.getScale());
					bjfib_left.setPadding(padding, 0, padding * 2, 0);
					bjfib_left.setVisibility(View.VISIBLE);
					// The image in child 1 is hidden so only the font label shows as the back
					// button.
					leftView.getChildAt(1).setVisibility(View.GONE);
				} else if (SHAIXUAN_BTN.equals(leftBtnFlag)) {
					// Unlike the back branch, this one does not touch child 1, so the image keeps
					// whatever visibility it already had.
					bjfib_left.setText("筛选");
					bjfib_left.setVisibility(View.VISIBLE);
				} else if (TRANSPARENT_BACK_BTN.equals(leftBtnFlag)) {
					// The transparent back button is image-only: the font label is hidden and
					// child 1 shows the icon.
					leftView.getChildAt(0).setVisibility(View.GONE);
					ImageView iv_left = (ImageView) leftView.getChildAt(1);
					iv_left.setImageResource(R.drawable.icon_transparent_back);
					int padding = (int) (5 * MyApplication.getInstance()
							.getScale());
					// With a scale of 3.0, padding is 15, giving 30, 30, 45 and 0 px for left,
					// top, right and bottom.
					iv_left.setPadding(padding * 2, padding * 2, padding * 3, 0);
					iv_left.setVisibility(View.VISIBLE);
				}
			}

			/**
			 * 右侧按钮设定
			 */
			if (rightView.getVisibility() != View.GONE
					&& rightView.getVisibility() != View.INVISIBLE
					&& rightView instanceof RelativeLayout) {

				// Stays null in the image-only branches, which makes the width adjustment after
				// the chain skip them.
				FontIconView bjfib_right = null;
				// 得到右边的容器
				RelativeLayout rightParent = (RelativeLayout) rightView;

				// Most branches show child 0 with a fixed word and leave child 1 as it was; only
				// CANCEL, GENGDUO and ADD_FRIEND also change child 1 from the label branches.
				if (EDIT_BTN.equals(rightBtnFlag)) {
					bjfib_right = (FontIconView) rightParent.getChildAt(0);
					bjfib_right.setVisibility(View.VISIBLE);
					bjfib_right.setText("修改");
				} else if (SAVE_BTN.equals(rightBtnFlag)) {
					bjfib_right = (FontIconView) rightParent.getChildAt(0);
					bjfib_right.setVisibility(View.VISIBLE);
					bjfib_right.setText("保存");
				} else if (QUANXUAN_BTN.equals(rightBtnFlag)) {
					bjfib_right = (FontIconView) rightParent.getChildAt(0);
					bjfib_right.setVisibility(View.VISIBLE);
					bjfib_right.setText("全选");
				} else if (DELETE_BTN.equals(rightBtnFlag)) {
					bjfib_right = (FontIconView) rightParent.getChildAt(0);
					bjfib_right.setVisibility(View.VISIBLE);
					bjfib_right.setText("删除");
				} else if (SEND_BTN.equals(rightBtnFlag)) {
					bjfib_right = (FontIconView) rightParent.getChildAt(0);
					bjfib_right.setVisibility(View.VISIBLE);
					bjfib_right.setText("发送");
				} else if (CANCEL_BTN.equals(rightBtnFlag)) {
					bjfib_right = (FontIconView) rightParent.getChildAt(0);
					bjfib_right.setVisibility(View.VISIBLE);
					bjfib_right.setText("取消");
					ImageView image_right = (ImageView) rightParent.getChildAt(1);
					// Cancel hides the right image so only the word shows.
					image_right.setVisibility(View.GONE);
				} else if (EMAIL_REGISTER_BTN.equals(rightBtnFlag)) {
					bjfib_right = (FontIconView) rightParent.getChildAt(0);
					bjfib_right.setVisibility(View.VISIBLE);
					bjfib_right.setText("邮箱注册");
				} else if (WANCHENG_BTN.equals(rightBtnFlag)) {
					bjfib_right = (FontIconView) rightParent.getChildAt(0);
					// Minimum width 75 × scale and top and right margins 14 × scale; with a scale
					// of 2.0 that is 150 px wide and 28 px margins, all rounded down.
					bjfib_right
							.setMinWidth((int) (75 * MyApplication
									.getInstance().getScale()));
					RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) bjfib_right
							.getLayoutParams();
					lParams.topMargin = (int) (14 * MyApplication.getInstance()
							.getScale());
					lParams.rightMargin = (int) (14 * MyApplication
							.getInstance().getScale());
					// The layout params were changed in place; setting them back makes the view
					// apply the new margins.
					bjfib_right.setLayoutParams(lParams);
					bjfib_right.setVisibility(View.VISIBLE);
					// Padding, text colour and background set here are not reset by any other
					// branch, so they stay on the same label if the bar is later set up with
					// another flag.
					bjfib_right.setPadding(0, 0, 0, 0);
					bjfib_right.setTextColor(bjfib_right.getResources()
							.getColor(R.color.white));
					bjfib_right
							.setBackgroundResource(R.drawable.halftransparent_stroke_round_corner);
					bjfib_right.setText("完成");
				} else if (MOBILE_REGISTER_BTN.equals(rightBtnFlag)) {
					bjfib_right = (FontIconView) rightParent.getChildAt(0);
					bjfib_right.setVisibility(View.VISIBLE);
					bjfib_right.setText("手机注册");
				} else if (GENGDUO_BTN.equals(rightBtnFlag)) {
					// The more button hides the image and shows the label with empty text, so the
					// label is visible but blank.
					rightParent.getChildAt(1).setVisibility(View.GONE);
					bjfib_right = (FontIconView) rightParent.getChildAt(0);
					bjfib_right.setVisibility(View.VISIBLE);
					bjfib_right.setText("");
				} else if (MANAGE_BTN.equals(rightBtnFlag)) {
					bjfib_right = (FontIconView) rightParent.getChildAt(0);
					bjfib_right.setVisibility(View.VISIBLE);
					bjfib_right.setText("管理");
				} else if (ADD_BTN.equals(rightBtnFlag)) {
					bjfib_right = (FontIconView) rightParent.getChildAt(0);
					bjfib_right.setVisibility(View.VISIBLE);
					bjfib_right.setText("添加");
				} else if (SHAIXUAN_BTN.equals(rightBtnFlag)) {
					bjfib_right = (FontIconView) rightParent.getChildAt(0);
					bjfib_right.setText("筛选");
					bjfib_right.setVisibility(View.VISIBLE);
				} else if (JUBAO_BTN.equals(rightBtnFlag)) {
					bjfib_right = (FontIconView) rightParent.getChildAt(0);
					bjfib_right.setText("举报");
					bjfib_right.setVisibility(View.VISIBLE);
				} else if (SURE_BTN.equals(rightBtnFlag)) {
					bjfib_right = (FontIconView) rightParent.getChildAt(0);
					bjfib_right.setText("确定");
					bjfib_right.setVisibility(View.VISIBLE);
				} else if (QUEREN_BTN.equals(rightBtnFlag)) {
					bjfib_right = (FontIconView) rightParent.getChildAt(0);
					bjfib_right.setText("确认");
					bjfib_right.setVisibility(View.VISIBLE);
				} else if (SEARCH_BTN.equals(rightBtnFlag)) {
					bjfib_right = (FontIconView) rightParent.getChildAt(0);
					bjfib_right.setText("查找");
					bjfib_right.setVisibility(View.VISIBLE);
				} else if (REMOVE_BTN.equals(rightBtnFlag)) {
					bjfib_right = (FontIconView) rightParent.getChildAt(0);
					Resources mResources = bjfib_right.getResources();
					// getDimension returns pixels and setTextSize(float) takes scale-independent
					// pixels, so the dimension is divided by the app scale; a 48 px dimension with
					// a scale of 2.0 gives 24.
					bjfib_right.setTextSize(mResources.getDimension(R.dimen.general_icon_textsize_normal) / MyApplication.getInstance().getScale());
					bjfib_right.setVisibility(View.VISIBLE);
					bjfib_right.setText(mResources.getString(R.string.delete_icon));
				} else if (GROUP_BTN.equals(rightBtnFlag)) {//"组成员"
					bjfib_right = (FontIconView) rightParent.getChildAt(0);
					Resources mResources = bjfib_right.getResources();
					bjfib_right.setTextSize(mResources.getDimension(R.dimen.general_icon_textsize_normal) / MyApplication.getInstance().getScale());
					bjfib_right.setVisibility(View.VISIBLE);
					bjfib_right.setText(mResources.getString(R.string.user_personal_infomation_icon));
				} else if (ACTIVITY_CHUANGJIAN_BTN.equals(rightBtnFlag)) {
					bjfib_right = (FontIconView) rightParent.getChildAt(0);
					Resources mResources = bjfib_right.getResources();
					bjfib_right.setTextSize(mResources.getDimension(R.dimen.general_icon_textsize_normal) / MyApplication.getInstance().getScale());
					bjfib_right.setVisibility(View.VISIBLE);
					bjfib_right.setText(mResources.getString(R.string.plus_icon));
				} else if (ADD_FRIEND_BTN.equals(rightBtnFlag)) {//添加朋友
					// Image-only button: child 1 shows the search-friend icon and the label is
					// hidden, but bjfib_right is still set, so the width step below runs on the
					// hidden label.
					ImageView mImageRightButton = (ImageView) rightParent.getChildAt(1);
					mImageRightButton.setVisibility(View.VISIBLE);
					mImageRightButton.setImageResource(R.drawable.icon_search_friend);
					bjfib_right = (FontIconView) rightParent.getChildAt(0);
					bjfib_right.setVisibility(View.GONE);
				} else if (WEI_XUANZHONG_BTN.equals(rightBtnFlag)) {// 未选中
					// The image is shown, but child 0 is not touched, so the label keeps its
					// previous text and visibility.
					ImageView mImageRightButton = (ImageView) rightParent.getChildAt(1);
					mImageRightButton.setVisibility(View.VISIBLE);
					mImageRightButton.setImageResource(R.drawable.icon_zhaopian_checked);
				} else if (CREATE_CHAT_BTN.equals(rightBtnFlag)) {
					ImageView mImageRightButton = (ImageView) rightParent.getChildAt(1);
					mImageRightButton.setVisibility(View.VISIBLE);
					mImageRightButton.setImageResource(R.drawable.icon_add_friend);
				}else if(TRANSPARENT_GENGDUO_BTN.equals(rightBtnFlag)){
					// Hidden label and an image with 2 × padding on three sides; with a scale of
					// 2.0, padding is 10, giving 20, 20, 20 and 0 px.
					rightParent.getChildAt(0).setVisibility(View.GONE);
					ImageView mImageRightButton = (ImageView) rightParent.getChildAt(1);
					int padding = (int) (MyApplication.getInstance().getScale()*5);
					mImageRightButton.setPadding(padding*2, padding*2, padding*2, 0);
					mImageRightButton.setImageResource(R.drawable.icon_transparent_gengduo);
					mImageRightButton.setVisibility(View.VISIBLE);
				}
				// measure(0, 0) passes an UNSPECIFIED spec, so the measured width is the label's
				// natural width for its new text. setWidth fixes the max width too, so it is lifted
				// first; else a longer label on a later call would be clipped to the old width.
				if (bjfib_right != null) {
					bjfib_right.setMaxWidth(Integer.MAX_VALUE);
					bjfib_right.measure(0, 0);
					bjfib_right.setWidth(bjfib_right.getMeasuredWidth());
				}
				// Runs for every right area that is a visible RelativeLayout, whether or not a
				// flag branch matched.
				setRightBtnBackground(rightView);
			}

		}
	}
	
	private static void setRightBtnBackground(View rightView){
	}
}
