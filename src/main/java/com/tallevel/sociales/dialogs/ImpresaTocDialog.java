/*
 * Shows the table of contents for one page of a printed edition: a header with the page number,
 * that page's articles in a list, and left/right arrows that move the page index. The list and the
 * starting indices come in through newInstance, go into a ViewModel, and onCreateView reads them
 * back from it. Picking an article stores its index, reports it to pageListener and closes the
 * screen. On tablets it closes with dismissAllowingStateLoss, and page changes reach the listener
 * 250 ms after each arrow tap. On phones it pops the back stack, and onDestroy reports page and
 * article only if the page changed.
 */
package com.tallevel.sociales.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.interfaces.Navigable;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.adapters.ImpresaTocAdapter;
import com.tallevel.sociales.fragments.ImpresaDetallePagerFragment;
import com.tallevel.sociales.objects.PaginaImpresa;
import com.tallevel.sociales.utils.Utils;
import com.tallevel.sociales.viewmodels.ImpresaTocDialogViewModel;

import java.util.ArrayList;
import java.util.List;

public class ImpresaTocDialog extends DialogFragment implements Navigable {
    public static final String KEY_PAGE_INDEX = "EI_TOC_PAG_INDEX";
    public static final String KEY_ARTICLE_INDEX = "EI_TOC_ART_INDEX";
    public static final String KEY_DATA = "EI_TOC_DATA";

    /**
     * Starts as an empty list so the size checks in getMaxPosition and updateData work before
     * newInstance or the ViewModel supplies data.
     */
    private List<PaginaImpresa> paginas = new ArrayList<>();
    private int pagePosition;
    private int articlePosition;
    private ImpresaTocDialogViewModel viewModel;
    private ImpresaDetallePagerFragment.PageChangeListener pageListener;
    /**
     * Page index shown when the view was first built; onDestroy compares it with pagePosition to
     * decide whether phones get notified.
     */
    private int initPage;
    private boolean isTablet;

    /**
     * The arrow's tag is parsed as the action code that executeNavigation reads: 0 goes back one
     * page and 1 goes forward one. A tag that is not numeric makes Integer.valueOf throw
     * NumberFormatException.
     */
    private final View.OnClickListener onClickListener = v -> executeNavigation(Integer.valueOf(String.valueOf(v.getTag())));

    /**
     * Obtiene una nueva instancia del fragmento para mostrar. Debe haber previo un proceso de recuperacion de datos.
     *
     * @param paginas         Lista de paginas cargada desde la resuesta.
     * @param paginaInicio    Posicion de la pagina inicial con la que trabajara el dialog.
     * @param articuloInicio  Posicion del articulo inicial con el que trabajara el dialog.
     * @return DialogFragment Fragmento del dialog.
     */
    public static ImpresaTocDialog newInstance(List<PaginaImpresa> paginas, int paginaInicio, int articuloInicio) {
        // Values go into fields, not arguments. After a configuration change they come back
        // through the ViewModel, because an existing ViewModel is returned without calling its
        // factory again.
        ImpresaTocDialog toc = new ImpresaTocDialog();
        toc.paginas = paginas;
        toc.pagePosition = paginaInicio;
        toc.articlePosition = articuloInicio;
        return toc;
    }

    public void setPageListener(ImpresaDetallePagerFragment.PageChangeListener listener) {
        this.pageListener = listener;
    }

    private void updateNavigation(View v) {
        if(v != null) {
            // INVISIBLE keeps each arrow's layout space. With 3 pages (max 2), index 0 hides the
            // left arrow and index 2 hides the right arrow. An empty list gives max -1, so the
            // right arrow is hidden.
            v.findViewById(R.id.ImpresaTOC_img_left).setVisibility(pagePosition > 0 ? View.VISIBLE : View.INVISIBLE);
            v.findViewById(R.id.ImpresaTOC_img_right).setVisibility(pagePosition < getMaxPosition() ? View.VISIBLE : View.INVISIBLE);
            if(!Utils.isNullorEmptyList(paginas)) {
            }
        }
    }

    private void updateData(View v) {
        if(v != null && pagePosition >= 0 && paginas.size() > 0) {
        }
    }

    private void close() {
        // Posting to the main looper lets the close run after the current callback returns,
        // including when it is called from inside onCreateView.
        new Handler(Looper.getMainLooper()).post(() -> {
            if(isTablet) {
                dismissAllowingStateLoss();
            } else {
                FragmentActivity activity = getActivity();
                if(activity != null) {
                    activity.getSupportFragmentManager().popBackStack();
                }
            }
        });
    }

    private void initViewModel() {
        // The factory receives the current fields but is used only when this fragment has no
        // ViewModel yet.
        viewModel = new ViewModelProvider(this,
                                new ImpresaTocDialogViewModel.Factory
                                        (paginas, pagePosition, articlePosition)
        ).get(ImpresaTocDialogViewModel.class);
    }

