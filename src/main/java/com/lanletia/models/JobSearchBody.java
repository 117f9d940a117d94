/*
 * Request body for the job search, filled through setters and written by Gson under the snake_case
 * names.
 */
package com.lanletia.models;

import com.google.gson.annotations.SerializedName;

/** Body of the job search; page is 1-based. */
public class JobSearchBody {
    @SerializedName("company_id")
    private String companyId;
    private String keywords;
    /**
     * The ints are always sent, as 0 when their setter was never called; unset String fields are
     * left out, because Gson skips nulls by default.
     */
    private int page;
    @SerializedName("per_page")
    private int perPage;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("location_state")
    private String locationState;

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLocationState(String locationState) {
        this.locationState = locationState;
    }
}
