package com.tallevel.sociales.viewmodels;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.tallevel.grdroid.log.Log;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.objects.ArticuloGaleria;

/**
 * Holds the display state of a gallery pager screen across configuration changes: two article
 * objects, image rotation, an info state, full-screen and the isPrime flag. The nested Factory
 * copies its five constructor arguments into a new instance the first time ViewModelProvider needs
 * one. After that, values change only through the setters.
 */
public class GalleryPagerFragmentViewModel extends ViewModel {

    private static final String TAG = "GalleryPagerFragmentViewModel";
    /**
     * There is no setter for rotateImage, so it keeps the value given at construction for the life
     * of this instance.
     */
    private boolean rotateImage;
    private int infostate;
    /**
     * Not a constructor argument, so it starts false until setFullscreen is called.
     */
    private boolean fullscreen;
    private ArticuloGaleria galeria;
    private boolean isPrime;
    private ArticuloBase articuloBase;
    private ArticuloGaleria articuloGaleria;

    /**
     * The constructor is public, so this can be built directly as well as through the Factory.
     */
    public GalleryPagerFragmentViewModel(ArticuloBase articuloBase, ArticuloGaleria articuloGaleria,
                                         boolean rotateImage, int infostate, boolean isPrime){
        this.rotateImage = rotateImage;
        this.infostate = infostate;
        this.isPrime = isPrime;
        this.articuloBase = articuloBase;
        this.articuloGaleria = articuloGaleria;
    }



    public boolean isRotateImage() {
        return rotateImage;
    }

    public int getInfostate() {
        return infostate;
    }

    public void setInfostate(int infostate) {
        this.infostate = infostate;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public boolean isFullscreen(){
        return fullscreen;
    }

    public boolean isPrime() {
        return isPrime;
    }

    public void setPrime(boolean prime) {
        isPrime = prime;
    }

    public ArticuloBase getArticuloBase() {
        return articuloBase;
    }

    public void setArticuloBase(ArticuloBase articuloBase) {
        this.articuloBase = articuloBase;
    }

    public ArticuloGaleria getArticuloGaleria() {
        return articuloGaleria;
    }

    public void setArticuloGaleria(ArticuloGaleria articuloGaleria) {
        this.articuloGaleria = articuloGaleria;
    }

    @Override
    protected void onCleared() {
        Log.d(TAG, "onCleared");
        super.onCleared();
    }

    public static class Factory implements ViewModelProvider.Factory {



        private ArticuloBase articuloBase;
        private ArticuloGaleria articuloGaleria;
        private boolean rotateImage;
        private int infoState;
        private boolean isPrime;



        public Factory(ArticuloBase articuloBase, ArticuloGaleria articuloGaleria, boolean rotateImage, int infoState, boolean isPrime) {
            this.articuloBase = articuloBase;
            this.rotateImage = rotateImage;
            this.infoState = infoState;
            this.isPrime = isPrime;
            this.articuloGaleria = articuloGaleria;
        }

        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Only the exact class gets an instance and any other class gets null. The arguments
            // go in the order articuloBase, articuloGaleria, rotateImage, infoState, isPrime to
            // match the constructor.
            if(modelClass == GalleryPagerFragmentViewModel.class){
                return (T) new GalleryPagerFragmentViewModel(this.articuloBase, this.articuloGaleria, this.rotateImage,
                        this.infoState, this.isPrime);
            }
            return null;
        }

    }

}
