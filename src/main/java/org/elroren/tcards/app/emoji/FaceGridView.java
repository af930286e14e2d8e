package org.elroren.tcards.app.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.elroren.tcards.app.R;

/**
 * 表情面板: the emoji of assets/emoji.txt, each shown as its picture, for a screen's
 * chat_face_container. A tap puts the emoji's code (e.g. "[微笑]") into the screen's msg_input at
 * the cursor, where it is shown as the picture and sent as the code.
 */
public class FaceGridView extends GridView implements AdapterView.OnItemClickListener {

	public FaceGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		List<CharSequence> faces = new ArrayList<CharSequence>();
		for (String code : FaceConversionUtil.getInstace().getFaces(context).keySet()) {
			faces.add(FaceConversionUtil.getInstace().getExpressionString(context, code));
		}
		setNumColumns(7);
		setAdapter(new ArrayAdapter<CharSequence>(context, 0, faces) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView face = convertView == null ? new TextView(getContext()) : (TextView) convertView;
				face.setGravity(Gravity.CENTER);
				face.setMinHeight(getResources().getDimensionPixelSize(R.dimen.general_control_hight));
				face.setText(getItem(position));
				return face;
			}
		});
		setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EditText input = (EditText) getRootView().findViewById(R.id.msg_input);
		input.getText().insert(input.getSelectionStart(),
				FaceConversionUtil.getInstace().getExpressionString(getContext(), parent.getItemAtPosition(position).toString()));
	}
}
