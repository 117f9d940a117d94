/*
 * Success flag with a list of GetTimeSheetData as its data.
 */
package com.lanletia.timesheet.presenter.response;

import com.lanletia.models.GetTimeSheetData;

import java.util.List;

public class GetTimeSheetResponse extends DataResponse<List<GetTimeSheetData>> {
}
