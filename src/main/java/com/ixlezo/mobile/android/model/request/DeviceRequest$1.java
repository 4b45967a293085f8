/*
 * Gson TypeToken that carries the Device type for deserialization.
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.Device;
import com.google.gson.reflect.TypeToken;

final class DeviceRequest$1 extends TypeToken<Device> {
	
}
