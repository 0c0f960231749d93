package com.tallevel.sociales.viewmodels;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.tallevel.grdroid.log.Log;
import com.tallevel.sociales.objects.SeccionImpresa;

/**
 * Keeps an index and a SeccionImpresa for a pager fragment across configuration changes, and the
 * private constructor means only the nested Factory builds it. The section is fixed at creation.
 * setIndex lets the fragment record the current page, so the value read back after recreation is
 * the last one stored.
 */
public class ImpresaDetallePagerFragmentViewModel extends ViewModel {

    private static final String TAG = "ImpresaDetallePagerFragmentViewModel";
    private int index;
    private SeccionImpresa seccion;

    private ImpresaDetallePagerFragmentViewModel(int index, SeccionImpresa seccion) {
        this.index = index;
        this.seccion = seccion;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public SeccionImpresa getSeccion() {
        return seccion;
    }

    @Override
    protected void onCleared() {
        Log.d(TAG, "onCleared");
        super.onCleared();
    }

    public static class Factory implements ViewModelProvider.Factory {

        private int index;
        private SeccionImpresa seccion;

        public Factory(int index, SeccionImpresa seccion){
            this.index = index;
            this.seccion = seccion;
        }

        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Returns null for any class other than this exact one; the cast matches because of
            // that comparison.
            if(modelClass == ImpresaDetallePagerFragmentViewModel.class){
                return (T) new ImpresaDetallePagerFragmentViewModel(index, seccion);
            }
            return null;
        }

    }
}
