/*
 * Pages through the articles of one page of a SeccionImpresa, one ImpresaDetalleFragment per
 * article. The constructor picks the page, falling back to the first when the index is out of
 * range, and gives every article the same thumbnail URL derived from the page's interactive URL
 * and a screen-based width. Over-scroll changes are broadcast to the listeners of fragments
 * currently alive, which getItem registers and destroyItem removes.
 */
package com.tallevel.sociales.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.sociales.fragments.ImpresaDetalleFragment;
import com.tallevel.sociales.interfaces.OnOverScrollChangedListener;
import com.tallevel.sociales.objects.ImpresaArticulo;
import com.tallevel.sociales.objects.PaginaImpresa;
import com.tallevel.sociales.objects.SeccionImpresa;
import com.tallevel.sociales.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ImpresaDetallePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Static, so the value is shared by every instance and is set both by setPosition and by the
     * constructor.
     */
    private static int pagePosition;
    private List<ImpresaArticulo> articles;
    private List<OnOverScrollChangedListener> listeners;
    private int total, overScroll;

    public ImpresaDetallePagerAdapter(Context context, FragmentManager fm, SeccionImpresa secssion, int pagina) {
        // Solo el fragmento actual pasa al estado RESUMED
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        if(secssion == null)
            secssion = new SeccionImpresa();
        pagePosition = pagina;
        List<PaginaImpresa> pages = !Utils.isNullorEmptyList(secssion.getPaginas()) ? secssion.getPaginas() : new ArrayList<>();
        //Si no hay pagina para la posicion busca la primera
        articles = pages.size() > pagePosition ? pages.get(pagePosition).getArticulos() :
                pages.size() > 0 ? pages.get(0).getArticulos() : new ArrayList<ImpresaArticulo>();
        total = articles.size();
        int width = Screen.getWidth(context);
        // Width divisor: 2 on a portrait phone, 4 in landscape or on a portrait tablet, 6 on a
        // landscape tablet; a 1080 px portrait phone gets 540.
        int divisor = (Screen.isPortrait(context) ? 2 : 4) + (Screen.isTablet(context) ? 2 : 0);
        width /= divisor;
        //Obtiene la url a partir de la interactiva y la asigna a cada articulo
        String newUrl = Utils.getTransformedURL(context,
                pages.size() > pagePosition ? pages.get(pagePosition).getInteractivaUrl() : null, null, width, 0, null);
        if(articles != null)
            for(ImpresaArticulo a : articles)
                a.setThumbnailUrl(newUrl);
        listeners = new ArrayList<>();
    }

    public void setOverScroll(int y){
        this.overScroll = y;
        for(OnOverScrollChangedListener l : listeners)
            l.onOverScrollChanged(overScroll);
    }

    public static void setPosition(int p){
        // Negative positions are ignored and keep the current value.
        ImpresaDetallePagerAdapter.pagePosition = p < 0 ? pagePosition : p;
    }

    /* Para eliminar los Listeners cuando se salga del fragmento */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if(object instanceof ImpresaDetalleFragment)
            listeners.remove(((ImpresaDetalleFragment)object).getOverScrollListener());
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        ImpresaDetalleFragment fragment = ImpresaDetalleFragment.getNewInstance(articles.get(position), position);
        // New fragments start with the latest over-scroll so they match the pages already shown.
        fragment.setOverScroll(overScroll);
        listeners.add(fragment.getOverScrollListener());
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate every fragment after notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return total;
    }
}
