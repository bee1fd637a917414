// Stands in for Connect SDK's ServiceSubscription (not served): listeners of one kind of device event.
package com.connectsdk.service.command;

import java.util.List;

public interface ServiceSubscription<T> {
    void unsubscribe();

    T addListener(T listener);

    List<T> getListeners();
}
