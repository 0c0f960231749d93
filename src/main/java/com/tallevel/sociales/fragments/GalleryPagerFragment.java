/*
 * Shows a gallery's photos as a swipeable full-size pager with a horizontal thumbnail strip, a
 * caption and buttons to rotate, share, open the related article or switch to a grid. The fields
 * set by getInstance seed a ViewModel. onCreateView then copies state back from that model (init),
 * picks the photo array and stats identifiers (restoreData), and builds the pager, caption and
 * thumbnails around the current index read from the host GalleryActivity. A page-change listener,
 * added in onResume and removed in onPause, keeps the activity's index, the page counter, the
 * caption and the thumbnail selection in step. The info button cycles a bit-mask state that sets
 * thumbnail and caption visibility and, at its last step, toggles the toolbar, the bottom menu and
 * the system bars for fullscreen.
 */
package com.tallevel.sociales.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.util.ArrayUtils;
import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.infostats.GRCxense;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.grshare.Share;
import com.tallevel.sociales.R;
import com.tallevel.sociales.activities.DetailActivity;
import com.tallevel.sociales.activities.GalleryActivity;
import com.tallevel.sociales.adapters.SimpleThumbAdapter;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.objects.Articulo;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.objects.ArticuloGaleria;
import com.tallevel.sociales.objects.Extras;
import com.tallevel.sociales.objects.Foto;
import com.tallevel.sociales.objects.Style;
import com.tallevel.sociales.utils.InfoStats3;
import com.tallevel.sociales.utils.Utils;
import com.tallevel.sociales.viewmodels.GalleryPagerFragmentViewModel;
import com.tallevel.sociales.views.GalleryViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GalleryPagerFragment extends Fragment {

    public static final String KEY_CURRENT_ITEM = "keyCurrentItem";
    /**
     * Thumbnail height as a fraction of thumbnail width.
     */
    private static final double IMG_FACTOR = 0.67;
    /**
     * Divisor applied to the shorter screen side, so about three and a half thumbnails fit across
     * the strip.
     */
    private static final double THUMBS_SHOWN = 3.5;

    public static final String TAG = "GalleryPagerFragment";
    public static final String KEY_GALLERY = "keyGallery";
    public static final String KEY_ROTATE_IMAGE = "rotateImage";
    public static final String KEY_IS_PRIME = "is_prime";
    public static final String KEY_ARTICULO_BASE_GPF = "key_articulo_base_GPF";

    // Info states are bit masks: bit INFO_POS_THUMB shows the thumbnails, bit INFO_POS_TEXT shows the caption
    private static final int INFO_STATE_HIDDEN = 0;
    private static final int INFO_POS_THUMB = 1;
    private static final int INFO_POS_TEXT = 2;
    /**
     * Equals 1 | 4 = 5: checkBit(5, 1) is false and checkBit(5, 2) is true, so only the caption
     * shows.
     */
    private static final int INFO_STATE_TEXT_ONLY = INFO_POS_THUMB | (1 << INFO_POS_TEXT);
    /**
     * Equals 1 | 2 | 2 | 4 = 7: bits 1 and 2 are both set, so thumbnails and caption both show;
     * the low bit of value 1 is never tested by checkBit.
     */
    private static final int INFO_STATE_VISIBLE = INFO_POS_THUMB | INFO_POS_TEXT |  (1 << INFO_POS_THUMB) | (1 << INFO_POS_TEXT);

    private Activity mActivity;
    private GalleryViewPager mImagePager;
    private boolean fullscreen;
    private int currentItem;
    private boolean rotateImage;
    /**
     * Current visibility mask, one of the INFO_STATE constants; updateInfo applies it to the
     * views.
     */
    private int infoState;
    private boolean isPrime;
    private TextView txtDetail;
    private RecyclerView mRecycler;
    private SimpleThumbAdapter mAdapter;
    /**
     * Photos behind the pager, the thumbnails and the captions; a page position indexes straight
     * into this array in single-image mode.
     */
    private Foto[] fotos;
    private ArticuloGaleria galeria;
    private boolean isLibre;
    private String is3idfp;
    private String is3Fecha;
    private boolean hasArticle;
    /**
     * Article that owns the gallery; null when the fragment was created from a gallery alone.
     */
    private ArticuloBase ab;
    private Toolbar toolbar;
    private LinearLayout bottomMenu;
    /**
     * Save-to-folder callback handed to Share; rebuilt on every share click and null when there is
     * nothing to save.
     */
    private Share.OnMyFolderClick mfc;
    private Context ctx;
    private GalleryPagerFragmentViewModel viewModel;

    /**
     * The caption and thumbnails start visible until init copies a stored state from the
     * ViewModel.
     */
    public GalleryPagerFragment(){
        infoState = INFO_STATE_VISIBLE;
    }

    /**
     * Values go into fields rather than the arguments bundle, so a fragment the system recreates
     * through the no-argument constructor gets them back only from the ViewModel that init reads.
     */
    public static GalleryPagerFragment getInstance(ArticuloGaleria galeria, boolean rotateImage, boolean isPrime){
        GalleryPagerFragment pagerFragment =  new GalleryPagerFragment();
        pagerFragment.galeria = galeria;
        pagerFragment.rotateImage = rotateImage;
        pagerFragment.isPrime = isPrime;
        return pagerFragment;
    }

    public static GalleryPagerFragment getInstance(ArticuloBase articuloBase ,ArticuloGaleria galeria, boolean rotateImage){
        GalleryPagerFragment pagerFragment =  new GalleryPagerFragment();
        pagerFragment.galeria = galeria;
        pagerFragment.ab = articuloBase;
        pagerFragment.rotateImage = rotateImage;
        return pagerFragment;
    }

    /**
     * Runs only when the article has no Extras and a gallery exists: it builds Extras titled after
     * the gallery, with the gallery as its single entry. Extras that already exist are left as
     * they are.
     */
    private void setGaleria(ArticuloBase articuloBase){
        if ((articuloBase.getExtras() == null) && (this.galeria!=null)) {
            Extras extras = new Extras();
            ArrayList<ArticuloBase> nuevaLista = new ArrayList<>();
            extras.setTitulo(galeria.getTitulo());
            nuevaLista.add(this.galeria);
            extras.setLstExtras(nuevaLista);
            articuloBase.setExtras(extras);
        }
    }

    /**
     * Copies every restorable field from the ViewModel, overwriting what getInstance set. The
     * ViewModel survives a configuration change, so a rebuilt view gets the same gallery and info
     * state back.
     */
    private void init() {
        if(viewModel != null) {
            this.infoState = viewModel.getInfostate();
            this.rotateImage = viewModel.isRotateImage();
            this.fullscreen = viewModel.isFullscreen();
            this.galeria = viewModel.getArticuloGaleria();
            this.isPrime = viewModel.isPrime();
            this.ab = viewModel.getArticuloBase();
        }
    }

    /**
     * Picks the photo source and the stats identifiers. With an article, its canonical URL gets
     * the Cxense hit and, for an Articulo, its stats fields are used. Without an article, or when
     * the gallery has no photos, the gallery's URL and stats fields are used instead. If galeria
     * is null, fotos stays unset.
     */
    private void restoreData(Context context) {
        fullscreen = false;
        List<Foto> fotosLst = new ArrayList<>();
        if (ab != null) {
            GRCxense.sendCXenseHit(Utils.getDataManager(getActivity()).getConfig("CX_USER"), "api&user&YOUR_CXENSE_PERSISTED_ID"
                    , Utils.getSiteGroupId(context), ab.getUrlCanonica(), Utils.getReffpUser(context), Utils.getDataManager(context).getConfig("idgrupo"));
            if (ab instanceof Articulo) {
                hasArticle = true;
                Articulo articulo = (Articulo)ab;
                is3Fecha = articulo.getIs3fechapub();
                is3idfp = articulo.getIs3idfp();
                isLibre = (articulo).isLibre();
            }
        }
        if ( ab != null) {
            if(galeria != null){
                fotosLst.addAll(Arrays.asList(galeria.getFotos()));
            }
        }
        // Reached with an empty list when ab is null or the gallery returned no photos; the
        // gallery then supplies both the photos and the stats values.
        if (!Utils.isNullorEmptyList(fotosLst)) {
            fotos = fotosLst.toArray(new Foto[0]);
        } else if (galeria != null) {
            GRCxense.sendCXenseHit(Utils.getDataManager(getActivity()).getConfig("CX_USER"), "api&user&YOUR_CXENSE_PERSISTED_ID"
                    , Utils.getSiteGroupId(context), galeria.getUrlCanonica(), Utils.getReffpUser(context), Utils.getDataManager(context).getConfig("idgrupo"));
            fotos = this.galeria.getFotos();
            is3Fecha = galeria.getIs3fechapub();
            is3idfp = galeria.getIs3idfp();
            isLibre = galeria.isLibre();
        }
    }

    /**
     * Each info-button press advances 7 → 5 → 0. At 0 a press hides the toolbar and bottom menu
     * and enters fullscreen while the state stays 0. The press after that restores the bars and
     * returns to 7.
     */
    private void nextInfoState() {
        switch (infoState) {
            case INFO_STATE_TEXT_ONLY:
                infoState = INFO_STATE_HIDDEN;
                break;
            case INFO_STATE_VISIBLE:
                infoState = INFO_STATE_TEXT_ONLY;
                viewModel.setInfostate(infoState);
                break;
            case INFO_STATE_HIDDEN:
                // The toolbar's visibility, not infoState, tells which half of the hidden state
                // the screen is in. This needs the toolbar found in onViewCreated.
                if (toolbar.getVisibility() == View.VISIBLE) {
                    toolbar.setVisibility(View.GONE);
                    bottomMenu.setVisibility(View.GONE);
                    viewModel.setFullscreen(true);
                    enterFullscreen();
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                    bottomMenu.setVisibility(View.VISIBLE);
                    infoState = INFO_STATE_VISIBLE;
                    viewModel.setFullscreen(false);
                    viewModel.setInfostate(infoState);
                    exitFullscreen();
                }
                break;
            default:
                infoState = INFO_STATE_HIDDEN;
                viewModel.setInfostate(infoState);
                break;
        }
    }

    /**
     * Tests the bit at the given position, e.g. checkBit(5, 1) computes 5 & 2 = 0 and returns
     * false.
     */
    private boolean checkBit(int num, int position) {
        return (num & (1 << position)) > 0;
    }

    /**
     * Bit 1 drives the thumbnail strip and bit 2 the caption; GONE removes each view from the
     * layout.
     */
    private void updateInfo() {
        mRecycler.setVisibility(checkBit(infoState,INFO_POS_THUMB) ? View.VISIBLE : View.GONE);
        txtDetail.setVisibility(checkBit(infoState,INFO_POS_TEXT) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast assumes the host is an Activity; the later click and fullscreen code relies on
        // mActivity being set here.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery_pager, container, false);

        // Restore state
        initViewModel();
        init();
        ctx = inflater.getContext();
        // fotos must be filled before the sizing and page-count code below reads fotos.length.
        restoreData(ctx);

        // Set configurations
        int defWidth = Math.min(Screen.getWidth(ctx), Screen.getHeight(ctx));
        // E.g. a 1080×1920 screen gives defWidth 1080, thumbWidth (int)(1080 / 3.5) = 308 and
        // thumbHeight (int)(308 × 0.67) = 206.
        int thumbWidth = (int) (((double) defWidth)/THUMBS_SHOWN);
        int thumbHeight = (int) (thumbWidth * IMG_FACTOR);

        if (mActivity instanceof GalleryActivity) {
            // The starting index comes from the host activity, so the pager and the thumbnails
            // open on the photo the activity was showing; the counter reads e.g. "01 de 12" for
            // index 0 of 12.
            currentItem = ((GalleryActivity) mActivity).getCurrentItem();
            ((GalleryActivity) mActivity).updatePageText(String.format("%02d de %02d", currentItem + 1, fotos.length));
        }

        mImagePager = rootView.findViewById(R.id.galleryBig);
        // Keeps one page on each side of the current one alive.
        mImagePager.setOffscreenPageLimit(1);
        // viewType 4 selects one image per page, so the page count equals the number of photos.
        ZoomImagePagerAdapter imagePagerAdapter = new ZoomImagePagerAdapter(getChildFragmentManager(),
                fotos, Screen.getHeight(ctx), 4);
        mImagePager.setAdapter(imagePagerAdapter);
        mImagePager.setCurrentItem(currentItem);

        txtDetail = rootView.findViewById(R.id.txt_gallery_detail);
        txtDetail.setText(fotos[currentItem].getPie());
        bottomMenu = rootView.findViewById(R.id.bottom_menu);

        Map<String, Style> styles = Utils.getDataManager(getActivity()).getStyles(5);
        Style style = styles.containsKey("pieGaleria") ? styles.get("pieGaleria") : null;
        // The caption size is overridden only when the "pieGaleria" style from group 5 gives a
        // positive textSize.
        if (style != null && style.getProperty("textSize").getSize() > 0) {
            int sizeFontTag = style.getProperty("textSize").getSize();
            TextView textView = rootView.findViewById(R.id.txt_gallery_detail);
            textView.setTextSize(sizeFontTag);
        }

        List<Foto> thumbs = new ArrayList<>(ArrayUtils.toArrayList(fotos));
        mRecycler = rootView.findViewById(R.id.recycler_gallery);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        mAdapter = new SimpleThumbAdapter(inflater, new ArrayList<>(thumbs), thumbWidth, thumbHeight,
                v -> mImagePager.setCurrentItem((int) v.getTag()), false);
        mRecycler.setAdapter(mAdapter);

        // Highlights and scrolls to the starting thumbnail, because no page-change event fires for
        // the first page.
        mAdapter.setItemSelected(currentItem);
        mRecycler.scrollToPosition(currentItem);

        rootView.findViewById(R.id.btn_info_gallery).setOnClickListener(ocListener);
        rootView.findViewById(R.id.btn_view_type).setOnClickListener(ocListener);

        // The share button is hidden when the current photo has no tipowss value and wired up
        // otherwise; the lookup indexes galeria's photos with the activity's index.
        if (Utilities.isNullorEmpty(galeria.getFotos()[((GalleryActivity) mActivity).getCurrentItem()].getTipowss())) {
            rootView.findViewById(R.id.btn_gallery_share).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.btn_gallery_share).setOnClickListener(ocListener);
        }
        if (hasArticle) {
            rootView.findViewById(R.id.btn_view_article).setOnClickListener(ocListener);
            rootView.findViewById(R.id.btn_view_article).setVisibility(View.VISIBLE);
        }
        if (rotateImage) {
            View btnRotate90 = rootView.findViewById(R.id.btn_rotate_90);
            btnRotate90.setVisibility(View.VISIBLE);
            btnRotate90.setOnClickListener(ocListener);
        }
        // Sends stats event "71" each time the view is created.
        Utils.sendInfostats(getActivity(), "71", is3idfp, is3Fecha, isLibre, InfoStats3.getEdicion(ctx));
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar belongs to the activity, so it is looked up after the view exists and before
        // onResume can hide it.
        this.toolbar = mActivity.findViewById(R.id.main_toolbar);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mImagePager != null) {
            // The listener is added here and removed in onPause, so repeated resumes never
            // register it twice.
            mImagePager.addOnPageChangeListener(opcListener);
            if (mActivity instanceof GalleryActivity) {
                mImagePager.setCurrentItem(
                        ((GalleryActivity) mActivity).getCurrentItem());
            }
        }

        // Applies the stored info state, since views inflated in onCreateView keep their layout
        // defaults.
        updateInfo();
        if (fullscreen) {
            toolbar.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.GONE);
            enterFullscreen();
        }
    }

    @Override
    public void onPause() {
        if (mImagePager != null)
            mImagePager.removeOnPageChangeListener(opcListener);

        super.onPause();
    }

    private ViewPager.OnPageChangeListener opcListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Writes the new index back to the activity, which other buttons read, and refreshes
            // the counter and the caption, rendered through Utils.fromHtml.
            if (mActivity instanceof GalleryActivity) {
                ((GalleryActivity) mActivity).setCurrentItem(pos);
                ((GalleryActivity) mActivity).updatePageText(
                        String.format("%02d de %02d", pos + 1, fotos.length));
                ((TextView) getView().findViewById(R.id.txt_gallery_detail)).setText(Utils.fromHtml(fotos[pos].getPie()));
            }

            // Keeps the thumbnail strip on the visible photo, whether the change came from a swipe
            // or from a thumbnail tap.
            mRecycler.smoothScrollToPosition(pos);
            mAdapter.setItemSelected(pos);
        }
    };

    /**
     * Builds one GalleryPageFragment per page, either one photo per page or two photos side by
     * side.
     */
    private class ZoomImagePagerAdapter extends FragmentStatePagerAdapter {
        private List<String> fotosUrls = new ArrayList<>();
        private List<String> fotosR = new ArrayList<>();
        private List<String> fotosL = new ArrayList<>();
        private int total;
        private int viewType;

        ZoomImagePagerAdapter(FragmentManager fm, Foto[] values, int height,
                                     int viewType) {
            // With this behaviour only the visible page fragment is resumed; the off-screen pages
            // stop at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

            // View type 4 shows one image per page; otherwise images are paired left/right
            if (viewType == 4) {
                for (Foto foto : values)
                    fotosUrls.add(foto.getImageUrl());

                total = fotosUrls.size();
            } else {
                // Even indices go to fotosR and odd ones to fotosL. E.g. 5 photos give fotosR [0,
                // 2, 4] and fotosL [1, 3], so the pages are (none, 0), (1, 2), (3, 4).
                for (int i = 0, j = 1;
                    i <= values.length; i+=2, j+=2) {
                    if (j < values.length)
                        fotosL.add(values[j].getImageUrl());

                    if (i < values.length)
                        fotosR.add(values[i].getImageUrl());
                }

                // The extra page exists because page 0 has no left image. With 4 photos, fotosL
                // [1, 3] gives 3 pages and the last one is (3, none).
                total = fotosL.size() + 1;
            }
            this.viewType = viewType;
        }

        @Override
        public int getCount() {
            return total;
        }

        @Override
        public Fragment getItem(int position) {
            if (viewType == 4) {
                // The video folio comes from the outer fotos array, so that array must match the
                // values passed to the constructor.
                return GalleryPageFragment.getInstance(fotosUrls.get(position),
                        position, 0.0f, viewType, null, fotos[position].getFtVidFolio());
            } else {
                String left = null;
                String right = null;
                // Page p pairs fotosL[p - 1], photo 2p - 1, with fotosR[p], photo 2p; either side
                // is null when it is out of range.
                if (position > 0)
                    left = fotosL.get(position - 1);
                if (position < fotosR.size())
                    right = fotosR.get(position);

                return GalleryPageFragment.getInstance(left, right, position, 0.0f, viewType, null);
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes the pager rebuild every page whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }
    }

    private final View.OnClickListener ocListener = view -> {
        // Clicks do nothing unless the navigation status reads "1".
        if (CierreApp.getStatusNavegacion().equals("1")) {
            switch (view.getId()) {
                case R.id.btn_rotate_90:
                    int idx = ((GalleryActivity)mActivity).getCurrentItem();
                    // Finds the page view whose tag is the current index as a string; the
                    // ImageView inside it holds the displayed bitmap.
                    View detailLayout = mImagePager.findViewWithTag(String.valueOf(idx));
                    ImageView imageView = detailLayout.findViewById(R.id.PhotoDetail_tiv_main);
                    Matrix matrix = imageView.getImageMatrix();
                    // setRotate replaces the matrix with a pure -90° turn, so the copy below is
                    // rotated but not scaled.
                    matrix.setRotate(-90f);
                    BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                    if (drawable != null) {
                        Bitmap bitmap = drawable.getBitmap();
                        // Makes a new rotated bitmap with width and height swapped, e.g. 800×600
                        // becomes 600×800. Each press turns the image shown a further 90°
                        // counter-clockwise.
                        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                bitmap.getHeight(), matrix, true);
                        imageView.setImageBitmap(rotated);
                    }
                    break;

                case R.id.btn_info_gallery:
                    nextInfoState();
                    updateInfo();
                    break;

                case R.id.btn_view_article:
                    if (ab != null) {
                        // Makes sure the article carries the gallery in its Extras before the
                        // detail screen opens.
                        setGaleria(ab);
                        DataBaseManager dataManager = Utils.getDataManager(getContext());
                        String suburbanasId = dataManager.getConfig("selectedSuburbanaId");

                        List<ArticuloBase> articulos = new ArrayList<>();
                        articulos.add(ab);

                        // The detail screen gets a one-item list holding just this article.
                        DetailActivity.open(getContext(), articulos, ab, suburbanasId, ab.getId(), false);
                    } else {
                        // Without an article there is nothing to open, so the gallery activity
                        // closes instead.
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                    break;

                case R.id.btn_view_type:
                    ((GalleryActivity) mActivity).loadGrid();
                    Utils.sendInfostats(getActivity(), "06", "DesarrolloMovil_381",
                            is3Fecha, isLibre, null);
                    break;

                case R.id.btn_gallery_share:
                    if (ab != null) {
                        setGaleria(ab);
                        // Saves the article to the user's folder. saveToMyFolder returning 1 means
                        // saved, 0 means it already exists and anything else is an error, each
                        // with its own toast.
                        mfc = folder -> {
                            int saveState = Utils.getDataManager(getContext()).saveToMyFolder(ab);
                            String message = saveState == 1 ? "El elemento ha sido guardado" :
                                    saveState == 0 ? "El elemento ya existe" :
                                            "Ocurrió un error, inténtalo más tarde";

                            // The toast and the stats event "23" are posted to the main looper, so
                            // they run on the UI thread whatever thread Share calls back on.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                if (getActivity() != null) {
                                    Utils.sendInfostats(mActivity,
                                            "23",
                                            ab.getIs3idfp(),
                                            ab.getIs3fechapub(),
                                            ab.isLibre(),
                                            InfoStats3.getEdicion(getActivity().getApplicationContext()));
                                }

                            });

                        };
                    } else if (galeria != null && !isPrime) {
                        // With no article, the gallery itself is saved, but only when isPrime is
                        // false.
                        mfc = folder -> {
                            int saveState = Utils.getDataManager(getContext()).saveToMyFolder(galeria);
                            String message = saveState == 1 ? "El elemento ha sido guardado" :
                                    saveState == 0 ? "El elemento ya existe" :
                                            "Ocurrió un error, inténtalo más tarde";

                            new Handler(Looper.getMainLooper()).post(() -> {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                if (getActivity() != null) {
                                    Utils.sendInfostats(mActivity,
                                            "23",
                                            galeria.getIs3idfp(),
                                            galeria.getIs3fechapub(),
                                            galeria.isLibre(),
                                            InfoStats3.getEdicion(getActivity().getApplicationContext()));
                                }
                            });
                        };
                    }else{
                        // Neither an article nor a non-prime gallery can be saved, so no folder
                        // callback is passed.
                        mfc = null;
                    }
                    // Shares the photo at the activity's current index.
                    Bundle shareContent = Utils.getShareContent(mActivity, fotos[((GalleryActivity) mActivity).getCurrentItem()]);
                    // The share keys use selectedSuburbanaId parsed as an int, falling back to 0
                    // when it can't be parsed, then turned back into a string.
                    Share.getInstance(Utils.getShareConfigs(mActivity), Utils.getShareKeys(mActivity,
                            String.valueOf(Utils.coarseInt(Utils.getDataManager(mActivity).getConfig(
                                    "selectedSuburbanaId"), 0))))
                            .share(mActivity, shareContent, 0,
                            share -> {
                                // Every share result except code 6 is mapped to a stats module
                                // with Utils.getSharedModule and reported.
                                if (share!=6)
                                    Utils.sendInfostats(mActivity, Utils.getSharedModule(share),
                                        is3idfp, is3Fecha, isLibre,
                                            InfoStats3.getEdicion(ctx));
                            }, mfc);
                    break;
                case R.id.detail_btn_back:
                    mActivity.onBackPressed();
                    break;
                default:
                    Log.e(TAG, "onClick(): unknown view");
                    break;
            }
        }
    };

    private void enterFullscreen() {
        Window window = mActivity.getWindow();
        // On API 30 and up, content is drawn under the system bars, both status and navigation
        // bars are hidden, and a swipe shows them for a moment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // Below API 30, only the status bar is hidden, through the older flag.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }

    private void exitFullscreen() {
        Window window = mActivity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(true);
            // Restores fitting content to the system bars and shows both bars again.
            window.getInsetsController().show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
        } else {
            // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every earlier UI flag.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    private void initViewModel() {
        // The factory takes the fields set by getInstance and starts the info state fully visible.
        GalleryPagerFragmentViewModel.Factory factory = new GalleryPagerFragmentViewModel.Factory(ab, galeria, rotateImage, INFO_STATE_VISIBLE, isPrime);
        viewModel = new ViewModelProvider(this, factory).get(GalleryPagerFragmentViewModel.class);
    }
}
