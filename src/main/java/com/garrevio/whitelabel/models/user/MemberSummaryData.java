/*
 * The member record in the member summary answer; @Keep holds its field names through shrinking
 * for that mapping.
 */
package com.garrevio.whitelabel.models.user;

import androidx.annotation.Keep;

@Keep
public final class MemberSummaryData {
    public String firstName;
    public String lastName;
    public String email;
    public boolean driver;
    public boolean requiresMobileVerification;
    public int loyaltyPoints;
    public double pointsValue;
    public int orderPoints;
    public double referFriendBalance;
}
