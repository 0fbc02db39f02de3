// Stand-in for the JAnalytics SDK's CountEvent: a counted event identified by its id.
package cn.jiguang.analytics.android.api;

public class CountEvent {
    private final String eventId;

    public CountEvent(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }
}
