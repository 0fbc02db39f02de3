// Stand-in for the WeekCalendar library's OnDateClickListener: told of the day tapped.
package noman.weekcalendar.listener;

import org.joda.time.DateTime;

public interface OnDateClickListener {
    void onDateClick(DateTime dateTime);
}
