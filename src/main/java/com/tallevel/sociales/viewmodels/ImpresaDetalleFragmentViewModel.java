package com.tallevel.sociales.viewmodels;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.tallevel.grdroid.log.Log;
import com.tallevel.sociales.objects.ImpresaArticulo;

/**
 * Holds a position and an ImpresaArticulo for a detail fragment so they survive configuration
 * changes. Both are set once by the nested Factory and have only getters. The private constructor
 * leaves the Factory as the only way to build an instance.
 */
public class ImpresaDetalleFragmentViewModel extends ViewModel {

    private static final String TAG = "ImpresaDetalleFragmentViewModel";
    private int position;
    private ImpresaArticulo articulo;

    private ImpresaDetalleFragmentViewModel(int position, ImpresaArticulo articulo) {
        this.position = position;
        this.articulo = articulo;
    }

    public int getPosition() {
        return position;
    }

    public ImpresaArticulo getArticulo() {
        return articulo;
    }

    @Override
    protected void onCleared() {
        Log.d(TAG, "onCleared");
        super.onCleared();
    }

    public static class Factory implements ViewModelProvider.Factory {

        private int position;
        private ImpresaArticulo articulo;

        public Factory(int position, ImpresaArticulo articulo){
            this.position = position;
            this.articulo = articulo;
        }

        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Returns null for any class other than this exact one; the cast matches because of
            // that comparison.
            if(modelClass == ImpresaDetalleFragmentViewModel.class){
                return (T) new ImpresaDetalleFragmentViewModel(position, articulo);
            }
            return null;
        }

    }
}
