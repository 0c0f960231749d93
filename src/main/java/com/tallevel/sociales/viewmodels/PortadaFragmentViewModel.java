package com.tallevel.sociales.viewmodels;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.tallevel.grdroid.ads.AdConfig;
import com.tallevel.grdroid.log.Log;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.objects.Header;
import com.tallevel.sociales.objects.IS3;

import java.util.List;

/**
 * Caches a front page's loaded data (header, article list, ad configs, an IS3 object, a checksum
 * and a timestamp), so a configuration change does not lose it. The Factory sets only idPortada
 * and feedUrl. Every other field stays null or 0 until the fragment stores fetched results through
 * the setters.
 */
public class PortadaFragmentViewModel extends ViewModel {

    private static final String TAG = "PortadaFragmentViewModel";

    private String idPortada;
    private String feedUrl;
    /**
     * The checksum and timestamp are only stored and returned here; any comparison of them to
     * decide on a new fetch happens in the caller.
     */
    private String checksum;
    private long timestamp;
    private List<AdConfig> lstAdConfig;
    private IS3 is3;
    private Header header;
    private List<ArticuloBase> lstArticulos;

    /**
     * Takes feedUrl first and idPortada second, which is the reverse of the Factory constructor's
     * order.
     */
    private PortadaFragmentViewModel(String feedUrl, String idPortada){
        this.feedUrl = feedUrl;
        this.idPortada = idPortada;
    }

    public List<ArticuloBase> getLstArticulos() {
        return lstArticulos;
    }

    public void setLstArticulos(List<ArticuloBase> lstArticulos) {
        this.lstArticulos = lstArticulos;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public IS3 getIs3() {
        return is3;
    }

    public void setIs3(IS3 is3) {
        this.is3 = is3;
    }

    public List<AdConfig> getLstAdConfig() {
        return lstAdConfig;
    }

    public void setLstAdConfig(List<AdConfig> lstAdConfig) {
        this.lstAdConfig = lstAdConfig;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getIdPortada() {
        return idPortada;
    }

    public void setIdPortada(String idPortada) {
        this.idPortada = idPortada;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    @Override
    protected void onCleared() {
        Log.d(TAG, "onCleared");
        super.onCleared();
    }

    public static class Factory implements ViewModelProvider.Factory {

        private String feedUrl;
        private String idPortada;

        /**
         * Takes idPortada first and feedUrl second but assigns each to its own field by name, and
         * create passes them on in the order the view model constructor expects.
         */
        public Factory(String idPortada, String feedUrl) {
            this.feedUrl = feedUrl;
            this.idPortada = idPortada;
        }

        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Returns null for any class other than this exact one; the cast matches because of
            // that comparison.
            if(modelClass == PortadaFragmentViewModel.class){
                return (T) new PortadaFragmentViewModel(feedUrl, idPortada);
            }
            return null;
        }

    }

}
