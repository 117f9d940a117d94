/*
 * Applies one manual time entry (clock in, break out, break in or clock out) to a time card and
 * stores it as a TimeSheetEntry through the activity's view model. The full constructor copies the
 * card into an ordered record list and then drives the whole submission: initProcessor applies
 * strict clock-in/out rules, checkTimeKeepingGeofencing may fetch the device location,
 * sendUpdatedTimeCard checks distance and shifts dates across midnight, and
 * callUpdateTimeCardPresenter stores the entry before updateUiOnInsertOrUpdate mirrors it into
 * timeRecordList, timeCard and the activity's currentTsData card at timeCardPosition. A break_out
 * sent with a break length loops back once more to store its break_in. deleteTime uses only its
 * own arguments and none of the constructor state.
 */
package com.lanletia.timesheet.bulk_timekeeping;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.Break;
import com.lanletia.models.BreakIn;
import com.lanletia.models.BreakOut;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.StrictClockIn;
import com.lanletia.models.StrictClockOut;
import com.lanletia.models.TimeCard;
import com.lanletia.models.TimeIn;
import com.lanletia.models.TimeOut;
import com.lanletia.models.TimeRecord;
import com.lanletia.models.TimeSheetEnforceGeoLocationV2;
import com.lanletia.models.TimeSheetRequiredGeoFencingV2;
import com.lanletia.models.TimeSheetStrict;
import com.lanletia.timesheet.TimeSheetActivity;
import com.lanletia.timesheet.dao.TimeSheetEntry;
import com.lanletia.timesheet.presenter.request_bodies.BodyCoordinate;
import com.lanletia.timesheet.presenter.request_bodies.BodyUpdateTimeCard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimeKeepingProcessor {


    private static final String TAG = "TimeKeepingProcessor";
    /**
     * Receives onFailedAddingTime for rejections and for strict-time notices, and
     * onSuccessUpdatingTime after the in-memory card changes; only the full constructor sets it.
     */
    private TimeKeepingProcessorListener listener;
    /**
     * Used for string resources and cast to Activity in the location callback, so it must be an
     * Activity instance.
     */
    private Context context;
    private LifecycleOwner lifecycleOwner;
    /**
     * Supplies the location settings read throughout: time zone, strict clock rules, geofence
     * flags, radius and message, plus the id that keys every stored entry.
     */
    private GetTimeSheetData timeSheetData;
    /**
     * Mutated in place as entries are applied, alongside the copy at timeCardPosition in the
     * activity's currentTsData, so both stay in step.
     */
    private TimeCard timeCard;
    /**
     * When true, no coordinate is attached and the distance check in sendUpdatedTimeCard is
     * skipped; entries then carry latitude and longitude 0.
     */
    private boolean isManager;
    private int timeCardPosition;
    /**
     * Built by initTimeRecord in the order time in, break out, break in, time out, with each
     * present only if the card has it. Later code treats index 0 as the time in and the last index
     * as the time out.
     */
    private List<TimeRecord> timeRecordList;

    public interface TimeKeepingProcessorListener {
        void onFailedAddingTime(String message);

        void onSuccessUpdatingTime();
    }


    // type: 0 = time in, 1 = break out, 2 = break in, 3 = time out
    public TimeKeepingProcessor(Context context,
                                boolean isEdit,
                                int timeCardPosition,
                                LifecycleOwner lifecycleOwner,
                                boolean isManager,
                                GetTimeSheetData timeSheetData,
                                TimeCard timeCard,
                                int type,
                                long dateTime,
                                int breakTimeMinutes, TimeKeepingProcessorListener listener) {
        this.context = context;
        this.timeCardPosition = timeCardPosition;
        this.lifecycleOwner = lifecycleOwner;
        this.isManager = isManager;
        this.timeSheetData = timeSheetData;
        this.timeCard = timeCard;
        this.listener = listener;
        // Runs before initProcessor because the break and clock-out handling downstream reads
        // timeRecordList; it also needs timeCard, which is assigned just above.
        this.timeRecordList = initTimeRecord();
        // The submission starts here, so constructing the object is the whole call; when a
        // location is required the entry is stored later, from the location callback.
        initProcessor(type,dateTime,isEdit,breakTimeMinutes);
    }

    /**
     * Leaves every field null, so of the public methods only deleteTime can be used on an instance
     * built this way.
     */
    public TimeKeepingProcessor(){
    }

    /**
     * Normalises the date of a clock-out when the card already has times, applies strict clock-in
     * rules for type 0 and strict clock-out rules for type 3, then passes the possibly adjusted
     * time to checkTimeKeepingGeofencing. Break types go straight through.
     */
    private void initProcessor(int type, long dateTime, boolean isEdit,int breakTimeMinutes) {
            Log.d(TAG, "updateTimeCard: "+type);
            TimeSheetStrict timeSheetStrict = timeSheetData.getLocation().getStrict();
            String currentTimeZone = timeSheetData.getLocation().getTimeZone();
            StrictClockIn strictClockIn = timeSheetStrict.getClockIn();
            StrictClockOut strictClockOut = timeSheetStrict.getClockOut();

            // A value of 0 means the card has no such time yet, and the condition below tests for
            // that.
            long clockInTime = 0;
            long clockOutTime = 0;

            if (timeCard.getTimeIn() != null) {
                clockInTime = timeCard.getTimeIn().getTime().longValue();
            }
            if (timeCard.getTimeOut() != null) {
                clockOutTime = timeCard.getTimeOut().getTime().longValue();
            }
            Log.d(TAG, "clockInTime: " + clockInTime + " // clockOutTime: " + clockOutTime);


            // && binds tighter than ||, so this holds when the card has both times, or has a time
            // out and a clock in is being added; only type 3 acts inside.
            if (clockInTime != 0 && clockOutTime != 0 || clockOutTime != 0 && type == 0) {

                // The card's own date rendered as a full date string in the location's zone, ready
                // to join with a clock time below.
                String capturedTimeFullDateFormat = Commons.millisToFullDate(timeCard.getDate(), currentTimeZone);

                if (type == 3) {


                    // Both values are reduced to a time of day so they compare regardless of which
                    // date each came from.
                    long clockInTimeInHoursMills = Commons.millisToTimeOnlyWithTimeZone(clockInTime, currentTimeZone);
                    long clockOutTimeInHoursMills = Commons.millisToTimeOnlyWithTimeZone(dateTime, currentTimeZone);

                    // When the new clock-out time of day is later than the clock-in, the clock-out
                    // is rebuilt on the card's date, e.g. in 08:00 and out 17:00 gives 17:00 on
                    // the card date; an earlier out, as in an overnight shift, keeps dateTime as
                    // given.
                    boolean isUpdateClockOutDateValue = clockOutTimeInHoursMills > clockInTimeInHoursMills
                            ? true
                            : false;

                    String clockInTimeToString = Commons.millisToTimeAmPm(clockInTimeInHoursMills, currentTimeZone);
                    String clockOutTimeToString = Commons.millisToTimeAmPm(clockOutTimeInHoursMills, currentTimeZone);

                    Log.d(TAG, "TIME IN = isUpdateClockOutDateValue: " + isUpdateClockOutDateValue +
                            "\nIn Time: " + clockInTimeToString + "\nOut Time: " + clockOutTimeToString);

                    if (isUpdateClockOutDateValue) {
                        String stringTimeOutValueInMills = capturedTimeFullDateFormat + " " + clockOutTimeToString;
                        dateTime = Commons.fullDateTimeToMillisWith12HrTimeFormat(stringTimeOutValueInMills, currentTimeZone);
                        Log.d(TAG, "New Clock Out Time value: " + Commons.millisToFullDateTimeWithTimeZone(dateTime, currentTimeZone));
                    }

                }
            }


            if (type == 0) {
                if (strictClockIn.isEnabled()) {
                    String formattedStrictTime = (Commons.time24HrsTo12HrsFormatter(strictClockIn.getTime()));
                    Log.d(TAG, "updateTimeCard: " + Commons.millisToFullDateTimeWithTimeZone(dateTime, currentTimeZone));

                    String strictTimeClockIn = strictClockIn.getTime();

                    // The strict time is read as "HH:mm": split[0] is the hour and split[1] the
                    // minute; any other shape makes parseInt or the index throw.
                    String[] split = strictTimeClockIn.split(":");
                    // The calendar uses the location's zone, so the strict hour and minute land on
                    // the captured day in that zone, e.g. strict 09:00 with capture 08:40 gives
                    // 09:00 the same day; seconds and milliseconds stay those of dateTime.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeZone(TimeZone.getTimeZone(currentTimeZone));
                    calendar.setTimeInMillis(dateTime);
                    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(split[0]));
                    calendar.set(Calendar.MINUTE, Integer.parseInt(split[1]));
                    long calendarMills = calendar.getTimeInMillis();

                    // Date objects carry no zone; the comparisons below use their epoch
                    // milliseconds only.
                    Date capturedDateInTimeZone = new Date(dateTime);
                    Date strictDateInTimeZone = new Date(calendarMills);


                    Log.d(TAG, "_capturedTime =  " + Commons.millisToFullDateTimeWithTimeZone(capturedDateInTimeZone.getTime(), currentTimeZone) + " // Strict Time = " + Commons.millisToFullDateTimeWithTimeZone(strictDateInTimeZone.getTime(), currentTimeZone));


                    //if allow early to clock in is true
                    if (strictClockIn.isAllowEarly()) {
                        if (capturedDateInTimeZone.getTime() < calendarMills) {
                            //change capturedTime to strictTime when valid
                            checkTimeKeepingGeofencing(type, calendar.getTimeInMillis(), isEdit, breakTimeMinutes);
                            // The failure callback is fired even though the entry has already been
                            // passed on at the strict time, so the user sees the strict-time
                            // message while the time is still recorded.
                            listener.onFailedAddingTime(String.format(context.getString(R.string.strict_clock_in_message), formattedStrictTime, formattedStrictTime));
                        }
                        //continue add time
                        else {
                            checkTimeKeepingGeofencing(type, dateTime, isEdit, breakTimeMinutes);
                        }
                    }
                    //if allow early to clock in is false
                    //check if we need to provide grace period
                    else {
                        if (capturedDateInTimeZone.getTime() < calendarMills) {

                            int gracePeriod = strictClockIn.getGracePeriod();
                            long timeDifference = calendarMills - capturedDateInTimeZone.getTime();

                            // minutes is the whole difference in minutes, not the remainder after
                            // hours. Strict 09:00 and capture 08:50 give 600000 ms, hours 0 and
                            // minutes 10, so a grace period of 15 accepts at 09:00; capture 07:50
                            // gives hours 1 and is rejected whatever the grace period.
                            long hours = timeDifference / (1000 * 60 * 60);
                            long minutes = timeDifference / (1000 * 60);
                            if (hours <= 0 && gracePeriod >= minutes) {
                                //change capturedTime to strictTime when valid
                                checkTimeKeepingGeofencing(type, calendar.getTimeInMillis(), isEdit, breakTimeMinutes);
                                listener.onFailedAddingTime(String.format(context.getString(R.string.strict_clock_in_message), formattedStrictTime, formattedStrictTime));
                            } else {
                                // Too early beyond the grace period: nothing is submitted and only
                                // the message is sent.
                                listener.onFailedAddingTime(String.format(context.getString(R.string.strict_grace_period_message), formattedStrictTime, formattedStrictTime));
                            }

                        }
                        //continue add time
                        else {
                            checkTimeKeepingGeofencing(type, dateTime, isEdit, breakTimeMinutes);
                        }
                    }
                } else {
                    checkTimeKeepingGeofencing(type, dateTime, isEdit, breakTimeMinutes);
                }
            } else if (type == 3) {
                // A late clock-out is clamped to the strict time; an earlier one passes unchanged.
                if (strictClockOut.isEnabled()) {
                    String formattedStrictTime = (Commons.time24HrsTo12HrsFormatter(strictClockOut.getTime()));

                    // Compared with clockOutHr below, which holds the captured time of day parsed
                    // from "hh:mm a" text with no date, so only clock times are compared.
                    long clockOutTimeMills = Commons.timeToMillis(strictClockOut.getTime());

                    String clockOutString = Commons.millisToTimeAmPm(dateTime, currentTimeZone);
                    SimpleDateFormat textFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                    // -1 marks a failed parse; the exception is printed and the comparison below
                    // still runs with that value.
                    long clockOutHr = -1;
                    try {
                        clockOutHr = textFormat.parse(clockOutString).getTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // E.g. strict 17:00 and capture 17:25: the entry goes on at 17:00 on the
                    // captured day in the location's zone, and the strict clock-out message is
                    // sent.
                    if (clockOutHr > clockOutTimeMills) {
                        String[] split = strictClockOut.getTime().split(":");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeZone(TimeZone.getTimeZone(currentTimeZone));
                        calendar.setTimeInMillis(dateTime);
                        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(split[0]));
                        calendar.set(Calendar.MINUTE, Integer.parseInt(split[1]));

                        checkTimeKeepingGeofencing(type, calendar.getTimeInMillis(), isEdit,breakTimeMinutes);
                        listener.onFailedAddingTime(String.format(context.getString(R.string.strict_clock_out_message), formattedStrictTime));

                    } else {
                        checkTimeKeepingGeofencing(type, dateTime, isEdit,breakTimeMinutes);
                    }

                } else {
                    checkTimeKeepingGeofencing(type, dateTime, isEdit, breakTimeMinutes);
                }
            } else {
                // Break out and break in have no strict rules and go straight to the location
                // check.
                checkTimeKeepingGeofencing(type, dateTime, isEdit, breakTimeMinutes);
            }
    }

    /**
     * Picks the clock-in flag for types 0 and 2 and the clock-out flag for types 1 and 3; any
     * other type leaves the flag false. When required, the device location is fetched and
     * sendUpdatedTimeCard runs inside the callback; otherwise it runs at once with null
     * coordinates.
     */
    private void checkTimeKeepingGeofencing(int type, long dateTime, boolean isEdit,int breakTimeMinutes) {
        TimeSheetRequiredGeoFencingV2 requiredGeoFencingV2 = timeSheetData.getLocation().getRequiredGeoFencingV2();

        boolean isRequiredLocationGeofencing = false;

        if (type == 0) {
            isRequiredLocationGeofencing = requiredGeoFencingV2.getClockIn();
        } else if (type == 3) {
            isRequiredLocationGeofencing = requiredGeoFencingV2.getClockOut();
        } else if (type == 1) {
            isRequiredLocationGeofencing = requiredGeoFencingV2.getClockOut();
        } else if (type == 2) {
            isRequiredLocationGeofencing = requiredGeoFencingV2.getClockIn();
        }

        if (isRequiredLocationGeofencing) {
            // The callback may run after this method returns; if the activity is finishing by then
            // nothing is stored and the listener is not called.
            TimeSheetActivity.getInstance().getDeviceLongLat(true, (latitude, longitude) -> {
                if (!((Activity) context).isFinishing()) {
                    sendUpdatedTimeCard(type, dateTime, isEdit, breakTimeMinutes, latitude, longitude);
                }
            });
        } else {
            sendUpdatedTimeCard(type, dateTime, isEdit,  breakTimeMinutes, null, null);
        }

    }

    /**
     * Rejects a non-manager entry outside the geofence when enforcement is on, builds the request
     * body, shifts the time across midnight as each entry type needs, and hands the body, with any
     * companion edits, to callUpdateTimeCardPresenter.
     */
    private void sendUpdatedTimeCard(int type, long dateTime, boolean isEdit,int breakTimeMinutes, Double latitude, Double longitude) {

        TimeSheetEnforceGeoLocationV2 enforceGeoLocationV2 = timeSheetData.getLocation().getEnforceGeoLocationV2();
        String currentTimeZone = timeSheetData.getLocation().getTimeZone();
        boolean isEnforceLocation = false;

        // Same type-to-flag mapping as the geofencing check, here on the enforcement settings.
        if (type == 0) {
            isEnforceLocation = enforceGeoLocationV2.getClockIn();
        } else if (type == 3) {
            isEnforceLocation = enforceGeoLocationV2.getClockOut();
        } else if (type == 1) {
            isEnforceLocation = enforceGeoLocationV2.getClockOut();
        } else if (type == 2) {
            isEnforceLocation = enforceGeoLocationV2.getClockIn();
        }

        BodyCoordinate timeCardCoordinate = null;

        // Coordinates exist only when the location was required and fetched; managers never get a
        // coordinate or a distance check.
        if (latitude != null && longitude != null && !isManager) {
            timeCardCoordinate = new BodyCoordinate(latitude, longitude);


            if (isEnforceLocation) {


                String radiusFormat = timeSheetData.getLocation().getGeofencing().getRadiusFormat();


                // The loop keeps the last key of the returned map, which replaces the configured
                // radius format; with a one-entry map that key is the unit kmAway is given in.
                HashMap<String, Integer> valuePair = Commons.getKmAway(timeCardCoordinate, timeSheetData.getLocation());

                Iterator<String> iterator = valuePair.keySet().iterator();

                while (iterator.hasNext()) {
                    radiusFormat = iterator.next();
                }

                int kmAway = valuePair.get(radiusFormat);
                Log.d(TAG, "kmAway: " + kmAway + "\nradius format: " + radiusFormat + "\nlongitude: " + longitude + "\nlatitude: "
                        + latitude);

                // The radius is treated as meters and converted for the checks and messages, e.g.
                // 500 gives 0.5 km, about 0.311 mi and about 1640.42 ft.
                double meterInsideCompany = timeSheetData.getLocation().getGeofencing().getRadius();
                Log.d(TAG, "RADIUS: " + meterInsideCompany);
                double kmInsideCompany = meterInsideCompany / 1000;
                double mileInsideCompany = kmInsideCompany * 0.621371;
                double ftInsideCompany = meterInsideCompany * 3.28084;

                Log.d(TAG, "kmInsideCompany: " + kmInsideCompany);
                Log.d(TAG, "milesInsideCompany: " + mileInsideCompany);
                Log.d(TAG, "meterInsideCompany: " + meterInsideCompany);
                Log.d(TAG, "ftInsideCompany: " + Math.round(ftInsideCompany));


                boolean isOutSideTheArea = false;

                // For "km" and "meter" any positive kmAway counts as outside; "mi" compares it
                // with the radius in miles, and "ft" subtracts the radius in feet, e.g. 1700 away
                // with a 500 m radius gives curAway 59, so outside. Any other key leaves the entry
                // accepted.
                switch (radiusFormat) {
                    case "km":
                    case "meter":
                        if (kmAway > 0) {
                            isOutSideTheArea = true;
                        }
                        break;

                    case "mi":
                        if (mileInsideCompany < kmAway) {
                            isOutSideTheArea = true;
                        }
                        break;

                    case "ft":
                        int curAway = (int) (kmAway - ftInsideCompany);
                        Log.d(TAG, "curAway: " + curAway);
                        if (curAway > 0) {
                            isOutSideTheArea = true;
                        }
                        break;
                }


                Log.d(TAG, "isOutSideTheArea: " + isOutSideTheArea);

                if (isOutSideTheArea) {

                    String bodyKmAwayMessage = null;

                    // A non-empty custom location message is used as is; otherwise the text is
                    // built from the configured radius format, not the key from the map.
                    if (timeSheetData.getLocation().getGeolocationMsg() != null && !timeSheetData.getLocation().getGeolocationMsg().isEmpty()) {
                        bodyKmAwayMessage = timeSheetData.getLocation().getGeolocationMsg();
                    } else if (timeSheetData.getLocation().getGeofencing().getRadiusFormat().equals("mi")) {

                        // Miles are rounded to two decimals, e.g. 0.310686 gives 0.31; values
                        // under 1.0 are shown in feet instead, e.g. "1640ft".
                        double value = Math.round(mileInsideCompany * 100) / 100.0;

                        String miValue = value + "mi";

                        Log.d(TAG, "__mileInsideCompany: " + value);

                        if (value < 1.0){
                            miValue = (int) Math.round(ftInsideCompany) + "ft";
                        }

                        // For a "ft" key the reported distance is the amount beyond the radius,
                        // matching the check above; other units show kmAway as returned.
                        int awayValue = radiusFormat.equals("ft") ? (int) (kmAway - ftInsideCompany) : kmAway;
                        bodyKmAwayMessage = String.format(context.getString(R.string.out_side_geo_submit), miValue, timeSheetData.getLocation().getLocationName(), awayValue + radiusFormat);
                    } else {


                        // A radius under 1 km is shown in meters, e.g. 0.5 km becomes "500m",
                        // while 2.0 stays "2.0km".
                        String kmValue = kmInsideCompany + "km";

                        if (kmInsideCompany < 1.0){
                            kmValue = (int) Math.round(meterInsideCompany) + "m";
                        }

                        bodyKmAwayMessage = String.format(context.getString(R.string.out_side_geo_submit), kmValue, timeSheetData.getLocation().getLocationName(), kmAway + radiusFormat);
                    }
                    listener.onFailedAddingTime(bodyKmAwayMessage);
                    // Returning here stores no entry and changes no in-memory state.
                    return;
                }
            }
        }

        // An unknown type leaves this empty; that type matches no case when stored or when the
        // in-memory state is updated, so the listener is not called for it.
        String entryType = "";

        switch (type) {
            case 0:
                entryType = "time_in";
                break;
            case 1:
                entryType = "break_out";
                break;
            case 2:
                entryType = "break_in";
                break;
            case 3:
                entryType = "time_out";
                break;
        }


        // Every body starts with break index 0 and the coordinate, which is null for managers or
        // when no location was required.
        BodyUpdateTimeCard bodyUpdateTimeCard = new BodyUpdateTimeCard(timeCard.getId(), entryType, 0, dateTime, timeCardCoordinate);

        Log.d(TAG, "breakTimeMinutes: " + breakTimeMinutes);
            // A breakTimeMinutes other than -1 is used as a break length in minutes. The submitted time
            // becomes the break out and getBreakIn derives the break in from it, e.g. 12:00 with
            // 30 gives 12:30. Only a break_out body triggers that follow-up break in.
            long lastTime = 0;
            // lastTime is the time in from record 0, or 0 when there is none, in which case no day
            // shift happens.
            if (breakTimeMinutes != -1) {
                if (timeRecordList.size() > 0) {
                    TimeRecord tr = timeRecordList.get(0);
                    if (tr.getTimeIn() != null) {
                        lastTime = tr.getTimeIn().getTime().longValue();
                    }
                }

                Log.d(TAG, "dateTime: " + Commons.millisToFullDateTimeWithTimeZone(dateTime, currentTimeZone) + " // lastTime: " + Commons.millisToFullDateTimeWithTimeZone(lastTime, currentTimeZone));
                // A break out not after the time in is moved one day later, keeping its clock
                // time, e.g. time in 22:00 on the 5th and break out 01:00 on the 5th becomes 01:00
                // on the 6th.
                if (dateTime <= lastTime) {
                    Calendar newCalendar = Calendar.getInstance();
                    newCalendar.setTimeInMillis(dateTime);
                    Log.d(TAG, "ADDING 1 DAY!");
                    newCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    newCalendar.set(Calendar.HOUR_OF_DAY, Commons.millisToHour(dateTime));
                    newCalendar.set(Calendar.MINUTE, Commons.millisToMinute(dateTime));
                    dateTime = newCalendar.getTime().getTime();

                    Log.d(TAG, "dateTime: " + Commons.millisToFullDateTimeWithTimeZone(dateTime, currentTimeZone) + " // lastTime: " + Commons.millisToFullDateTimeWithTimeZone(lastTime, currentTimeZone));
                }

                // Calendar.add rolls over midnight, e.g. break out 23:45 with 30 minutes gives a
                // break in at 00:15 the next day.
                long breakInTime = getBreakIn(dateTime, breakTimeMinutes);

                bodyUpdateTimeCard.setBreakIndex(0);
                // Position 0 is passed on; the follow-up break_in is later sent as a new entry,
                // not an edit.
                callUpdateTimeCardPresenter(bodyUpdateTimeCard, isEdit, breakInTime, 0);

            } else {
                // -1 means no existing break record; only the break cases use this as a position
                // in timeRecordList.
                int breakRecordPosition = -1;
                switch (type) {
                    case 0:
                        Log.d(TAG, "CLOCK IN!!!!!!!!!: ");

                        // An existing time out is re-sent as an edit relative to the new clock in:
                        // it keeps its hour and minute but takes the clock-in date, plus one day
                        // when the difference is negative, so an overnight shift stays ordered.
                        if (timeCard.getTimeOut() != null) {
                            Long clockOutTime = timeCard.getTimeOut().getTime();
                            String clockInTimeInHrsMinutes = Commons.millisToTime24Hrs(dateTime);
                            String clockOutTimeInHrsMinutes = Commons.millisToTime24Hrs(clockOutTime.longValue());
                            long timeDifferenceInMillis = Commons.getTimeInOutDiff(Commons.timeToMillis(clockInTimeInHrsMinutes), Commons.timeToMillis(clockOutTimeInHrsMinutes), null);
                            Calendar calendar = Calendar.getInstance();

                            calendar.setTimeInMillis(dateTime);
                            Log.d(TAG, "time diff: " + timeDifferenceInMillis);
                            if (timeDifferenceInMillis < 0) {
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                            }
                            calendar.set(Calendar.HOUR_OF_DAY, Commons.millisToHour(clockOutTime.longValue()));
                            calendar.set(Calendar.MINUTE, Commons.millisToMinute(clockOutTime.longValue()));
                            Log.d(TAG, "clock in date time: " + Commons.millisToFullDateTimeWithTimeZone(dateTime, currentTimeZone));
                            Log.d(TAG, "clock out date time: " + Commons.millisToFullDateTimeWithTimeZone(calendar.getTimeInMillis(), currentTimeZone));
                            BodyUpdateTimeCard bodyTimeOut = new BodyUpdateTimeCard(timeCard.getId(), "time_out", 0, calendar.getTimeInMillis(), timeCardCoordinate);
                            // Stored before the time_in entry itself, as an edit with no break
                            // follow-up, so the last record in timeRecordList is replaced.
                            callUpdateTimeCardPresenter(bodyTimeOut, true, -1, -1);
                        }

                        breakRecordPosition = -1;
                        break;
                    case 1:
                        // When editing, the position ends at the last record holding a break out,
                        // which in the list order is the single break-out record.
                        if (isEdit) {
                            for (int i = 0; i < timeRecordList.size(); i++) {
                                TimeRecord timeRecord = timeRecordList.get(i);
                                if (timeRecord.getBreakTime() != null && timeRecord.getBreakTime().getBreakOut() != null) {
                                    breakRecordPosition = i;
                                }
                            }
                        }

                        // Only one break per card is handled: initTimeRecord reads only
                        // breaks.get(0) and every break entry uses index 0.
                        bodyUpdateTimeCard.setBreakIndex(0);

                        if (timeRecordList.size() > 0) {
                            if (timeRecordList.get(0).getTimeIn() != null) {
                                long lastTimeInMillis = timeRecordList.get(0).getTimeIn().getTime();
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(dateTime);
                                calendar.set(Calendar.HOUR_OF_DAY, Commons.millisToHour(dateTime));
                                calendar.set(Calendar.MINUTE, Commons.millisToMinute(dateTime));
                                long breakOutTime = calendar.getTime().getTime();
                                dateTime = breakOutTime;

                                // When the difference from the time in to the break out is
                                // negative, the break out moves one day later with the same clock
                                // time.
                                long timeDifference = Commons.getTimeInOutDiff(lastTimeInMillis, breakOutTime, null);

                                Log.d(TAG, "breakInTime: " + Commons.millisToFullDateTimeWithTimeZone(breakOutTime, currentTimeZone) + "\nlastTime: " + Commons.millisToFullDateTimeWithTimeZone(lastTimeInMillis, currentTimeZone) + "\ntimeDifference: " + timeDifference);
                                if (timeDifference < 0) {
                                    calendar = Calendar.getInstance();
                                    Log.d(TAG, "Added Break Out Time Then Adding 1 Day!");
                                    calendar.setTimeInMillis(breakOutTime);
                                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                                    calendar.set(Calendar.HOUR_OF_DAY, Commons.millisToHour(breakOutTime));
                                    calendar.set(Calendar.MINUTE, Commons.millisToMinute(breakOutTime));
                                    dateTime = calendar.getTime().getTime();
                                }

                            }
                        }

                        // An existing break in is re-sent relative to the new break out and stored
                        // as an edit before the break_out entry itself. Here breakOutTimeMillis
                        // comes from dateTime (the break out) and breakInTimeMillis from the
                        // stored break in.
                        if (timeCard.getBreaks() != null && timeCard.getBreaks().size() > 0) {
                            BreakIn timeCardBreakIn = timeCard.getBreaks().get(0).getBreakIn();
                            if (timeCardBreakIn != null) {
                                String breakOutTime24HrsFormat = Commons.millisToTime24Hrs(dateTime);
                                String breakInTime24HrsFormat = Commons.millisToTime24Hrs(timeCardBreakIn.getTime());

                                long breakOutTimeMillis = Commons.timeToMillis(breakOutTime24HrsFormat);
                                long breakInTimeMillis = Commons.timeToMillis(breakInTime24HrsFormat);

                                long timeDiff = Commons.getTimeInOutDiff(breakOutTimeMillis, breakInTimeMillis, null);

                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(dateTime);
                                Log.d(TAG, "break time diff: " + timeDiff);
                                if (timeDiff < 0) {
                                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                                }
                                calendar.set(Calendar.HOUR_OF_DAY, Commons.millisToHour(timeCardBreakIn.getTime()));
                                calendar.set(Calendar.MINUTE, Commons.millisToMinute(timeCardBreakIn.getTime()));
                                long breakInCalendarMills = calendar.getTime().getTime();

                                BodyUpdateTimeCard breakInUpdate = new BodyUpdateTimeCard(timeCard.getId(), "break_in", 0, breakInCalendarMills, timeCardCoordinate);
                                // With records [time in, break out, break in, time out] the size
                                // is 4 and the position 4 - 2 = 2 is the break in; without a time
                                // out it is size - 1, the last record.
                                callUpdateTimeCardPresenter(breakInUpdate, true, -1, timeRecordList.size() - (timeCard.getTimeOut() != null ? 2 : 1));
                            }

                        }


                        Log.d(TAG, "Break Out Time: " + Commons.millisToFullDateTimeWithTimeZone(dateTime, currentTimeZone));
                        //dateTime is actually break out time
                        bodyUpdateTimeCard.setTime(dateTime);
                        break;
                    case 2:
                        // The scan records the break-out time, the time-out time and the index of
                        // the last record holding a break in; a record with a break skips the
                        // time-out test.
                        long previousTime = 0;
                        int lastBreakInIndex = -1;
                        long endTime = 0;

                        if (timeRecordList.size() > 0) {
                            bodyUpdateTimeCard.setBreakIndex(0);
                            for (int i = 0; i < timeRecordList.size(); i++) {
                                TimeRecord timeRecord = timeRecordList.get(i);
                                if (timeRecord.getBreakTime() != null && timeRecord.getBreakTime().getBreakOut() != null) {
                                    previousTime = timeRecord.getBreakTime().getBreakOut().getTime();
                                } else if (timeRecord.getTimeOut() != null) {
                                    endTime = timeRecord.getTimeOut().getTime();
                                }

                                if (timeRecord.getBreakTime() != null && timeRecord.getBreakTime().getBreakIn() != null) {
                                    lastBreakInIndex = i;
                                }
                            }
                        }

                        Calendar changeMinutesCalendar = Calendar.getInstance();
                        changeMinutesCalendar.setTimeInMillis(dateTime);
                        changeMinutesCalendar.set(Calendar.HOUR_OF_DAY, Commons.millisToHour(dateTime));
                        changeMinutesCalendar.set(Calendar.MINUTE, Commons.millisToMinute(dateTime));
                        dateTime = changeMinutesCalendar.getTime().getTime();

                        Log.d(TAG, "dateTimeMillis: " + Commons.millisToFullDateTimeWithTimeZone(dateTime, currentTimeZone) + "\ntimeAhead: " + Commons.millisToFullDateTimeWithTimeZone(endTime, currentTimeZone) + "\nlastTime: " + Commons.millisToFullDateTimeWithTimeZone(previousTime, currentTimeZone));

                        Date breakOutTimeInTimeZone = new Date(previousTime);

                        // A break in not after the break out is rebuilt from the card date plus
                        // one day at the chosen clock time, and pushed another day if still before
                        // the break out, e.g. card date the 5th, break out 23:00 on the 5th and
                        // chosen 00:30 give 00:30 on the 6th.
                        if (dateTime <= previousTime) {


                            Log.d(TAG, "SELECTED TIME = " +
                                    Commons.millisToFullDateTimeWithTimeZone(dateTime, currentTimeZone) + "\n" +
                                    "END TIME = " +
                                    Commons.millisToFullDateTimeWithTimeZone(previousTime, currentTimeZone) + "\n");

                            Calendar checkBreakDiffCalendar = Calendar.getInstance();
                            checkBreakDiffCalendar.setTimeInMillis(timeCard.getDate());
                            Log.d(TAG, "ADDING 1 day to end break!");
                            checkBreakDiffCalendar.add(Calendar.DAY_OF_MONTH, 1);
                            checkBreakDiffCalendar.set(Calendar.HOUR_OF_DAY, Commons.millisToHour(dateTime));
                            checkBreakDiffCalendar.set(Calendar.MINUTE, Commons.millisToMinute(dateTime));

                            long check = checkBreakDiffCalendar.getTime().getTime();

                            long breakDiff = check - breakOutTimeInTimeZone.getTime();

                            Log.d(TAG, "BREAK TIME DIFF: " + breakDiff);

                            if (breakDiff < 0) {
                                checkBreakDiffCalendar.add(Calendar.DAY_OF_MONTH, 1);
                                check = checkBreakDiffCalendar.getTime().getTime();
                                breakDiff = check - breakOutTimeInTimeZone.getTime();
                                Log.d(TAG, "new diff: " + breakDiff);
                            }
                            dateTime = check;


                        } else if (endTime != 0) {

                            // A break in at or after the time out is pulled back to one minute
                            // before it; the lenient Calendar borrows from the hour when the
                            // minute becomes -1, e.g. 17:00 gives 16:59.
                            if (dateTime >= endTime) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(endTime);
                                Log.d(TAG, "Matching to TimeAhead but deducting 1 minute");
                                calendar.set(Calendar.MINUTE, Commons.millisToMinute(endTime) - 1);
                                dateTime = calendar.getTime().getTime();
                            }
                        }


                        Log.d(TAG, "dateTime: " + Commons.millisToFullDateTimeWithTimeZone(dateTime, currentTimeZone));
                        bodyUpdateTimeCard.setTime(dateTime);
                        // The last record holding a break in, or -1 when there is none; the update
                        // step uses it to find the record to replace.
                        breakRecordPosition = lastBreakInIndex;
                        break;
                    case 3:
                        breakRecordPosition = -1;
                        // The clock out keeps its hour and minute but is placed on the clock-in
                        // date, plus one day when the difference is negative; with no time in,
                        // dateTime is sent unchanged.
                        if (timeCard.getTimeIn() != null) {
                            long clockInTime = timeCard.getTimeIn().getTime().longValue();
                            long clockOutTime = Commons.millisToTimeOnly(dateTime);

                            String clockInTimeInHrsMinutes = Commons.millisToTime24Hrs(clockInTime);
                            String clockOutTimeInHrsMinutes = Commons.millisToTime24Hrs(dateTime);
                            long timeDifferenceInMillis = Commons.getTimeInOutDiff(Commons.timeToMillis(clockInTimeInHrsMinutes), Commons.timeToMillis(clockOutTimeInHrsMinutes), null);
                            Calendar calendar = Calendar.getInstance();

                            calendar.setTimeInMillis(clockInTime);
                            Log.d(TAG, "clockInOutTimeDifference: " + timeDifferenceInMillis);
                            if (timeDifferenceInMillis < 0) {
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                            }
                            calendar.set(Calendar.HOUR_OF_DAY, Commons.millisToHour(clockOutTime));
                            calendar.set(Calendar.MINUTE, Commons.millisToMinute(clockOutTime));

                            bodyUpdateTimeCard.setTime(calendar.getTime().getTime());
                        } else {
                            bodyUpdateTimeCard.setTime(dateTime);
                        }
                        break;
                    default:
                        breakRecordPosition = -1;
                        break;
                }
                // One store call covers every type on this path; any companion edit above was sent
                // before it.
                callUpdateTimeCardPresenter(bodyUpdateTimeCard, isEdit, -1, breakRecordPosition);
            }
    }

    /**
     * Builds a TimeSheetEntry from the timesheet id, card id, body type, break index, card date,
     * body time and coordinates, stores it through the activity's view model as an update or an
     * insert, then mirrors the change in memory.
     */
    private void callUpdateTimeCardPresenter(BodyUpdateTimeCard body,
                                             boolean isEdit,
                                             long breakInTime,
                                             int breakIndexPosition) {
        // Left at 0 for managers and for bodies with no coordinate.
        double longitude = 0;
        double latitude = 0;
        if (!isManager) {
            if (body.getEmployeeTimeCoordinate() != null) {
                latitude = body.getEmployeeTimeCoordinate().getLatitude();
                longitude = body.getEmployeeTimeCoordinate().getLongitude();
            }
        }
        TimeSheetEntry entry = new TimeSheetEntry(timeSheetData.getId(), timeCard.getId(), body.getType(), body.getBreakIndex(), timeCard.getDate(), body.getTime(), latitude, longitude, 0);
        // Time in and time out always use break index 0; break entries keep the body's index.
        switch (entry.getType()) {
            case "time_in":
                entry.setBreakIndex(0);
                break;
            case "time_out":
                entry.setBreakIndex(0);
                break;
            case "break_in":
                break;
            case "break_out":
                break;
        }

        String date = Commons.millisToMMMdd(entry.getDate(), timeSheetData.getLocation().getTimeZone());
        Log.d(TAG, "TimeSheet entries body: " +
                "\ntime_card_id = " + entry.getTimeCardId() +
                "\ntype = " + entry.getType() +
                "\nbreak_index = " + entry.getBreakIndex() +
                "\ntime = " + Commons.millisToFullDateTimeWithTimeZone(entry.getTime(), timeSheetData.getLocation().getTimeZone()) +
                "\ndate = " + date +
                "\nlong = " + entry.getLongitude() +
                "\nlat = " + entry.getLatitude());
        // Action codes seen here: new entries carry 0, edits are set to 1, and deleteTime builds
        // its entries with 2.
        if (isEdit) {
            entry.setAction(1);
            TimeSheetActivity.getInstance().timeSheetViewModel.updateTimeSheetEntry(entry);
        } else {
            TimeSheetActivity.getInstance().timeSheetViewModel.insertTimeSheetEntry(entry);
        }

        // Runs right after the view-model call returns, so the in-memory state is updated without
        // waiting on any result.
        updateUiOnInsertOrUpdate(body, isEdit, breakInTime, breakIndexPosition);
    }
    /**
     * Mirrors the stored entry into timeRecordList, timeCard and the activity's currentTsData card
     * at timeCardPosition, and calls onSuccessUpdatingTime for each of the four known types. For a
     * break_out that carries a break-in time it then stores that break_in as well.
     */
    private void updateUiOnInsertOrUpdate(BodyUpdateTimeCard body, boolean isEdit, long breakInTime, int position) {
        switch (body.getType()) {
            case "time_in":
                TimeIn timeIn = new TimeIn();
                timeIn.setTime(body.getTime());
                TimeRecord tr = new TimeRecord();
                tr.setTimeIn(timeIn);

                // An edited time in replaces record 0, keeping its submitted stamp and, when the
                // body has no coordinate, its old coordinate; otherwise the new record is
                // appended.
                if (isEdit && timeRecordList.size() > 0 && timeRecordList.get(0).getTimeIn() != null) {
                    long submittedDate = timeRecordList.get(0).getTimeIn().getSubmitted();
                    tr.getTimeIn().setSubmitted(submittedDate);

                    if (body.getEmployeeTimeCoordinate() != null){
                        tr.getTimeIn().setCoordinate(body.getEmployeeTimeCoordinate());
                    }else{
                        tr.getTimeIn().setCoordinate(timeRecordList.get(0).getTimeIn().getCoordinate());
                    }

                    Log.d(TAG, "TimeIn TimeRecord Time: "+ Commons.millisToFullDateTimeWithTimeZone(tr.getTimeIn().getTime(), timeSheetData.getLocation().getTimeZone()));
                    timeRecordList.set(0, tr);
                } else {
                    timeRecordList.add(tr);
                }
                timeCard.setTimeIn(timeIn);

                Log.d(TAG, "TimeCard Id:"+timeCard.getId() + "\n TimeSheetId: "+ timeCard.getTimesheetId() );

                listener.onSuccessUpdatingTime();
                TimeSheetActivity.getInstance().currentTsData.getTimecards().get(timeCardPosition).setTimeIn(timeIn);


                break;
            case "time_out":
                TimeOut timeOut = new TimeOut();
                timeOut.setTime(body.getTime());
                TimeRecord timeOutTimeRecord = new TimeRecord();
                timeOutTimeRecord.setTimeOut(timeOut);
                if (isEdit) {
                    // An edit takes the submitted stamp and old coordinate from the last record,
                    // which must be the time out.
                    long submittedDate = timeRecordList.get(timeRecordList.size() - 1).getTimeOut().getSubmitted();
                    timeOutTimeRecord.getTimeOut().setSubmitted(submittedDate);

                    if (body.getEmployeeTimeCoordinate() != null){
                        timeOutTimeRecord.getTimeOut().setCoordinate(body.getEmployeeTimeCoordinate());
                    }else{
                        timeOutTimeRecord.getTimeOut().setCoordinate(timeRecordList.get(timeRecordList.size() - 1).getTimeOut().getCoordinate());
                    }

                    Log.d(TAG, "TIME OUT VALUE: " + Commons.millisToFullDateTimeWithTimeZone(timeOutTimeRecord.getTimeOut().getTime(), timeSheetData.getLocation().getTimeZone()));
                    timeRecordList.set(timeRecordList.size() - 1, timeOutTimeRecord);
                } else {
                    timeRecordList.add(timeOutTimeRecord);
                }

                timeCard.setTimeOut(timeOut);
                listener.onSuccessUpdatingTime();
                TimeSheetActivity.getInstance().currentTsData.getTimecards().get(timeCardPosition).setTimeOut(timeOut);


                break;
            case "break_in":
                BreakIn breakIn = new BreakIn();
                breakIn.setTime(body.getTime());
                Break breakInBreak = new Break();
                breakInBreak.setBreakIn(breakIn);
                // The new break pairs this break in with the break out already on the card's first
                // break, so getBreaks must hold at least one element here.
                breakInBreak.setBreakOut(timeCard.getBreaks().get(0).getBreakOut());
                TimeRecord breakInTimeRecord = new TimeRecord();
                breakInTimeRecord.setBreakTime(breakInBreak);
                List<Break> breakList = new ArrayList<>();

                // When the record at position already holds a break in, it is replaced in place;
                // otherwise a one-break list replaces the card's breaks on both copies.
                if (isEdit && timeRecordList.get(position).getBreakTime() != null && timeRecordList.get(position).getBreakTime().getBreakIn() != null) {
                    long submittedDate = timeRecordList.get(position).getBreakTime().getBreakIn().getSubmitted();
                    breakIn.setSubmitted(submittedDate);
                    if (body.getEmployeeTimeCoordinate() != null){
                        breakIn.setCoordinate(body.getEmployeeTimeCoordinate());
                    }else{
                        breakIn.setCoordinate(timeRecordList.get(position).getBreakTime().getBreakIn().getCoordinate());
                    }
                    timeRecordList.get(position).getBreakTime().setBreakIn(breakIn);
                    TimeSheetActivity.getInstance().currentTsData.getTimecards().get(timeCardPosition).getBreaks().get(0).setBreakIn(breakIn);
                } else {
                    timeRecordList.add(breakInTimeRecord);
                    breakList.add(breakInBreak);
                    timeCard.setBreaks(breakList);
                    TimeSheetActivity.getInstance().currentTsData.getTimecards().get(timeCardPosition).setBreaks(breakList);
                }
                listener.onSuccessUpdatingTime();
                break;
            case "break_out":
                BreakOut breakOut = new BreakOut();
                breakOut.setTime(body.getTime());
                Break breakOutBreak = new Break();
                breakOutBreak.setBreakOut(breakOut);
                TimeRecord breakOutTimeRecord = new TimeRecord();
                breakOutTimeRecord.setBreakTime(breakOutBreak);
                List<Break> breakOutBreakList = new ArrayList<>();

                // Same rule for break outs: replace in place when the record at position has one,
                // otherwise start a fresh one-break list.
                if (isEdit && timeRecordList.get(position).getBreakTime() != null && timeRecordList.get(position).getBreakTime().getBreakOut() != null) {
                    long submittedDate = timeRecordList.get(position).getBreakTime().getBreakOut().getSubmitted();
                    breakOut.setSubmitted(submittedDate);

                    if ( body.getEmployeeTimeCoordinate() != null){
                        breakOut.setCoordinate(body.getEmployeeTimeCoordinate());
                    }else{
                        breakOut.setCoordinate(timeRecordList.get(position).getBreakTime().getBreakOut().getCoordinate());
                    }

                    timeRecordList.get(position).getBreakTime().setBreakOut(breakOut);
                    listener.onSuccessUpdatingTime();
                    TimeSheetActivity.getInstance().currentTsData.getTimecards().get(timeCardPosition).getBreaks().get(0).setBreakOut(breakOut);
                } else {
                    timeRecordList.add(breakOutTimeRecord);
                    breakOutBreakList.add(breakOutBreak);
                    timeCard.setBreaks(breakOutBreakList);
                    TimeSheetActivity.getInstance().currentTsData.getTimecards().get(timeCardPosition).setBreaks(breakOutBreakList);
                    listener.onSuccessUpdatingTime();
                }
                // The same body is reused with its type and time replaced and sent as a new entry,
                // which runs the break_in case above and pairs it with the break out just set.
                if (breakInTime != -1) {
                    body.setType("break_in");
                    body.setTime(breakInTime);
                    callUpdateTimeCardPresenter(body, false, -1,position);
                }

                break;
        }
    }

    /**
     * Adds the break length to the break-out time; Calendar.add carries across hours and days, and
     * the caller never passes -1 here.
     */
    private long getBreakIn(long dateTime, int breakTimeMinutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);
        calendar.add(Calendar.MINUTE, breakTimeMinutes);
        return calendar.getTime().getTime();
    }


    /**
     * Builds the ordered record list from the card, copying each submitted stamp onto its record.
     * A full break becomes two records, one Break holding only the break out and one holding only
     * the break in, so positions in the list line up with the 0 to 3 entry order.
     */
    private List<TimeRecord> initTimeRecord() {
        List<TimeRecord> timeRecordList = new ArrayList<>();
        if (timeCard.getTimeIn() != null) {
            TimeRecord timeIn = new TimeRecord();
            timeIn.setSubmitted(timeCard.getTimeIn().getSubmitted());
            timeIn.setTimeIn(timeCard.getTimeIn());
            if (timeCard.getTimeIn().getCoordinate() != null) {
                timeIn.getTimeIn().setCoordinate(timeCard.getTimeIn().getCoordinate());
            } else {
                timeIn.getTimeIn().setCoordinate(null);
            }
            timeRecordList.add(timeIn);
        }
        if (timeCard.getBreaks() != null && timeCard.getBreaks().size() > 0) {
            Break breakTime = timeCard.getBreaks().get(0);
            if (breakTime.getBreakOut() != null) {
                Break breakOut = new Break();
                breakOut.setBreakOut(breakTime.getBreakOut());
                TimeRecord breakOutTimeRecord = new TimeRecord();
                breakOutTimeRecord.setSubmitted(breakTime.getBreakOut().getSubmitted());
                breakOutTimeRecord.setBreakTime(breakOut);

                if (breakTime.getBreakOut().getCoordinate() != null) {
                    breakOutTimeRecord.getBreakTime().getBreakOut().setCoordinate(breakTime.getBreakOut().getCoordinate());
                } else {
                    breakOutTimeRecord.getBreakTime().getBreakOut().setCoordinate(null);
                }

                timeRecordList.add(breakOutTimeRecord);
            }
            if (breakTime.getBreakIn() != null) {
                Break breakIn = new Break();
                breakIn.setBreakIn(breakTime.getBreakIn());
                TimeRecord breakInTimeRecord = new TimeRecord();
                breakInTimeRecord.setSubmitted(breakTime.getBreakIn().getSubmitted());
                breakInTimeRecord.setBreakTime(breakIn);
                if (breakTime.getBreakIn().getCoordinate() != null) {
                    breakInTimeRecord.getBreakTime().getBreakIn().setCoordinate(breakTime.getBreakIn().getCoordinate());
                } else {
                    breakInTimeRecord.getBreakTime().getBreakIn().setCoordinate(null);
                }

                timeRecordList.add(breakInTimeRecord);
            }
        }
        if (timeCard.getTimeOut() != null) {
            TimeRecord timeOutTimeRecord = new TimeRecord();
            timeOutTimeRecord.setTimeOut(timeCard.getTimeOut());
            timeOutTimeRecord.setSubmitted(timeCard.getTimeOut().getSubmitted());
            if (timeCard.getTimeOut().getCoordinate() != null) {
                timeOutTimeRecord.getTimeOut().setCoordinate(timeCard.getTimeOut().getCoordinate());
            } else {
                timeOutTimeRecord.getTimeOut().setCoordinate(null);
            }
            timeRecordList.add(timeOutTimeRecord);
        }
        return timeRecordList;
    }

    /**
     * Called once the card has been cleared and the delete entries sent, with the changed card and
     * its position.
     */
    public interface DeleteTimeListener {
        void onDeleteTime(TimeCard tc, int tcPostition);
    }

    /**
     * Clears the time chosen by adapter position (0 time in, 1 break out, 2 break in, 3 time out)
     * on the given card and sends a delete entry with action 2 and time 0. Position 1 also clears
     * the break in and deletes both break entries, break in first. Any other position clears
     * nothing and sends an entry with an empty type.
     */
    public void deleteTime(GetTimeSheetData currentData, TimeCard timeCard, int timeCardPosition, int timeAdapterPosition, DeleteTimeListener deleteListener) {

        String type = "";
        switch (timeAdapterPosition) {
            case 0:
                timeCard.setTimeIn(null);
                type = "time_in";
                break;
            case 1:
                // Positions 1 and 2 read breaks.get(0), so the card must have a break list with at
                // least one element.
                timeCard.getBreaks().get(0).setBreakIn(null);
                timeCard.getBreaks().get(0).setBreakOut(null);
                type = "break_out";
                break;
            case 2:

                timeCard.getBreaks().get(0).setBreakIn(null);
                type = "break_in";
                break;
            case 3:
                timeCard.setTimeOut(null);
                type = "time_out";
                break;
        }
        Log.d(TAG, "DELETE Time card id = " + timeCard.getId() + " // type = " + type + " // break index = " + 0);

        TimeSheetEntry timeSheetEntry = new TimeSheetEntry(currentData.getId(), timeCard.getId(), type, 0, timeCard.getDate(), 0, 0, 0, 2);

        if (timeAdapterPosition == 1) {
            TimeSheetEntry breakInEntry = new TimeSheetEntry(currentData.getId(), timeCard.getId(), "break_in", 0, timeCard.getDate(), 0, 0, 0, 2);
            TimeSheetActivity.getInstance().timeSheetViewModel.deleteTimeCardEntry(breakInEntry);
        }
        TimeSheetActivity.getInstance().timeSheetViewModel.deleteTimeCardEntry(timeSheetEntry);
        deleteListener.onDeleteTime(timeCard,timeCardPosition);
    }
}
