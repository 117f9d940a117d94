/*
 * Success flag with a TimeSheetSubmissionData object as its data.
 */
package com.lanletia.timesheet.presenter.response;

import com.lanletia.models.TimeSheetSubmissionData;

public class TimeSheetSubmissionResponse extends DataResponse<TimeSheetSubmissionData> {
}
