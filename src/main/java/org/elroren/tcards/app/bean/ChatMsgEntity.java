/*
 * Holds one chat message and fills its typed fields by parsing the JSON text stored in msg. Set
 * msg first, then call singleChatFormat, or call groupChatformat, which also reads class_id,
 * profile, nickname and dateline. Both methods read content and type when present, then read extra
 * keys according to type, as listed in IMsgContextType. A JSONException stops parsing and is only
 * printed, so fields assigned before it keep their new values.
 */
package org.elroren.tcards.app.bean;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgEntity {
	public int _id = -1;
	public String name = "";
	public long date = 0L;
	public long ctime = 0L;
	public String uuid = "";
	public String msg = "";
	public boolean fromMe = false;
	public int type = 0;
	public String content = "";
	public int duration = 0;// 语音时长
	public int imageWidth = 0;
	public int imageHeight = 0;
	public String longitude = "";
	public String latitude = "";

	public String class_id = "";
	public String profile = "";
	public String nickname = "";
	/**
	 * Captured as a string of epoch milliseconds when the object is built. groupChatformat
	 * replaces it only if the JSON has a dateline key.
	 */
	public String dateline = "" + System.currentTimeMillis();// 讨论组使用

	public interface IMsgContextType {
		public static final int IMCT_MSG_TEXT = 0; // 文本
		public static final int IMCT_MSG_PICTURE = 1; // 图片
		public static final int IMCT_MSG_SOUND = 2; // 语音
		public static final int IMCT_MSG_LOCATION = 3; // 位置
	}

	/**
	 * Overwrites several empty-string initializers with a single space. name, uuid, msg, content,
	 * longitude and latitude start as " ", while class_id, profile and nickname stay empty.
	 */
	public ChatMsgEntity() {
		name = " ";
		date = 0L;
		duration = 0;
		ctime = 0L;
		uuid = " ";
		msg = " ";
		fromMe = false;
		type = 0;
		imageWidth = 0;
		imageHeight = 0;
		content = " ";
		longitude = " ";
		latitude = " ";

		class_id = "";
		profile = "";
		nickname = "";
		dateline = "" + System.currentTimeMillis();
	}

	public void singleChatFormat() {
		try {
			// With the constructor default msg of " ", this throws JSONException, and every field
			// keeps its value.
			JSONObject message = new JSONObject(msg);
			if (message.has("content")) {
				content = message.getString("content");
			}
			
			if (message.has("type")) {
				type = message.getInt("type");
			}

			// Example: {"type":1,"content":"hi","image_width":100} sets content, sets type to 1
			// and sets imageWidth to 100. The missing image_height then throws, leaving
			// imageHeight at 0. If type is absent, the previous value of type (0 by default)
			// chooses the branch. Types other than 1 to 3 read no extra keys.
			switch (type) {
			case IMsgContextType.IMCT_MSG_PICTURE:
				imageWidth = message.getInt("image_width");
				imageHeight = message.getInt("image_height");
				break;
			case IMsgContextType.IMCT_MSG_SOUND:
				duration = message.getInt("voice_length");
				break;
			case IMsgContextType.IMCT_MSG_LOCATION:
				longitude = message.getString("longitude");
				latitude = message.getString("latitude");
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void groupChatformat() {
		try {
			JSONObject message = new JSONObject(msg);
			if (message.has("class_id")) {
				class_id = message.getString("class_id");
			}
			if (message.has("profile")) {
				profile = message.getString("profile");
			}
			if (message.has("nickname")) {
				nickname = message.getString("nickname");
			}
			if (message.has("dateline")) {
				dateline = message.getString("dateline");
			}
			if (message.has("content")) {
				content = message.getString("content");
			}
			if (message.has("type")) {
				type = message.getInt("type");
			}

			// Logs content on every parse that gets this far, before the type-specific keys are
			// read.
			Log.i("收到的消息是：", content + "");

			switch (type) {
			case IMsgContextType.IMCT_MSG_PICTURE:
				imageWidth = message.getInt("image_width");
				imageHeight = message.getInt("image_height");
				break;
			case IMsgContextType.IMCT_MSG_SOUND:
				duration = message.getInt("voice_length");
				break;
			case IMsgContextType.IMCT_MSG_LOCATION:
				longitude = message.getString("longitude");
				latitude = message.getString("latitude");
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
