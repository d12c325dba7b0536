/* Stand-in for Google Mobile Ads' InitializationStatus: initialization with no ad adapters. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
