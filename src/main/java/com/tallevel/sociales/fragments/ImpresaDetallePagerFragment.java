/*
 * Shows one printed-edition section as a ViewPager of articles for a chosen page, with toolbar
 * buttons for the table of contents, font size, night mode and back. newInstance puts the page
 * index in a static field and the section on the instance. onCreateView hands both to a ViewModel
 * factory and then reads them back, so an existing ViewModel's values win when the view is
 * rebuilt. Button clicks go through execute by view id, and the contents dialog reports back
 * through pageListener, which either rebuilds the adapter for another page or moves the pager to
 * an article. Listeners are attached in onResume and detached in onStop.
 */
package com.tallevel.sociales.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.tallevel.grdroid.ads.AdvertisementNexus;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.adapters.ImpresaDetallePagerAdapter;
import com.tallevel.sociales.dialogs.FontSizeDialog;
import com.tallevel.sociales.dialogs.ImpresaTocDialog;
import com.tallevel.sociales.objects.PaginaImpresa;
import com.tallevel.sociales.objects.SeccionImpresa;
import com.tallevel.sociales.utils.Prefs;
import com.tallevel.sociales.utils.Utils;
import com.tallevel.sociales.viewmodels.ImpresaDetallePagerFragmentViewModel;

import java.util.List;

public class ImpresaDetallePagerFragment extends Fragment {

    public static final String TAG = "ImpresaDetallePagerFragment";
    public static final String KEY_SECCION = "IDF.key_seccion";
    public static final String KEY_PAGE_INDEX = "IDF.key_page_index";
    /**
     * Static, so it is shared by every instance: newInstance sets it, then onCreateView and
     * setPagePosition overwrite it, and execute passes it to the contents dialog as the current
     * page.
     */
    private static int pageIndex = 0;
    /**
     * Static, reset by newInstance and written by setArticulePosition; onCreateView restores the
     * pager to it, so a recreated view reopens on the last article chosen.
     */
    private static int position = 0;
    private ImpresaDetallePagerAdapter adapter;
    private ViewPager viewPager;
    private SeccionImpresa seccion;
    private View.OnClickListener onClickListener;
    private ImpresaDetallePagerFragmentViewModel viewModel;
    private ImageView tocIB;
    private ImageView fontSizeIB;
    private ImageView nightModeIB;
    private ImageView backButton;

    /**
     * Position is reset to 0 so a new section opens on its first article; the section lives only
     * in the field until initViewModel gives it to the factory.
     */
    public static ImpresaDetallePagerFragment newInstance(int pageIndex, SeccionImpresa seccion) {
        ImpresaDetallePagerFragment.pageIndex = pageIndex;
        ImpresaDetallePagerFragment.position = 0;
        ImpresaDetallePagerFragment fragment = new ImpresaDetallePagerFragment();
        fragment.seccion = seccion;
        return fragment;
    }

    /**
     * The private constructor means only code inside this class can subclass it, so pageListener
     * is the only implementation handed to dialogs.
     */
    public abstract class PageChangeListener {
        private PageChangeListener() {}

        public abstract void changePage(int pagina);
        public abstract void changeArticle(int item);
    }

    private PageChangeListener pageListener = new PageChangeListener() {
        @Override
        public void changePage(int pagina) {
            setPagePosition(pagina);
        }
        @Override
        public void changeArticle(int item) {
            setArticulePosition(item);
        }
    };

