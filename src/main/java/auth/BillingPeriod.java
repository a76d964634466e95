/*
 * Defines five named billing period constants; the shown code gives them no data or behavior.
 */
package auth;

public enum BillingPeriod {
    ANNUAL,
    MONTHLY,
    ONE_TIME,
    ANNUAL_MONTHLY,
    ONE_TIME_STRIKETHROUGH,
}
