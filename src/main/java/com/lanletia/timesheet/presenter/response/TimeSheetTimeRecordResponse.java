/*
 * Success flag with a single TimeSheet object as its data.
 */
package com.lanletia.timesheet.presenter.response;

import com.lanletia.models.TimeSheet;

public class TimeSheetTimeRecordResponse extends DataResponse<TimeSheet> {
}
