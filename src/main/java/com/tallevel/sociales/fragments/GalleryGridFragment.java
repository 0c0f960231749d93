/*
 * Shows a scrollable grid of photo thumbnails and lets the user pick one to return to.
 * restoreData, run from onCreateView, fills the photo array from one of three sources: print pages
 * found by the idEI argument, an article's photos plus the photos of its gallery extras read
 * through DataBaseManager, or a serialized ArticuloGaleria. onCreateView turns each photo into a
 * square thumbnail URL sized by itemHeight, which the inner adapter also reads, and onStart
 * scrolls to currentItem. A tap hands the tapped position to the host activity or page fragment
 * and pops the back stack.
 */
package com.tallevel.sociales.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.sociales.R;
import com.tallevel.sociales.activities.GalleryActivity;
import com.tallevel.sociales.activities.ImpresaPaginaActivity;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.objects.Articulo;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.objects.ArticuloGaleria;
import com.tallevel.sociales.objects.Extras;
import com.tallevel.sociales.objects.Foto;
import com.tallevel.sociales.objects.MediaElement;
import com.tallevel.sociales.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Inputs arrive in the arguments Bundle set by one of the getInstance factories; the fields below
 * are only filled once restoreData runs.
 */
public class GalleryGridFragment extends Fragment {
    public static final String TAG = "GalleryGridFragment";
    private static final String KEY_CURRENT_ITEM = "keyCurrentItem";
    private static final String KEY_ID_PRODUCTO = "gallis3fecha";
    private static final String KEY_ID_ARTICULO = "gallIs3Idfp";
    private static final String KEY_ID_EI = "idEI";
    public static final String KEY_GALLERY = "key_gallery";
    private static final int ITEM_MARGIN_DP = 4;

    private ArticuloGaleria galeria;
    /**
     * currentItem is the position onStart scrolls to, with -1 meaning no scroll; itemHeight is the
     * thumbnail edge in pixels, shared with the adapter.
     */
    private int currentItem, itemHeight;
    private String is3fecha, is3idfp, idProd, idArt, idEI;
    private boolean isLibre;
    /**
     * The adapter's URL list is built from this array in the same order, so grid positions match
     * indices here.
     */
    private Foto[] fotos;


