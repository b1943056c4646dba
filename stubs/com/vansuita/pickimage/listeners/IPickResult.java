// Stand-in for the PickImage result callback, written for this project: implemented by the activity that opens the picker.
package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

public interface IPickResult {
    void onPickResult(PickResult r);
}
