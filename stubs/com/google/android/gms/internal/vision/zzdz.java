// Stand-in for the protobuf-lite runtime of Google's unserved vision library: the message interface that
// the app's own com.google.android.gms.vision.zzf messages implement. Only what those files use.
package com.google.android.gms.internal.vision;

public interface zzdz {
}
