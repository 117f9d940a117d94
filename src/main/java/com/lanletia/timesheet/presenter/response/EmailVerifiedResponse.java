/*
 * Success flag with an EmailVerified object as its data.
 */
package com.lanletia.timesheet.presenter.response;

import com.lanletia.models.EmailVerified;

public class EmailVerifiedResponse extends DataResponse<EmailVerified> {
}
