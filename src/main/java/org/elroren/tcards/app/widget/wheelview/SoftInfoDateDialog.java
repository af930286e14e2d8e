/*
 * Date-picker dialog with year, month and day wheels that shows itself as soon as it is
 * constructed. Confirm writes year, month and day, joined by '-', into the given view, with month
 * and day passed through StringUtils.zeroFill with "00", then dismisses. Cancel only dismisses.
 * Changing the year or the month rebuilds the day wheel to the selected month's length. The window
 * spans the full screen width and 60% of the screen height.
 */
package org.elroren.tcards.app.widget.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.util.StringUtils;

public class SoftInfoDateDialog extends Dialog implements
		android.view.View.OnClickListener {

	public static boolean flag = true;
	private Window window = null;
	public Button softInfo = null;
	public Button softInfoButton = null;
	private NumericWheelAdapter year_adapter = null;
	private NumericWheelAdapter month_adapter = null;
	private NumericWheelAdapter day_adapter = null;
	private Button btn_sure = null;
	private Button btn_cancel = null;
	SimpleDateFormat format = null;

	WheelView year;
	WheelView month;
	WheelView day;

	public SoftInfoDateDialog(Context context, final View editView) {
		super(context, R.style.wheel_theme_dialog);
		// Used only by the change listeners, to parse "year-month" strings into a Date whose month
		// length is then read.
		format = new SimpleDateFormat("yyyy-MM");
		setContentView(R.layout.wheel_date_popuwindow_layouts);
		btn_sure = (Button) findViewById(R.id.confirmbtn);
		btn_cancel = (Button) findViewById(R.id.cancelBtn);
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String year = year_adapter.getValues();
				String month = month_adapter.getValues();
				String day = day_adapter.getValues();
				if (editView instanceof TextView) {
					((TextView) editView).setText(year + "-"
							+ StringUtils.zeroFill(month, "00") + "-"
							+ StringUtils.zeroFill(day, "00"));
				} else if (editView instanceof EditText) {
					((EditText) editView).setText(year + "-"
							+ StringUtils.zeroFill(month, "00") + "-"
							+ StringUtils.zeroFill(day, "00"));
				}

				dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		year = (WheelView) findViewById(R.id.year);
		year.setLabel("年");
		month = (WheelView) findViewById(R.id.month);
		month.setLabel("月");
		day = (WheelView) findViewById(R.id.day);
		day.setLabel("日");
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so it can serve directly as the index into the 1..12 month
		// wheel; for example, index 0 shows 1.
		int curMonth = c.get(Calendar.MONTH);
		int curDay = c.get(Calendar.DAY_OF_MONTH);
		int dateOfMonth = 0;
		// The initial day range uses the current month's length in the initially shown year.
		dateOfMonth = new GregorianCalendar(curYear - 17, curMonth, 1).getActualMaximum(Calendar.DATE);

		day_adapter = new NumericWheelAdapter(1, dateOfMonth);
		// The year range is 1900 to the current year Y, which gives Y - 1899 items.
		year_adapter = new NumericWheelAdapter(1900, curYear);
		month_adapter = new NumericWheelAdapter(1, 12);
		year.setAdapter(year_adapter);// 设置"年"的显示数据
		// Index (Y - 1899) - 18 = Y - 1917 selects the year Y - 17, the same year used for
		// dateOfMonth above.
		year.setCurrentItem(year_adapter.getItemsCount() - 18);// 初始化时显示的数据
		month.setAdapter(month_adapter);// 设置"月"的显示数据
		month.setCurrentItem(curMonth);// 初始化时显示的数据
		day.setAdapter(day_adapter);// 设置"日"的显示数据
		// Clamps today's day to the month length. If today is the 31st and the month has 30 days,
		// index 29 shows 30.
		day.setCurrentItem(Math.min(curDay, dateOfMonth) - 1);

		year.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// The new year is combined with the month wheel's current month, as in "2000-2".
				// On ParseException the day wheel is left unchanged.
				try {
					Date date = (java.util.Date) format
							.parse(year_adapter.getItem(newValue) + "-"
									+ month_adapter.getItem(month
											.getCurrentItem()));
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(date);
					Calendar a = Calendar.getInstance();
					// The day wheel resets to today's day-of-month, not to the day previously
					// selected.
					int curDay = a.get(Calendar.DAY_OF_MONTH);
					int dateOfMonth = 0;
					// The actual maximum depends on the parsed year, so February of 2000 gives 29.
					dateOfMonth = calendar.getActualMaximum(Calendar.DATE);
					day_adapter = new NumericWheelAdapter(1, dateOfMonth);
					day.setAdapter(day_adapter);
					day.setCurrentItem(Math.min(curDay, dateOfMonth) - 1);

				} catch (ParseException e) {
				}

			}

		});

		month.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// Mirrors the year listener, pairing the year wheel's current item with the newly
				// selected month.
				try {
					Date date = (java.util.Date) format
							.parse(year_adapter.getItem(year.getCurrentItem())
									+ "-" + month_adapter.getItem(newValue));
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(date);
					Calendar d = Calendar.getInstance();
					int curDay = d.get(Calendar.DAY_OF_MONTH);
					int dateOfMonth = 0;
					dateOfMonth = calendar.getActualMaximum(Calendar.DATE);
					day_adapter = new NumericWheelAdapter(1, dateOfMonth);
					day.setAdapter(day_adapter);
					day.setCurrentItem(Math.min(curDay, dateOfMonth) - 1);

				} catch (ParseException e) {
				}
			}
		});
		window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;// 0 center
		wl.y = 0;// 0 center
		// Height is 60% of the screen height reported by MyApplication, and width is the full
		// screen width.
		wl.height = (int) (MyApplication.getInstance().getScreenHeight()*0.6f);
		wl.width = MyApplication.getInstance().getScreenWidth();
		wl.alpha = 1.0f;
		window.setAttributes(wl);
		// Shown from the constructor, so creating the dialog also displays it.
		show();
		
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
