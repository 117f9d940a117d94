/*
 * A TitledActivity that shows only the shared toolbar, with the refer-a-friend title and a back
 * arrow.
 */
package com.lanletia;

public class ReferAFriendActivity extends TitledActivity {

    public ReferAFriendActivity() {
        super(R.string.refer_a_friend);
    }
}
