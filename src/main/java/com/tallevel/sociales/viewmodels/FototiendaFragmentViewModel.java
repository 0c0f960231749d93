/*
 * Keeps a fragment's search and listing state in a ViewModel so it outlives configuration changes
 * that recreate the fragment. The class holds only fields with getters and setters: the advanced
 * search inputs, the paging counters and the two result lists, all left null, false or 0 until a
 * caller sets them. The private constructor means instances come only from the nested Factory.
 * ViewModelProvider calls that Factory only when its store has no instance yet; later lookups
 * return the existing instance without calling it.
 */
package com.tallevel.sociales.viewmodels;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.tallevel.grdroid.log.Log;
import com.tallevel.sociales.objects.Fototienda;
import com.tallevel.sociales.objects.LoMasReciente;

import java.util.List;

public class FototiendaFragmentViewModel extends ViewModel {

    private static final String TAG = "FototiendaFragmentViewModel";
    /**
     * Value handed in through the Factory; it is only stored and returned, and setName can replace
     * it later.
     */
    private String name;
    //Buscador Avanzado/////////////////////////////////////////////
    private String seccionIds;
    private String txtSecciones;
    private String idSeccionFT;
    private String txtFechaIni;
    private String txtFechafin;
    private String textoBusqueda;
    private String fechaBusquedaIni;
    private String fechaBusquedaFin;
    private boolean mostrarBusquedaAvanzada;

    //Listado de fototienda/////////////////////////////////////////
    private boolean canRequestPage;
    /**
     * The paging counters start at 0 and are not checked against each other here, so keeping
     * currentPage within totalPages, and canRequestPage in step with them, is up to the caller.
     */
    private int currentPage;
    private int totalPages;
    private int totalElements;


    /**
     * Both lists are stored by reference, so changes a caller makes to a list after passing it in
     * are seen through the getters.
     */
    private List<LoMasReciente> lstLoMasReciente;
    private List<Fototienda> lstFototienda;

    private FototiendaFragmentViewModel(String name){
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTextoBusqueda() {
        return textoBusqueda;
    }

    public void setTextoBusqueda(String textoBusqueda) {
        this.textoBusqueda = textoBusqueda;
    }

    public String getFechaBusquedaIni() {
        return fechaBusquedaIni;
    }

    public void setFechaBusquedaIni(String fechaBusquedaIni) {
        this.fechaBusquedaIni = fechaBusquedaIni;
    }

    public String getFechaBusquedaFin() {
        return fechaBusquedaFin;
    }

    public void setFechaBusquedaFin(String fechaBusquedaFin) {
        this.fechaBusquedaFin = fechaBusquedaFin;
    }

    public String getSeccionIds() {
        return seccionIds;
    }

    public void setSeccionIds(String seccionIds) {
        this.seccionIds = seccionIds;
    }

    public String getTxtSecciones() {
        return txtSecciones;
    }

    public void setTxtSecciones(String txtSecciones) {
        this.txtSecciones = txtSecciones;
    }

    public String getIdSeccionFT() {
        return idSeccionFT;
    }

    public void setIdSeccionFT(String idSeccionFT) {
        this.idSeccionFT = idSeccionFT;
    }

    public String getTxtFechaIni() {
        return txtFechaIni;
    }

    public void setTxtFechaIni(String txtFechaIni) {
        this.txtFechaIni = txtFechaIni;
    }

    public String getTxtFechafin() {
        return txtFechafin;
    }

    public void setTxtFechafin(String txtFechafin) {
        this.txtFechafin = txtFechafin;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getTotalElements() {
        return totalElements;
    }

    public void setTotalElements(int totalElements) {
        this.totalElements = totalElements;
    }

    public boolean isMostrarBusquedaAvanzada() {
        return mostrarBusquedaAvanzada;
    }

    public void setMostrarBusquedaAvanzada(boolean mostrarBusquedaAvanzada) {
        this.mostrarBusquedaAvanzada = mostrarBusquedaAvanzada;
    }

    /**
     * Starts false, so this reports false until setCanRequestPage(true) has been called.
     */
    public boolean canRequestPage() {
        return canRequestPage;
    }

    public void setCanRequestPage(boolean canRequestPage) {
        this.canRequestPage = canRequestPage;
    }

    public List<LoMasReciente> getLstLoMasReciente() {
        return lstLoMasReciente;
    }

    public void setLstLoMasReciente(List<LoMasReciente> lstLoMasReciente) {
        this.lstLoMasReciente = lstLoMasReciente;
    }

    public List<Fototienda> getLstFototienda() {
        return lstFototienda;
    }

    public void setLstFototienda(List<Fototienda> lstFototienda) {
        this.lstFototienda = lstFototienda;
    }

    /**
     * Runs when the owning store is cleared for good; it only logs before letting the base class
     * finish.
     */
    @Override
    protected void onCleared() {
        Log.d(TAG, "onCleared");
        super.onCleared();
    }

    public static class Factory implements ViewModelProvider.Factory {

        private String name;

        public Factory(String name){
            this.name = name;
        }

        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Compares the exact class, so a subclass or any other ViewModel type gets null; the
            // unchecked cast matches because of that comparison.
            if(modelClass == FototiendaFragmentViewModel.class){
                return (T) new FototiendaFragmentViewModel(name);
            }
            return null;
        }

    }

}