    /**
     * Builds a grid whose photos are read from the database for article idArt.
     */
    public static GalleryGridFragment getInstance(String idArt, String idProd, int item) {
        GalleryGridFragment instance = new GalleryGridFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_CURRENT_ITEM, item);
        args.putString(KEY_ID_ARTICULO, idArt);
        args.putString(KEY_ID_PRODUCTO, idProd);
        instance.setArguments(args);
        return instance;
    }

    public static GalleryGridFragment getInstance(ArticuloGaleria galeria, int item) {
        GalleryGridFragment instance = new GalleryGridFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_CURRENT_ITEM, item);
        args.putSerializable(KEY_GALLERY, galeria);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Builds a grid of print pages for idEI; restoreData checks this source before the others.
     */
    public static GalleryGridFragment getInstance(String idEI, int item) {
        GalleryGridFragment instance = new GalleryGridFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_CURRENT_ITEM, item);
        args.putString(KEY_ID_EI, idEI);
        instance.setArguments(args);
        return instance;
    }

    /**
     * A saved gallery takes precedence over the arguments and sets currentItem to -1, so onStart
     * does not scroll after recreation. Otherwise every argument is read, with absent ones coming
     * back null or 0. Photos are then collected into auxList, idEI pages first, else the article
     * and its extras. Only when that list stays empty does the gallery's own array become the
     * result.
     */
    @SuppressWarnings("ConstantConditions")
    private void restoreData(Context ctx, Bundle savedInstanceState) {
        List<Foto> auxList = new ArrayList<>();
        if (null != savedInstanceState && null != savedInstanceState.getSerializable(KEY_GALLERY)) {
            this.currentItem = -1;
            this.galeria = (ArticuloGaleria) savedInstanceState.getSerializable(KEY_GALLERY);
        } else {
            final Bundle args = getArguments();
            if (null != args) {
                this.currentItem = args.getInt(KEY_CURRENT_ITEM);
                this.idArt = args.getString(KEY_ID_ARTICULO);
                this.idProd = args.getString(KEY_ID_PRODUCTO);
                this.idEI = args.getString(KEY_ID_EI);
                this.galeria = (ArticuloGaleria) args.getSerializable(KEY_GALLERY);
            }
        }

        DataBaseManager manager = Utils.getDataManager(ctx);
        //Si tenemos la galeria de IMPRESA cargo sus fotos y listo.
        if (!Utils.isNullorEmpty(idEI)) {
            auxList.addAll(manager.getPaginasImpresa(idEI));
        } else if (!Utils.isNullorEmpty(idArt) || !Utils.isNullorEmpty(idProd)){
            ArticuloBase artMultimedia = manager.getArticulo(idArt);
            if (artMultimedia instanceof Articulo) {
                Articulo art = (Articulo) artMultimedia;
                // Only Foto entries of the article's prime media are kept; other MediaElement
                // kinds are skipped.
                final List<MediaElement> lstFotos = art.getPrime();
                if (!Utils.isNullorEmptyList(lstFotos)) {
                    for (MediaElement mp : lstFotos) {
                        if (mp instanceof Foto) {
                            auxList.add((Foto) mp);
                        }
                    }
                }
                this.is3fecha = art.getIs3fechapub();
                this.is3idfp = art.getIs3idfp();
                this.isLibre = art.isLibre();
            }
            // Gallery extras are read even when the article is not an Articulo, and their photos
            // follow the article's own: 3 prime photos and a 5-photo extra gallery give 8 items,
            // with the extra's first photo at position 3.
            Extras extras = artMultimedia.getExtras();
            List<ArticuloBase> lstExtras = null;
            if (null != extras) {
                lstExtras = extras.getLstExtras();
            }
            if (!Utils.isNullorEmptyList(lstExtras)) {
                for (ArticuloBase a : lstExtras) {
                    if (a instanceof ArticuloGaleria) {
                        ArticuloGaleria galeria = (ArticuloGaleria) a;
                        final List<Foto> fotos = Arrays.asList(galeria.getFotos());
                        auxList.addAll(fotos);
                        // These values are filled only while is3fecha is still empty, so the first
                        // gallery with a non-empty date wins unless the article already set one.
                        if (Utils.isNullorEmpty(this.is3fecha)) {
                            this.is3fecha = galeria.getIs3fechapub();
                            this.is3idfp = galeria.getIs3idfp();
                            this.isLibre = galeria.isLibre();
                        }
                    }
                }
            }


        }
        if (!Utils.isNullorEmptyList(auxList)) {
            fotos = auxList.toArray(new Foto[0]);
        } else {
            // Reached when neither source gave photos, including a recreation from a saved
            // gallery; galeria must be non-null here, as nothing else fills fotos.
            this.fotos = galeria.getFotos();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gallery_grid, container, false);
        // restoreData must run before fotos is read below; it runs on every view creation, so the
        // photo list is rebuilt each time.
        restoreData(inflater.getContext(), savedInstanceState);
        Context ctx = v.getContext();

        if (ctx instanceof GalleryActivity) {
            GalleryActivity activity = (GalleryActivity) ctx;
            // The count is zero-padded to two digits, so 7 photos show as "07" and 120 as "120".
            activity.updatePageText(String.format(Utils.LOCALE_MX, "%02d", fotos.length));
        }

        boolean isLandscape = Screen.isLandscape(ctx);
        boolean isTablet = Screen.isTablet(ctx);

        // Columns: a phone has 2 in portrait and 3 in landscape, a tablet has 3 and 4.
        int spanCount;
        if (isTablet) {
            spanCount = isLandscape ? 4 : 3;
        } else {
            spanCount = isLandscape ? 3 : 2;
        }

        int screenWidth = Screen.getWidth(ctx);

        // The screen width is split evenly into cells, and the margin is taken off both sides. On
        // a 1080 px phone in portrait, imgWidth is 540, and if 4 dp converts to 12 px, itemHeight
        // is 540 - 24 = 516.
        int imgWidth = screenWidth / spanCount;
        itemHeight = imgWidth - (Utils.dpToPx(ctx, (double) ITEM_MARGIN_DP) * 2);

        List<String> lstUrls = new ArrayList<>();
        for (Foto f : fotos) {
            String url = f.getImageUrl();
            // Each URL is requested at itemHeight by itemHeight. A photo without a URL still gets
            // an empty entry, so it keeps its grid slot and the numbering stays aligned with
            // fotos.
            if (!Utils.isNullOrEmpty(url)) {
                String it = f.getIt();
                url = Utils.getTransformedURL(ctx, url, it, itemHeight, itemHeight);
            } else {
                url = "";
            }
            Log.v(TAG, "Set grid url = " + url);
            lstUrls.add(url);
        }

        RecyclerView rv = v.findViewById(R.id.gallery_recycler_grid);
        GalleryGridAdapter adapter = new GalleryGridAdapter(inflater, lstUrls);
        rv.setAdapter(adapter);

        GridLayoutManager manager = new GridLayoutManager(ctx, spanCount, RecyclerView.VERTICAL, false);
        rv.setLayoutManager(manager);
        rv.setHasFixedSize(true);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        final View main = getView();
        if (null != main) {
            // Scrolling happens in onStart, after onCreateView has attached the adapter and layout
            // manager; a restored gallery with currentItem -1 is not scrolled here.
            if (currentItem >= 0) {
                RecyclerView rv = main.findViewById(R.id.gallery_recycler_grid);
                rv.scrollToPosition(currentItem);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the gallery is saved; restoreData relies on it when it is present in savedInstanceState.
        outState.putSerializable(KEY_GALLERY, galeria);
        super.onSaveInstanceState(outState);
    }

    /**
     * One listener serves every cell. The position comes from the tag written in onBindViewHolder,
     * so a recycled cell reports its current position.
     */
    private View.OnClickListener ocListener = v -> {
        int pos = (int) v.getTag();
        FragmentActivity activity = getActivity();
        if (activity instanceof GalleryActivity) {
            GalleryActivity gallery = (GalleryActivity) activity;
            gallery.setCurrentItem(pos);
            FragmentManager manager = gallery.getSupportFragmentManager();
            manager.popBackStackImmediate();
        } else {
            // Any other host is treated as the print-page screen: the fragment registered under
            // ImpresaPaginaFragment's simple class name gets the position, then the back stack is
            // popped without waiting.
            if (null != getActivity() && null != activity) {
                Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(ImpresaPaginaFragment.class.getSimpleName());
                ((ImpresaPaginaFragment) f).setPositionFromGrid(pos);
                ImpresaPaginaActivity activity1 = (ImpresaPaginaActivity) activity;
                activity1.getSupportFragmentManager().popBackStack();
            }
        }
    };

    /**
     * container is the item's root view and receives the clicks; the child views are looked up
     * once here instead of on every bind.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup container;
        private AppCompatImageView imgThumb;
        private TextView number_page;

        @SuppressWarnings("ConstantConditions")
        public ViewHolder(View itemView) {
            super(itemView);
            this.container = (ViewGroup) itemView;
            this.imgThumb = itemView.findViewById(R.id.img_thumb);
            this.number_page = itemView.findViewById(R.id.item_txt_numberpage_grid);
        }
    }

    private class GalleryGridAdapter extends RecyclerView.Adapter<ViewHolder> {
        private LayoutInflater inflater;
        private List<String> lstUrls;

        GalleryGridAdapter(LayoutInflater inflater, List<String> lstUrls) {
            this.inflater = inflater;
            // A null list becomes an empty one, so getItemCount and get never meet null.
            this.lstUrls = lstUrls != null ? lstUrls : new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            return lstUrls.size();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_gallery_grid, parent, false);
            ViewHolder holder =  new ViewHolder(view);
            // Only the image height is forced, once per holder, because every cell built in one
            // view creation shares the same itemHeight.
            holder.imgThumb.getLayoutParams().height = itemHeight;
            holder.container.setOnClickListener(ocListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull GalleryGridFragment.ViewHolder holder, int position) {
            // The shown number is 1-based, while the tag keeps the 0-based position that the click
            // listener passes on.
            holder.container.setTag(position);
            final String url = lstUrls.get(position);
            final String itemNumber = String.valueOf(position + 1);
            holder.number_page.setText(itemNumber);
            // Empty URLs skip loading; fit with centerInside scales the image to lie within the
            // view bounds without cropping.
            if (!Utils.isNullorEmpty(url)) {
                Picasso.get().load(url).fit().centerInside().into(holder.imgThumb);
            }
        }
    }

}
