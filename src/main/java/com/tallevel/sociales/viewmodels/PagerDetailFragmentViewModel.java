package com.tallevel.sociales.viewmodels;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.tallevel.grdroid.log.Log;
import com.tallevel.sociales.objects.ArticuloBase;

import java.util.List;

/**
 * Keeps a list of ArticuloBase, a current index, a section id and a fromGallery value for a pager
 * fragment across configuration changes. Only the nested Factory constructs it. The list, section
 * id and fromGallery are fixed there, while setIndex lets the fragment store the page it moved to,
 * so the value read after recreation is that page.
 */
public class PagerDetailFragmentViewModel extends ViewModel {

    private static final String TAG = "PagerDetailFragmentViewModel";
    private List<ArticuloBase> articulos;
    private int index;
    private String idSeccion;
    private int fromGallery;

    private PagerDetailFragmentViewModel(List<ArticuloBase> articulos, int index,
                                         String idSeccion, int  fromGallery) {
        // The article list is held by reference, so getArticulos returns the same list object the
        // Factory received.
        this.articulos = articulos;
        this.index = index;
        this.idSeccion = idSeccion;
        this.fromGallery = fromGallery;

    }

    public int getFromGallery() {
        return fromGallery;
    }

    /**
     * The index is not checked against the list size here, so a caller that uses it with get()
     * must keep it between 0 and articulos.size() - 1.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getIdSeccion() {
        return idSeccion;
    }

    public List<ArticuloBase> getArticulos() {
        return articulos;
    }

    @Override
    protected void onCleared() {
        Log.d(TAG, "onCleared");
        super.onCleared();
    }

    public static class Factory implements ViewModelProvider.Factory {

        private List<ArticuloBase> articulos;
        private int index;
        private String idSeccion;
        private int fromGallery;

        public Factory(List<ArticuloBase> articulos, int index, String idSeccion, int fromGallery) {
            this.articulos = articulos;
            this.index = index;
            this.idSeccion = idSeccion;
            this.fromGallery = fromGallery;
        }

        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Returns null for any class other than this exact one; the cast matches because of
            // that comparison.
            if(modelClass == PagerDetailFragmentViewModel.class){
                return (T) new PagerDetailFragmentViewModel(articulos, index, idSeccion, fromGallery);
            }
            return null;
        }

    }
}