    /**
     * The static is written before the delayed move, so a view created in the meantime still opens
     * on this item. The move runs 250 ms later on the main thread, without animation, and is
     * skipped if no pager has been inflated yet.
     */
    public void setArticulePosition(int position) {
        ImpresaDetallePagerFragment.position = position;
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> {
                    if (viewPager != null)
                        viewPager.setCurrentItem(ImpresaDetallePagerFragment.position, false);
                }, 250);
    }

    /**
     * Needs the four views found in onCreateView; passing null removes the click handling from all
     * of them.
     */
    public void setListeners(View.OnClickListener listener) {
        tocIB.setOnClickListener(listener);
        fontSizeIB.setOnClickListener(listener);
        nightModeIB.setOnClickListener(listener);
        backButton.setOnClickListener(listener);
    }

    /**
     * Picks the action from the clicked view's id; ids not listed do nothing.
     */
    public void execute(Context context, int id) {
        switch (id) {
            case R.id.MainMenu_img_impresaToc:
                // On tablets the contents open as a dialog; on phones they replace
                // impresa_container and go on the back stack, so Back returns here.
                if (Screen.isTablet(context)) {
                    ImpresaTocDialog dialog = ImpresaTocDialog.newInstance(this.seccion.getPaginas(), pageIndex, viewPager.getCurrentItem());
                    dialog.setPageListener(pageListener);
                    dialog.show(getParentFragmentManager(), "ei_toc");
                } else if (getActivity() != null) {
                    ImpresaTocDialog dialog = ImpresaTocDialog.newInstance(this.seccion.getPaginas(), pageIndex, viewPager.getCurrentItem());
                    dialog.setPageListener(pageListener);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.impresa_container, dialog);
                    transaction.addToBackStack(ImpresaTocDialog.class.getSimpleName());
                    transaction.commit();
                }
                break;
            // The new size is saved before the adapter is notified, so pages rebuilt on refresh
            // read the new preference.
            case R.id.MainMenu_img_impresaFont:
                FontSizeDialog dialog = new FontSizeDialog();
                dialog.setOnFontChangeListener(fontSize -> {
                    if (viewPager != null) {
                        Prefs.setFontSize(viewPager.getContext(), fontSize);
                        viewPager.getAdapter().notifyDataSetChanged();
                    }
                });
                if(getActivity() != null)
                    dialog.show(getActivity().getSupportFragmentManager(), FontSizeDialog.TAG);
                break;
            // Flips the stored flag, applies it as the app-wide default, then recreates the
            // activity so the new theme takes effect.
            case R.id.MainMenu_img_impresaDayNight:
                boolean night_mode = !Prefs.getNightMode(context);
                Prefs.setNightMode(context, night_mode);
                AppCompatDelegate.setDefaultNightMode(
                        night_mode
                                ? AppCompatDelegate.MODE_NIGHT_YES
                                : AppCompatDelegate.MODE_NIGHT_NO);
                if(getActivity() != null)
                    getActivity().recreate();
                break;
            case R.id.back_button:
                if(getActivity() != null)
                    getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    private void validaCierre(boolean cerrar) {

    }

    /**
     * Accepts only an index below the page count. For example, with 5 pages a value of 5 is
     * ignored, while 2 is saved to the ViewModel and a new adapter is built starting at page 2.
     */
    private void setPagePosition( int pagina) {
        if (viewPager != null && seccion != null) {
            List<PaginaImpresa> paginas = seccion.getPaginas();
            if (!Utilities.isNullorEmptyList(paginas) && paginas.size() > pagina) {
                pageIndex = pagina;
                viewModel.setIndex(pageIndex);
                adapter = new ImpresaDetallePagerAdapter(getContext(), getChildFragmentManager(), this.seccion, pageIndex);
                viewPager.setAdapter(adapter);
                // Passes the same page index to ImpresaPaginaFragment through its static setter.
                ImpresaPaginaFragment.setPosition(pageIndex);
            }
        }
    }

    // Id of the article at the given page/item, or "" when out of range
    private String getIdNota(SeccionImpresa seccion, int pagina, int item) {
        // Worked case: with page 1 holding two articles, pagina 1 and item 3 fails the size check
        // and yields "".
        boolean hasPagina = seccion != null && !Utils.isNullorEmptyList(
                seccion.getPaginas()) && pagina < seccion.getPaginas().size();
        boolean hasArticulo = hasPagina && !Utils.isNullorEmptyList(
                seccion.getPaginas().get(pagina).getArticulos());
        return hasArticulo && item < seccion.getPaginas().get(pagina).getArticulos().size() ? seccion.getPaginas().get(pagina).getArticulos().get(item).getIdArticulo() : "";
    }

    /**
     * Of the three callbacks, only page selection does anything, and it just writes a log line.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.i("HELLO", "HELLO");
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void initViewModel(){
        // The factory's pageIndex and seccion are used only when no ViewModel exists yet for this
        // fragment; later calls return the stored one, with its saved index and section.
        viewModel = new ViewModelProvider(this, new ImpresaDetallePagerFragmentViewModel.Factory(pageIndex, seccion)).get(ImpresaDetallePagerFragmentViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first, because the section and index below come from the ViewModel, not from
        // the fields set by newInstance.
        initViewModel();
        seccion = viewModel.getSeccion();
        pageIndex = viewModel.getIndex();
        // The buttons get a handler only when the section has a page at pageIndex; otherwise they
        // stay inert.
        if (seccion != null && !Utils.isNullorEmptyList(seccion.getPaginas()) && pageIndex < seccion.getPaginas().size()){
            onClickListener = v -> execute(v.getContext(), v.getId());
        }else{
            onClickListener = null;
        }

        View view = inflater.inflate(R.layout.fragment_impresa_detalle_pager, container, false);

        tocIB = view.findViewById(R.id.MainMenu_img_impresaToc);
        fontSizeIB = view.findViewById(R.id.MainMenu_img_impresaFont);
        nightModeIB = view.findViewById(R.id.MainMenu_img_impresaDayNight);
        backButton = view.findViewById(R.id.back_button);

        setListeners(onClickListener);

        viewPager = view.findViewById(R.id.ImpresaDetalle_vpg_main);
        adapter = new ImpresaDetallePagerAdapter(view.getContext(), getChildFragmentManager(), seccion, pageIndex);
        viewPager.setAdapter(adapter);
        // Restores the static article position, which is 0 after newInstance or the last item
        // chosen through setArticulePosition.
        viewPager.setCurrentItem(position);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setListeners(onClickListener);
        // The page listener added here is removed again in onStop, together with the button
        // handlers.
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public void onStop() {
        viewPager.removeOnPageChangeListener(onPageChangeListener);
        setListeners(null);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        if (view != null) {
            // Releases the ads in the ad container while the view still exists, before the base
            // class tears the view down.
            ViewGroup adContainer = view.findViewById(R.id.ImpresaDetalle_lyt_adContainer);
            AdvertisementNexus.destroyNexus(adContainer);
        }
        super.onDestroyView();
    }
}
