package org.sollerel.BelraRo.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.sollerel.BelraRo.rest.ProStatusMessage;

/** State of the Pro screen: the account answer of the pro sync and the Play purchase status. */
public final class ProViewModel extends ViewModel {
    /** Answer of UserAccount.syncPro (posted by DispatchRunnable kind 7). */
    public final MutableLiveData<ProStatusMessage> accountInfo = new MutableLiveData<>();
    /** The Play purchases (a list), or LocalPurchases when Play does not answer. */
    public final MutableLiveData<Object> proStatus = new MutableLiveData<>();
}
