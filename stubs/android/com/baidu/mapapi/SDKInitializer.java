// Stand-in for com.baidu.mapapi.SDKInitializer (Baidu map SDK, native-only AARs): the stand-in map
// needs no set-up, so initialising does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
