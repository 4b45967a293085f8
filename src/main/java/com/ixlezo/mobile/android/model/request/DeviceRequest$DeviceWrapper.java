/*
 * Gson-mapped success body that returns the Device found under the JSON "device" member as its
 * data.
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.Device;
import com.google.gson.annotations.SerializedName;

public class DeviceRequest$DeviceWrapper extends IxlezoGsonRequest$ResultSuccess<Device> {
    @SerializedName("device")
    private Device mDevice;

    @Override
    public Device getData() {
        return mDevice;
    }
}
