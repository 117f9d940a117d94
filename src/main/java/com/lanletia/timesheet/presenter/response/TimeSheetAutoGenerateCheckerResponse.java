/*
 * Success flag with data listing, for each location, whether it has a time sheet.
 */
package com.lanletia.timesheet.presenter.response;

import java.util.List;

public class TimeSheetAutoGenerateCheckerResponse extends DataResponse<List<TimeSheetAutoGenerateChecker>> {
}
