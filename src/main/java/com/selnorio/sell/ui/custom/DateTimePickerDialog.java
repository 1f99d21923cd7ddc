/*
 * Builds a date picker from WheelView controls, with optional hour and minute wheels, and shows it
 * in an AlertDialog. The view is inflated in the constructor. initDateTimePicker must run before
 * getTime or show, because it looks up the wheels, sets their ranges and starting items, and
 * decides whether the time wheels appear. Year and month change listeners rebuild the day wheel so
 * its length matches the month and the leap year. getTime turns the wheel indexes back into a date
 * string, and the OK and Cancel buttons forward to the ConfirmDialogListener given to the
 * constructor.
 */
package com.selnorio.sell.ui.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.view.wheel.widget.OnWheelChangedListener;
import cn.rick.core.view.wheel.widget.WheelView;
import cn.rick.core.view.wheel.widget.adapters.NumericWheelAdapter;

import com.selnorio.sell.R;

import java.util.Arrays;
import java.util.List;

public class DateTimePickerDialog {
    /**
     * Year range of the year wheel. The fields are static, so the setters below change it for
     * every instance, and only for wheels set up afterwards. The year index equals the year minus
     * START_YEAR; for example, 2024 is item 34 when START_YEAR is 1990.
     */
    private static int START_YEAR = 1990, END_YEAR = 2100;
    private View contentView;
    private AlertDialog dialog;
    private Context context;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hours;
    private WheelView wv_mins;
    public int screenheight;
    /**
     * Set to true once initDateTimePicker gets a non-negative hour and minute. It decides both
     * whether the time wheels show and which format getTime uses.
     */
    private boolean hasSelectTime;
    ConfirmDialogListener listener;

    public static int getSTART_YEAR() {
        return START_YEAR;
    }

    public static void setSTART_YEAR(int startYear) {
        START_YEAR = startYear;
    }

    public static int getEND_YEAR() {
        return END_YEAR;
    }

    public static void setEND_YEAR(int endYear) {
        END_YEAR = endYear;
    }

    public DateTimePickerDialog(Context context, ConfirmDialogListener listener) {
        this.context = context;
        hasSelectTime = false;
        contentView = LayoutInflater.from(context).inflate(
                R.layout.layout_datetimepicker, null);
        this.listener = listener;
    }

    public void initDateTimePicker(int year, int month, int day) {
        // Date-only form: -1 for hour and minute fails the h >= 0 && m >= 0 test, so this call
        // does not turn the time wheels on.
        initDateTimePicker(year, month, day, -1, -1);
    }