    @Override
    public int getMaxPosition() {
        // Returns -1 for an empty list.
        return (paginas.size() - 1);
    }

    @Override
    public int getActualPosition() {
        return pagePosition;
    }

    @Override
    public void executeNavigation(int action) {
        View parentView = getView();
        // The index has no clamping here; it stays in range only because updateNavigation hides
        // the arrow at each end, and an invisible view takes no clicks. Any other action code
        // leaves the page unchanged but still refreshes and notifies.
        switch(action) {
            case 0:
                pagePosition--;
                break;
            case 1:
                pagePosition++;
                break;
        }
        updateNavigation(parentView);
        updateData(parentView);
        if(isTablet) {
            // The listener gets the page first and then the article.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if(pageListener != null) {
                    pageListener.changePage(pagePosition);
                    pageListener.changeArticle(articlePosition);
                }
            }, 250);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This flag chooses how close() works, when the listener hears about page changes, and
        // which colours are applied below.
        isTablet = Screen.isTablet(inflater.getContext());
        Dialog dialog = getDialog();
        // getDialog() returns null when the fragment is not shown as a dialog, so the no-title
        // request is made only in dialog mode.
        if(dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow();
        }

        View v = inflater.inflate(R.layout.dialog_ei_toc, container, false);

        v.findViewById(R.id.ImpresaTOC_img_left).setOnClickListener(onClickListener);
        v.findViewById(R.id.ImpresaTOC_img_right).setOnClickListener(onClickListener);

        initViewModel();
        // The ViewModel's values replace the fields, so a recreated instance with empty fields
        // still has the original list and indices.
        paginas = viewModel.getPaginasList();
        pagePosition = viewModel.getPageIndex();
        if(savedInstanceState != null) {
            // A saved page index wins over the ViewModel's, because arrow taps change only the
            // field.
            pagePosition = savedInstanceState.getInt(KEY_PAGE_INDEX, pagePosition);
        }
        articlePosition = viewModel.getArticleIndex();
        if(Utilities.isNullorEmptyList(paginas)) {
            // close() is posted, so this method still builds and returns the view for an empty
            // list.
            close();
        }
        if(!Utils.isNullorEmptyList(paginas)) {
            // An index past the end falls back to 0; for example, a saved index of 5 with 3 pages
            // shows page 0.
            pagePosition = pagePosition < paginas.size() ? pagePosition : 0;
            TextView txtHeader = v.findViewById(R.id.ImpresaTOC_txt_header);
            // Shows the page's own number from the data, not its list index.
            txtHeader.setText("P\u00e1gina " + paginas.get(pagePosition).getNumPag());

            RecyclerView rcd = v.findViewById(R.id.ImpresaTOC_rcy_main);
            LinearLayoutManager lim = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false);
            rcd.setLayoutManager(lim);
            // The adapter receives the current page's articles and the selected index. A tapped
            // row's tag is cast to Integer and becomes the new article index.
            ImpresaTocAdapter adapter = new ImpresaTocAdapter(inflater, paginas.get(pagePosition).getArticulos(), articlePosition, c -> {
                articlePosition = (Integer) c.getTag();
                if(pageListener != null) {
                    pageListener.changeArticle(articlePosition);
                }
                close();
            });
            rcd.setAdapter(adapter);
            Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.hline, null);
            // The divider is added only if the drawable resolves.
            if(d != null) {
                DividerItemDecoration decoration = new DividerItemDecoration(inflater.getContext(), DividerItemDecoration.VERTICAL);
                decoration.setDrawable(d);
                rcd.addItemDecoration(decoration);
            }

            updateNavigation(v); //Validar si mostrar o no los botones
        }
        // Recorded after the restore and the clamp, so it matches the page actually shown.
        initPage = pagePosition;

        if(!isTablet) {
            v.findViewById(R.id.ImpresaTOC_rly_header).setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.ediciones_anteriores_meses, null));
            v.findViewById(R.id.ImpresaTOC_rcy_main).setBackgroundColor(Color.BLACK);
            v.setBackgroundColor(Color.BLACK);
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On phones, onDestroy is the only place page changes are reported, and only if the page
        // moved; the report comes 250 ms later through the listener field.
        if(initPage != pagePosition && !isTablet) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if(pageListener != null) {
                    pageListener.changePage(pagePosition);
                    pageListener.changeArticle(articlePosition);
                }
            }, 250);
        }
    }

    @Override
    public void onStart() {
        getDialog();
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the page index is saved; the article index comes back from the ViewModel.
        outState.putInt(KEY_PAGE_INDEX, pagePosition);
    }
}
