package com.tallevel.sociales.viewmodels;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.tallevel.grdroid.log.Log;
import com.tallevel.sociales.objects.PaginaImpresa;

import java.util.List;

/**
 * Holds a list of PaginaImpresa together with a page index and an article index for a dialog, so
 * the values outlast configuration changes. All three come from the nested Factory, which is the
 * only caller of the private constructor, and none of them has a setter.
 */
public class ImpresaTocDialogViewModel extends ViewModel {

    private static final String TAG = "ImpresaTocDialogViewModel";
    private List<PaginaImpresa> paginasList;
    private int pageIndex;
    private int articleIndex;

    private ImpresaTocDialogViewModel(List<PaginaImpresa> paginasList, int pageIndex, int articleIndex) {
        // The list is kept by reference, not copied, so the dialog sees any later change made to
        // that list by whoever built the Factory.
        this.paginasList = paginasList;
        this.pageIndex = pageIndex;
        this.articleIndex = articleIndex;
    }

    public List<PaginaImpresa> getPaginasList() {
        return paginasList;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getArticleIndex() {
        return articleIndex;
    }

    @Override
    protected void onCleared() {
        Log.d(TAG, "onCleared");
        super.onCleared();
    }

    public static class Factory implements ViewModelProvider.Factory {

        private List<PaginaImpresa> paginasList;
        private int pageIndex;
        private int articleIndex;

        public Factory(List<PaginaImpresa> paginasList, int pageIndex, int articleIndex){
            this.paginasList = paginasList;
            this.pageIndex = pageIndex;
            this.articleIndex = articleIndex;
        }

        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Other classes get null; the cast matches because the exact class was compared first.
            if(modelClass == ImpresaTocDialogViewModel.class){
                return (T) new ImpresaTocDialogViewModel(paginasList, pageIndex, articleIndex);
            }
            return null;
        }

    }
}
