// Stand-in for the video SDK's licence check (com.aliyun.common.license). A licence server: no licence
// can be had here, so the check always refuses: no function is licensed and the licence is never
// complete (the SDK then reports ERROR_LICENSE_FAILED, -1001).
package com.aliyun.common.license;

import android.content.Context;

public class LicenseImpl {
    private static LicenseImpl instance;

    public static synchronized LicenseImpl getInstance(Context context) {
        if (instance == null) {
            instance = new LicenseImpl();
        }
        return instance;
    }

    /** Asks for the app's licence: refused, so nothing changes. */
    public void checkLicense(Context context) {
    }

    /** Whether the licence covers a function (2 pasters, 4 transcoding): never. */
    public boolean checkLicenseFunction(int function) {
        return false;
    }

    public boolean isLicenseCompletion() {
        return false;
    }
}
