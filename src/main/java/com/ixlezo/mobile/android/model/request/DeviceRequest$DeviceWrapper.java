package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.Device;
import com.google.gson.a.c;

/**
 * Reads the device from the response's "device" field.
 */
public class DeviceRequest$DeviceWrapper extends IxlezoGsonRequest$ResultSuccess<Device> {
    @c(a = "device")
    private Device mDevice;

    @Override
    public Device getData() {
        return mDevice;
    }
}
