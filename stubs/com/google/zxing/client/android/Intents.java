// Stand-in for zxing-android-embedded's Intents: no served version has Scan.SAVE_HISTORY, which the app passes
// to the scanner. It replaces the library's copy (whose own code only holds inlined constants); the other
// values are the library's.
package com.google.zxing.client.android;

public final class Intents {

    private Intents() {
    }

    public static final class Scan {
        public static final String ACTION = "com.google.zxing.client.android.SCAN";
        public static final String MODE = "SCAN_MODE";
        public static final String QR_CODE_MODE = "QR_CODE_MODE";
        public static final String RESULT = "SCAN_RESULT";
        public static final String SAVE_HISTORY = "SAVE_HISTORY";

        private Scan() {
        }
    }
}