    /**
     * month is zero-based (0 is January) while day is one-based; h runs from 0 to 23 and m from 0
     * to 59 when given.
     */
    public void initDateTimePicker(int year, int month, int day, int h, int m) {
        if (h >= 0 && m >= 0) {
            hasSelectTime = true;
        }

        // Month numbers, as strings, of the 31-day and 30-day months. Any other month, which is
        // February, gets 28 or 29 days.
        final List<String> list_big = Arrays.asList("1", "3", "5", "7", "8",
                "10", "12");
        final List<String> list_little = Arrays.asList("4", "6", "9", "11");

        // 年
        wv_year = (WheelView) contentView.findViewById(R.id.year);
        wv_year.setViewAdapter(new NumericWheelAdapter(context, START_YEAR,
                END_YEAR, "%d年")); // 设置"年"的显示数据
        wv_year.setCyclic(true);// 可循环滚动
        wv_year.setCurrentItem(year - START_YEAR, false);// 初始化时显示的数据

        // 月
        wv_month = (WheelView) contentView.findViewById(R.id.month);
        wv_month.setViewAdapter(new NumericWheelAdapter(context, 1, 12, "%d月"));
        wv_month.setCyclic(true);
        // The zero-based month is already the index into the 1..12 wheel, so March is passed as 2
        // and shown with the label 3.
        wv_month.setCurrentItem(month, false);

        // 日
        wv_day = (WheelView) contentView.findViewById(R.id.day);
        // Below, month + 1 converts to the calendar month for the list lookup. The Gregorian leap
        // rule gives 29 days for 2024 and 28 for 2023, and 29 for 2000 because it is divisible by
        // 400.
        wv_day.setCyclic(true);
        // 判断大小月月份
        if (list_big.contains(String.valueOf(month + 1))) {
            wv_day.setViewAdapter(new NumericWheelAdapter(context, 1, 31, "%d日"));
        } else if (list_little.contains(String.valueOf(month + 1))) {
            wv_day.setViewAdapter(new NumericWheelAdapter(context, 1, 30, "%d日"));
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                wv_day.setViewAdapter(new NumericWheelAdapter(context, 1, 29,
                        "%d日"));
            else
                wv_day.setViewAdapter(new NumericWheelAdapter(context, 1, 28,
                        "%d日"));
        }
        // The day wheel starts at 1, so day 1 is index 0.
        wv_day.setCurrentItem(day - 1, false);

        // 时
        wv_hours = (WheelView) contentView.findViewById(R.id.hour);
        // 分
        wv_mins = (WheelView) contentView.findViewById(R.id.min);

        if (hasSelectTime) {
            wv_hours.setVisibility(View.VISIBLE);
            wv_mins.setVisibility(View.VISIBLE);
            wv_hours.setViewAdapter(new NumericWheelAdapter(context, 0, 23,
                    "%d时"));
            wv_hours.setCyclic(true);
            // Both time wheels start at 0, so the hour and minute values are their own indexes.
            wv_hours.setCurrentItem(h, false);

            wv_mins.setViewAdapter(new NumericWheelAdapter(context, 0, 59,
                    "%d分"));
            wv_mins.setCyclic(true);
            wv_mins.setCurrentItem(m, false);
        } else {
            wv_hours.setVisibility(View.GONE);
            wv_mins.setVisibility(View.GONE);
        }

        // 添加"年"监听
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Recomputes the day range for the new year. Only February's length can change
                // here; for example, moving from 2024 to 2025 turns 29 days into 28.
                int year_num = newValue + START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String
                        .valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setViewAdapter(new NumericWheelAdapter(context, 1,
                            31, "%d日"));
                } else if (list_little.contains(String.valueOf(wv_month
                        .getCurrentItem() + 1))) {
                    wv_day.setViewAdapter(new NumericWheelAdapter(context, 1,
                            30, "%d日"));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0)
                            || year_num % 400 == 0)
                        wv_day.setViewAdapter(new NumericWheelAdapter(context,
                                1, 29, "%d日"));
                    else
                        wv_day.setViewAdapter(new NumericWheelAdapter(context,
                                1, 28, "%d日"));
                }
            }
        };
        // 添加"月"监听
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is a zero-based index, so + 1 gives the calendar month. The year for
                // the leap test is read from the year wheel.
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    wv_day.setViewAdapter(new NumericWheelAdapter(context, 1,
                            31, "%d日"));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    wv_day.setViewAdapter(new NumericWheelAdapter(context, 1,
                            30, "%d日"));
                } else {
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
                            .getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
                        wv_day.setViewAdapter(new NumericWheelAdapter(context,
                                1, 29, "%d日"));
                    else
                        wv_day.setViewAdapter(new NumericWheelAdapter(context,
                                1, 28, "%d日"));
                }
            }
        };
        // The listeners are added after the initial items are set, so the setCurrentItem calls
        // above run with no listener attached.
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);
    }

    public String getTime() {
        StringBuffer sb = new StringBuffer();
        // Builds year-month-day without zero padding, for example 2024-3-5. With time it appends
        // the hour and minute the same way, for example 2024-3-5 9:7.
        if (!hasSelectTime) {
            sb.append((wv_year.getCurrentItem() + START_YEAR)).append("-")
                    .append((wv_month.getCurrentItem() + 1)).append("-")
                    .append((wv_day.getCurrentItem() + 1));

        } else {
            sb.append((wv_year.getCurrentItem() + START_YEAR)).append("-")
                    .append((wv_month.getCurrentItem() + 1)).append("-")
                    .append((wv_day.getCurrentItem() + 1)).append(" ")
                    .append((wv_hours.getCurrentItem())).append(":")
                    .append((wv_mins.getCurrentItem()));

        }
        return sb.toString();
    }

    public View getcontentView() {
        return contentView;
    }

    public void setcontentView(View contentView) {
        this.contentView = contentView;
    }

    /*
     * 弹出日期时间选择器
     */
    public void show() {
        // The dialog is built once and reused; later calls show it again with the same content
        // view.
        if (dialog == null) {
            WindowManager wm = (WindowManager) context.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            @SuppressWarnings("deprecation")
            int screenWidth = wm.getDefaultDisplay().getWidth();
            @SuppressWarnings("deprecation")
            int screenHeight = wm.getDefaultDisplay().getHeight();

            // 将布局设置给Dialog
            dialog = new AlertDialog.Builder(context).setTitle("选择时间")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onPositive(dialog);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onNegative(dialog);
                        }
                    }).create();
            dialog.setView(contentView);
            dialog.show();
            // 获取Dialog所在的窗体
            Window dialogWindow = dialog.getWindow();
            // 设置Dialog高度为屏幕一半并居中显示
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // The height is set to half the screen after show() and the window is centered; for
            // example, a 1920-pixel-high display gives 960.
            lp.height = screenHeight / 2;
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.CENTER);
        } else {
            dialog.show();
        }
    }

}
