package com.huawei.hiar4unity;

/**
 * Stub providing resources from the library AAR.
 */
public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f040000;
    }
}
