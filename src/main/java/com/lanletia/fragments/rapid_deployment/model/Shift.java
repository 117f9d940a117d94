/*
 * Holds one shift as received from the shift service and derives display text and per-day views
 * from its date strings. millis parses a date and turns an unparseable one into 0, and display
 * formats it. eachDay walks from the start date to the end date. getDailyShift clones the shift
 * once for each open day and stamps each clone's shiftDate. initInterestDailyShift keeps the
 * interest dates of those clones in step and asks the adapter to redraw them. isFullSlot compares
 * a day's filled count with slots.
 */
package com.lanletia.fragments.rapid_deployment.model;

import com.lanletia.fragments.rapid_deployment.available_shifts.AvailableShiftAdapter;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A shift of the shift service. In the available list id is the shift's id; in job offers and
 * assigned shifts id is the assignment's and shiftID the shift's. Dates are yyyy-MM-dd.
 */
public class Shift implements Serializable, Cloneable {
    private String id;
    private String shiftID;
    private String title;
    /**
     * These default to empty rather than null, so isEmpty checks such as the one in the shift row
     * work when nothing assigns the field.
     */
    private String office = "";
    private String cityState = "";
    private String address = "";
    private String locationAddress = "";
    private String location = "";
    private String latitude = "";
    private String longitude = "";
    private String contactNumber;
    private String timesheetId;
    private String timeSheetLocationName = "";
    private String shiftNote;
    private String startDate;
    private String endDate;
    private String shiftDate;
    private String startTime = "";
    private String endTime = "";
    /**
     * Already in milliseconds, unlike the date strings.
     */
    private long dateAssigned;
    private String rate;
    private boolean publishAsDaily;
    /**
     * Only 1 counts as interest in hasInterest; every other value reads as none.
     */
    private int hasInterest;
    private InterestData interestData;
    private InterestData assignedToUser;
    private List<String> days = new ArrayList<>();
    /**
     * Capacity per day: a day is full once its filled count reaches this value.
     */
    private int slots = 1;
    /**
     * Filled count per day. A null map or a missing day counts as not full.
     */
    private Map<String, Integer> filledSlots;

    private static SimpleDateFormat isoFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    private static long millis(String date) {
        try {
            return isoFormat().parse(date).getTime();
        } catch (ParseException e) {
            // An unparseable string gives 0, the epoch, rather than an error.
            return 0;
        }
    }

    private static String display(String date) {
        return new SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault()).format(millis(date));
    }

    public String getId() {
        return id;
    }

    public String getShiftID() {
        return shiftID;
    }

    public String getTitle() {
        return title;
    }

    public String getOffice() {
        return office;
    }

    public String getCityState() {
        return cityState;
    }

    public String getAddress() {
        return address;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public String getLocation() {
        return location;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getTimesheetId() {
        return timesheetId;
    }

    public String getTimeSheetLocationName() {
        return timeSheetLocationName;
    }

    public String getShiftNote() {
        return shiftNote;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    /** The day of one entry of a daily shift, else the start date. */
    public String getShiftDate() {
        return shiftDate != null ? shiftDate : startDate;
    }

    public long getStartDateMillis() {
        return millis(startDate);
    }

    public long getEndDateMillis() {
        return millis(endDate);
    }

    public long getDateAssignedMillis() {
        return dateAssigned;
    }

    public boolean isPublishAsDaily() {
        return publishAsDaily;
    }

    public boolean hasInterest() {
        return hasInterest == 1;
    }

    public void setHasInterest(int hasInterest) {
        this.hasInterest = hasInterest;
    }

    public InterestData getInterestData() {
        return interestData;
    }

    public InterestData getAssignedToUser() {
        return assignedToUser;
    }

    public List<String> getDays() {
        return days;
    }

    public String time() {
        return startTime + " - " + endTime;
    }

    public String rate() {
        // For example, a rate of "20" gives "$20/hr", and a null or empty rate gives an empty
        // string.
        return rate == null || rate.isEmpty() ? "" : "$" + rate + "/hr";
    }

    public String date() {
        // A one-day shift shows a single date; otherwise the start and end dates are joined with a
        // dash.
        return startDate.equals(endDate) ? display(startDate) : display(startDate) + " - " + display(endDate);
    }

    /** The given day (yyyy-MM-dd) of a daily shift; without one, this entry's own day. */
    public String dailyDate(String day) {
        return display(day == null || day.isEmpty() ? getShiftDate() : day);
    }

    public String getDisplayDate() {
        return display(getShiftDate());
    }

    public String getListOfInterestDates() {
        if (interestData == null || interestData.getDates().isEmpty()) return date();
        List<String> dates = new ArrayList<>();
        for (String day : interestData.getDates()) dates.add(display(day));
        return String.join("\n", dates);
    }

    public boolean isFullSlot(Shift shift, String day) {
        // Reads the counts and capacity of the shift passed in, not of this object; callers here
        // pass this.
        Integer filled = shift.filledSlots == null ? null : shift.filledSlots.get(day);
        // For example, with slots at 2, a count of 2 is full and a count of 1 is not.
        return filled != null && filled >= shift.slots;
    }

    /** Each day from the start date to the end date. */
    public List<Calendar> eachDay() {
        List<Calendar> days = new ArrayList<>();
        // Steps by whole calendar days. Equal start and end dates give one day, and an end date
        // before the start date gives an empty list.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getStartDateMillis());
        for (long end = getEndDateMillis(); cal.getTimeInMillis() <= end; cal.add(Calendar.DATE, 1)) {
            // Cloned because cal keeps moving; adding cal itself would leave every element at the
            // last day.
            days.add((Calendar) cal.clone());
        }
        return days;
    }

    /** One entry per day from start to end, leaving out full days and days assigned to the user. */
    public List<Shift> getDailyShift() {
        List<Shift> list = new ArrayList<>();
        SimpleDateFormat isoFormat = isoFormat();
        for (Calendar cal : eachDay()) {
            String day = isoFormat.format(cal.getTime());
            if (!isFullSlot(this, day) && (assignedToUser == null || !assignedToUser.getDates().contains(day))) {
                try {
                    // Object.clone is shallow, so the entries share interestData, assignedToUser,
                    // days and filledSlots with this shift.
                    Shift entry = (Shift) clone();
                    entry.shiftDate = day;
                    list.add(entry);
                } catch (CloneNotSupportedException e) {
                    // Cannot happen, because Shift implements Cloneable; the exception is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            }
        }
        return list;
    }

    /**
     * After interest in one day of a daily shift was expressed or cancelled (shift.hasInterest()
     * tells which), puts that day into or out of the interest dates of every entry of the shift.
     */
    public void initInterestDailyShift(List<Shift> list, Shift shift, AvailableShiftAdapter adapter, String filteredDay, int position) {
        // When filteredDay is given it names the day; otherwise the tapped entry's own day is
        // used.
        String day = filteredDay == null || filteredDay.isEmpty() ? shift.getShiftDate() : filteredDay;
        // A new InterestData is created when the entry has none, and that same object is then
        // shared by every matching entry.
        InterestData data = shift.interestData != null ? shift.interestData : new InterestData("byDates");
        // Removing the day first keeps it from being listed twice when interest is expressed
        // again.
        data.getDates().remove(day);
        if (shift.hasInterest()) data.getDates().add(day);
        for (int i = 0; i < list.size(); i++) {
            Shift entry = list.get(i);
            // Null entries are skipped. Matching on id updates every daily entry cloned from the
            // same shift.
            if (entry != null && entry.id.equals(shift.id)) {
                entry.interestData = data;
                adapter.notifyItemChanged(i, entry);
            }
        }
    }
}
