package com.privelor.auramaster.newModel;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A schedule of an automation, or a sensor's list of events.
 * A schedule has a type ("schedule"), its time as text (value, "HH:MM"), the repeat class
 * (function: Daily, Weekly, Monthly or Yearly), hours and minutes, and as the class needs: the
 * days shown (days), the weekdays or days of the month sent (day), the months (month) and, for a
 * weekly one, the weekdays as text (id).
 * A sensor's events have a name, the event values (event_value) and the appliance id (aid).
 * It travels in intents both as a Parcelable and as a Serializable.
 */
public class Schedule implements Parcelable, Serializable {

    private String type;
    private String value;
    private String function;
    private int hours;
    private int minutes;
    private ArrayList<String> days;
    private ArrayList<String> day;
    private ArrayList<String> month;
    private String id;
    private String name;
    private ArrayList<String> event_value;
    private String aid;

    /** A daily schedule. */
    public Schedule(String type, String value, String function, int hours, int minutes) {
        this.type = type;
        this.value = value;
        this.function = function;
        this.hours = hours;
        this.minutes = minutes;
    }

    /** A weekly schedule: day holds the weekdays, id the weekdays as text. */
    public Schedule(String type, String value, String function, int hours, int minutes, ArrayList<String> day, String id) {
        this(type, value, function, hours, minutes);
        this.day = day;
        this.id = id;
    }

    /** A monthly or yearly schedule: the days shown, then the days and months sent. */
    public Schedule(String type, String value, String function, int hours, int minutes,
                    ArrayList<String> days, ArrayList<String> day, ArrayList<String> month) {
        this(type, value, function, hours, minutes);
        this.days = days;
        this.day = day;
        this.month = month;
    }

    /** A sensor's event: its name, the values it can take and the appliance id. */
    public Schedule(String name, List<String> event_value, String aid) {
        this.name = name;
        this.event_value = event_value != null ? new ArrayList<>(event_value) : null;
        this.aid = aid;
    }

    protected Schedule(Parcel in) {
        type = in.readString();
        value = in.readString();
        function = in.readString();
        hours = in.readInt();
        minutes = in.readInt();
        days = in.createStringArrayList();
        day = in.createStringArrayList();
        month = in.createStringArrayList();
        id = in.readString();
        name = in.readString();
        event_value = in.createStringArrayList();
        aid = in.readString();
    }

    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(value);
        dest.writeString(function);
        dest.writeInt(hours);
        dest.writeInt(minutes);
        dest.writeStringList(days);
        dest.writeStringList(day);
        dest.writeStringList(month);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeStringList(event_value);
        dest.writeString(aid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getFunction() {
        return function;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public ArrayList<String> getDays() {
        return days;
    }

    public ArrayList<String> getDay() {
        return day;
    }

    public ArrayList<String> getMonth() {
        return month;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getEvent_value() {
        return event_value;
    }

    public String getAid() {
        return aid;
    }
}
