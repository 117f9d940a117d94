/*
 * Success flag with data listing the users of each location.
 */
package com.lanletia.timesheet.presenter.response;

import com.lanletia.timesheet.presenter.TimeSheetUserData;

import java.util.List;

public class TimeSheetUserResponse extends DataResponse<List<TimeSheetUserData>> {
}
