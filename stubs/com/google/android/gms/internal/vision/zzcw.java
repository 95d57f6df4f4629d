// Stand-in for the protobuf-lite runtime of Google's unserved vision library: the list of a repeated field.
package com.google.android.gms.internal.vision;

import java.util.List;

public interface zzcw<E> extends List<E> {
}
