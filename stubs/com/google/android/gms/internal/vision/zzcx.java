// Stand-in for the protobuf-lite runtime of Google's unserved vision library: the error of bytes that do not
// parse as the message.
package com.google.android.gms.internal.vision;

import java.io.IOException;

public class zzcx extends IOException {
    public zzcx(String message) {
        super(message);
    }
}
