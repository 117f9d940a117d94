/*
 * Success flag with a CreateTimeSheetData object as its data.
 */
package com.lanletia.timesheet.presenter.response;

import com.lanletia.models.CreateTimeSheetData;

public class CreateTimeSheetResponse extends DataResponse<CreateTimeSheetData> {
}
