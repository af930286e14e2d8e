/*
 * Fetches the user's conversations from the server page by page and shows them in a list whose
 * adapter wraps the single datas list, so every load changes that list and then notifies the
 * adapter. The first load runs when the view is first built, the scroll listener asks for the next
 * page at the end of the list, and the receiver registered in onCreate reloads page 0. isInvoking
 * keeps these triggers from overlapping, page holds the next index to fetch, and isGetScrollData
 * stops paging after a short page.
 */
package org.elroren.tcards.app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.activity.ChaAddedFriendActivity;
import org.elroren.tcards.app.activity.ChatAboutMeActivity;
import org.elroren.tcards.app.activity.ChatMyYouQUActivity;
import org.elroren.tcards.app.activity.Create_Chat_Members_List_Activity;
import org.elroren.tcards.app.activity.MainTabActivity;
import org.elroren.tcards.app.activity.UserSingleChatActivity;
import org.elroren.tcards.app.adapter.Main_ChatFragment_List_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Chat;
import org.elroren.tcards.app.bean.Conversation;
import org.elroren.tcards.app.bean.Conversations;
import org.elroren.tcards.app.config.ProjectConfig;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

/**
 * Chat tab: entry rows for friend requests, notifications, likes and a new chat, above the list
 * of conversations. A conversation opens the one-to-one chat; when it comes back its row shows
 * the last message sent there and no unread count. The list reloads from page 0 when the chat
 * status broadcast arrives.
 */
public class ChatFragment extends BaseFragment implements View.OnClickListener {
	private View rootView;
	private LinearLayout top_topbar_containerLinearLayout;
	private ListView listView;
	private Main_ChatFragment_List_Adapter mAdapter;
	/**
	 * Created on first use by getDataList, and the adapter is built over this same object, so
	 * loads must clear and fill it rather than assign a new list.
	 */
	private List<Conversation> datas = null;
	/**
	 * Next page index to request: after page 0 loads it is 1, after page 1 it is 2; reloads start
	 * again from 0.
	 */
	public int page = 0;
	/**
	 * Turns false when a page has fewer than 10 rows or no body, which stops scroll loading until
	 * a later full page sets it back to true.
	 */
	private boolean isGetScrollData = true;
	/**
	 * True from sending a request until its failure or response is handled; the scroll listener
	 * and the receiver start no load while it is set.
	 */
	protected boolean isInvoking = false;

