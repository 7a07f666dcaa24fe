package org.sollerel.BelraRo.config;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class ConfigViewModel extends ViewModel {
    /**
     * Created on the first getState() call; every later call returns the same LiveData, so
     * observers stay attached to one instance.
     */
    public final kotlin.Lazy<MutableLiveData<ImportConfigState>> lazyState = kotlin.LazyKt.lazy(MutableLiveData::new);

    public final MutableLiveData<ImportConfigState> getState() {
        return lazyState.getValue();
    }

    /** Applies the parsed configuration [cfg] in [mode]; the outcome goes to {@link #getState()}. */
    public final void importConfig(ExportConfig cfg, ImportMode mode) {
        ConfigExporter.runImport(cfg, mode, getState());
    }
}
