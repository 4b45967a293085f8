package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.Device;
import com.google.gson.b.a_2;

/**
 * Empty subclass whose type argument, Device, is read once into DeviceRequest.TYPE.
 */
final class DeviceRequest$1 extends a_2<Device> {
	
}
