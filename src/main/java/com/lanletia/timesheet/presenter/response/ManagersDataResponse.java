/*
 * Success flag with a list read from the top-level managers field, not from data.
 */
package com.lanletia.timesheet.presenter.response;

import com.lanletia.models.ManagerInfo;

import java.util.List;

public class ManagersDataResponse extends UpdateTimeCardResponse {

    private List<ManagerInfo> managers;

    public List<ManagerInfo> getManagers() {
        return managers;
    }
}
