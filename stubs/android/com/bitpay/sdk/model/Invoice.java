// Stand-in for the BitPay SDK's Invoice model (not served): the app names it only as the type of
// an unused field (Upgrade_Account), so it is empty.
package com.bitpay.sdk.model;

public class Invoice {
}