	private BroadcastReceiver chatStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast that arrives during a request is dropped, not queued.
			if (!isInvoking) {
				page = 0;
				getData(page);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered on the host activity, so it must stay paired with the unregister in
		// onDestroy.
		getActivity().registerReceiver(chatStatusReceiver,
				new IntentFilter(Constants.BROADCAST_SINGLE_CHAT_MESSAGE_LOGIN_STATUS));
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(chatStatusReceiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built and loaded once per instance; a recreated fragment view reuses the root view.
		if (this.rootView == null) {
			this.rootView = inflater.inflate(R.layout.fragment_chat, container, false);
			// Both init methods look views up through getRootView, so rootView has to be assigned
			// first.
			initTopUI();
			initMainUI();
			page = 0;
			getData(page);
		}
		// A view can have only one parent, and the kept root view may still sit in the previous
		// container, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) this.rootView.getParent();
		if (parent != null) {
			parent.removeView(this.rootView);
		}
		return this.rootView;
	}

	public void initTopUI() {
		// The app theme decides which top-bar layout receives the title; any value other than
		// these two uses the default bar.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, "友聊", false, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, "友聊", false, false);
		} else {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, "友聊", false, false);
		}
	}

	public void initMainUI() {
		getRootView().findViewById(R.id.chat_entry_added_friend).setOnClickListener(this);
		getRootView().findViewById(R.id.chat_entry_about_me).setOnClickListener(this);
		getRootView().findViewById(R.id.chat_entry_youqu).setOnClickListener(this);
		getRootView().findViewById(R.id.chat_entry_new_chat).setOnClickListener(this);
		// Binding the adapter here creates the data list and adapter before any response arrives
		// to fill them.
		getListView().setAdapter(getAdapter());
		getListView().setOnItemClickListener(onItemClickListener);
		getListView().setOnScrollListener(onScrollListener);
	}

	/**
	 * Loads one page of conversations; page 0 replaces the list, later pages are appended. A
	 * page of fewer than 10 rows is the last one.
	 */
	public void getData(final int pageSize) {
		// The blocking dialog is shown only while the list is still empty, not for reloads.
		if (pageSize == 0 && getDataList().isEmpty()) {
			// The parameter is a page index and is sent as "page".
			getLoadingDialog().showDialog(getCurrentActivity(), "加载中...", true);
		}
		isInvoking = true;
		RequestParams params = new RequestParams();
		params.put("method", "fetchConversationList");
		params.put("page", pageSize);
		// Logged before the token is added, so the line holds only method and page.
		Log.i(ProjectConfig.tag, params.toString());
		params.put("token", NormalUtil.getAccessToken());
		// Makes the client send the parameters as a JSON body instead of a form.
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				// Clearing the flag lets a later scroll or broadcast try again; page and
				// isGetScrollData are left as they were.
				isInvoking = false;
				getLoadingDialog().hideDialog(getCurrentActivity());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new HttpUtil.ResponseDataListener() {

					@Override
					public void response(boolean isSuccess, JSONObject jsonObject) {
						// Dialog and flag are reset before the success check, so a rejected
						// response also unlocks loading, with page unchanged.
						getLoadingDialog().hideDialog(getCurrentActivity());
						isInvoking = false;
						if (!isSuccess) {
							return;
						}
						Conversations conversations = NormalUtil.getBody(jsonObject, Conversations.class);
						if (conversations != null && conversations.chatArray != null) {
							// A page of 10 rows keeps paging on; a page of 7 ends it.
							isGetScrollData = conversations.chatArray.size() >= 10;
							if (pageSize == 0) {
								getDataList().clear();
							}
							getDataList().addAll(conversations.chatArray);
							getAdapter().notifyDataSetChanged();
							// Derived from the loaded index rather than incremented, so a reload
							// of page 0 sets it back to 1 however far paging had gone.
							page = pageSize + 1;
						} else {
							// A missing body or chatArray leaves the list as it is and ends
							// paging.
							isGetScrollData = false;
						}
					}
				});
			}
		});
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(getCurrentActivity(), UserSingleChatActivity.class);
			intent.putExtra("otherNickname", getDataList().get(position).getNickName());
			// The chat screen returns this position with its last sent message.
			intent.putExtra("position", position);
			// Started from the fragment, so the result comes back to this fragment's
			// onActivityResult with request code 1.
			startActivityForResult(intent, 1);
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Reaching the last row loads the next page.
			if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
					&& isGetScrollData && !isInvoking) {
				// onScroll fires many times while scrolling; the isInvoking guard keeps that to
				// one request at a time, and the totalItemCount check keeps an empty list from
				// starting a load.
				getData(page);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null && requestCode == 1) {
			int position = data.getIntExtra("position", -1);
			// The list may have been reloaded while the chat screen was open, so a position
			// outside it is ignored.
			if (position >= 0 && position < getDataList().size()) {
				Conversation conversation = getDataList().get(position);
				// The conversation has just been read.
				conversation.messageCount = "0";
				Chat chat = data.getParcelableExtra("chat");
				if (chat != null) {
					// A result of type "ContentTypeText" shows its contents as the preview; any
					// other type shows "[图片]".
					conversation.latestChat = "ContentTypeText".equals(chat.contentType)
							? String.valueOf(chat.contents) : "[图片]";
					conversation.time = chat.sendTime;
				}
				getAdapter().notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		// Each entry row opens its own screen; any other id returns without starting anything.
		switch (view.getId()) {
		case R.id.chat_entry_added_friend:
			intent = new Intent(getCurrentActivity(), ChaAddedFriendActivity.class);
			break;
		case R.id.chat_entry_about_me:
			intent = new Intent(getCurrentActivity(), ChatAboutMeActivity.class);
			break;
		case R.id.chat_entry_youqu:
			intent = new Intent(getCurrentActivity(), ChatMyYouQUActivity.class);
			break;
		case R.id.chat_entry_new_chat:
			intent = new Intent(getCurrentActivity(), Create_Chat_Members_List_Activity.class);
			break;
		default:
			return;
		}
		getCurrentActivity().startActivity(intent);
	}

	private List<Conversation> getDataList() {
		if (datas == null) {
			datas = new ArrayList<Conversation>();
		}
		return datas;
	}

	private Main_ChatFragment_List_Adapter getAdapter() {
		if (mAdapter == null) {
			// Bound to the same list instance that getData fills.
			mAdapter = new Main_ChatFragment_List_Adapter(getActivity(), getDataList(), R.layout.item_chat_conversation);
		}
		return mAdapter;
	}

	private ListView getListView() {
		if (listView == null) {
			listView = (ListView) getRootView().findViewById(R.id.chat_list);
		}
		return listView;
	}

	private LinearLayout getTopBarCntainerLinearLayout() {
		if (this.top_topbar_containerLinearLayout == null) {
			this.top_topbar_containerLinearLayout = (LinearLayout) getRootView().findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return this.top_topbar_containerLinearLayout;
	}

	public View getRootView() {
		if (this.rootView == null) {
			// If this runs before onCreateView, the root is inflated against the MainTabActivity's
			// ViewPager without being attached, and onCreateView then finds it set and skips
			// building the UI and the first load.
			this.rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_chat, ((MainTabActivity) getActivity()).getViewPager(), false);
		}
		return this.rootView;
	}
}
