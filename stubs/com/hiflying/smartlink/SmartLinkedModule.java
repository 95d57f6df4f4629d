// Stand-in for the HiFlying SmartLink SDK (Wi-Fi provisioning of a device; not served): a device that answered.
package com.hiflying.smartlink;

public class SmartLinkedModule {

    private final String mMac;
    private final String mIp;

    public SmartLinkedModule(String mac, String ip) {
        mMac = mac;
        mIp = ip;
    }

    public String getMac() {
        return mMac;
    }

    public String getIp() {
        return mIp;
    }
}
