// Stand-in for the HiFlying SmartLink SDK (Wi-Fi provisioning of a device; not served): what a linker reports.
package com.hiflying.smartlink;

public interface OnSmartLinkListener {

    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
