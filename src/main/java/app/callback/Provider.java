/*
 * Declares a generic supplier interface whose single method returns a value of type T.
 */
package app.callback;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface Provider<T> {
    @KeepForSdk
    T get();
}
