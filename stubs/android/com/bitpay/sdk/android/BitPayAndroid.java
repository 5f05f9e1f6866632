// Stand-in for the BitPay Android SDK's BitPayAndroid client (not served): the app names it only
// as the type of an unused field (Upgrade_Account), so it is empty.
package com.bitpay.sdk.android;

public class BitPayAndroid {
}
