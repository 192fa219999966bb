// Stand-in for the ads SDK, which no registry here serves: it contacts no ad service.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	public static void initialize(Context context, String applicationId) {
	}
}
