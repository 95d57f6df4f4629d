// Stand-in for the protobuf-lite runtime of Google's unserved vision library: the parser of a message type.
package com.google.android.gms.internal.vision;

public interface zzei<T> {
}
