// Stand-in for the WeekCalendar library's WeekCalendar: a row of the seven days (Monday to
// Sunday) of the selected date's week; tapping a day marks it and reports it (start of that day)
// unless the calendar is disabled.
package noman.weekcalendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import noman.weekcalendar.listener.OnDateClickListener;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class WeekCalendar extends LinearLayout {
    private static final int SELECTED_BACKGROUND = Color.parseColor("#3F51B5");
    private static final int SELECTED_TEXT = Color.WHITE;
    private static final int DAY_TEXT = Color.DKGRAY;

    private DateTime selectedDate = DateTime.now().withTimeAtStartOfDay();
    private OnDateClickListener listener;

    public WeekCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < 7; i++) {
            TextView day = new TextView(context);
            day.setGravity(Gravity.CENTER);
            day.setPadding(0, padding, 0, padding);
            day.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isEnabled()) return;
                    DateTime date = (DateTime) v.getTag();
                    selectedDate = date;
                    showWeek();
                    if (listener != null) listener.onDateClick(date);
                }
            });
            addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        showWeek();
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.listener = listener;
    }

    /** Moves to the week of that day and marks it; the listener is not called. */
    public void setSelectedDate(DateTime date) {
        if (date == null) return;
        selectedDate = date.withTimeAtStartOfDay();
        showWeek();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setEnabled(enabled);
    }

    private void showWeek() {
        DateTime monday = selectedDate.withDayOfWeek(DateTimeConstants.MONDAY);
        for (int i = 0; i < 7; i++) {
            DateTime date = monday.plusDays(i).withTimeAtStartOfDay();
            TextView day = (TextView) getChildAt(i);
            day.setTag(date);
            day.setText(String.valueOf(date.getDayOfMonth()));
            boolean selected = date.equals(selectedDate);
            day.setBackgroundColor(selected ? SELECTED_BACKGROUND : Color.TRANSPARENT);
            day.setTextColor(selected ? SELECTED_TEXT : DAY_TEXT);
        }
    }
}
