/*
 * Groups the three parts of one record: the event, the location and the user. Each is kept by
 * reference exactly as set, with no copying or checks, so any of them may stay null.
 */
package com.torberel.sc.analysis.modle.req;

/**
 * One tracked event with where and by whom it happened.
 */
public class DataItemDTO {

    private EventDTO event;
    private LocationDTO location;
    private UserDTO user;

    public EventDTO getEvent() {
        return event;
    }

    public void setEvent(EventDTO event) {
        this.event = event;
    }

    public LocationDTO getLocation() {
        return location;
    }

    public void setLocation(LocationDTO location) {
        this.location = location;
    }

    public UserDTO getUser() {
        return user;
    }

    public void setUser(UserDTO user) {
        this.user = user;
    }
}
