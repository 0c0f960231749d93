/*
 * Shows one magazine page, or a two-page spread, as zoomable images inside a pager-style screen. A
 * factory method packs the image URLs, page position, aspect ratio, view type and an optional
 * video folio into the fragment arguments, and onAttach copies them into fields. onCreateView
 * picks the single or double layout from the view type, then cargarImagenMaximizar fetches each
 * image's bytes and hands each image to Picasso using the URL kept in the view tag. The listener
 * and the image width are static, so every instance shares them. In a spread, zooming one page
 * hides the other page.
 */
package com.tallevel.sociales.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.tallevel.grdroid.conexion.Net;
import com.tallevel.grdroid.interfaces.DownloadListener;
import com.tallevel.grdroid.interfaces.SwitchViewListener;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.media.Video;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.sociales.R;
import com.tallevel.sociales.activities.ImpresaPaginaActivity;
import com.tallevel.sociales.activities.MainActivity;
import com.tallevel.sociales.activities.MediaActivity;
import com.tallevel.sociales.parser.VideoFotoTiendaParser;
import com.tallevel.sociales.utils.Utils;
import com.tallevel.sociales.views.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class GalleryPageFragment extends Fragment {

    /**
     * Only doble assigns this field, so it stays null in the single-page view;
     * cargarImagenMaximizar and switchView use that null to tell the two modes apart.
     */
    ImageView imgDerecha;
    /**
     * View-type values read by onCreateView. Any other value, or a missing one, gives a blank
     * View.
     */
    public static final int KEY_IS_VIEW_INDIVIDUAL_IMG = 4;
    public static final int KEY_IS_VIEW_DOBLE_IMG = 5;
    private static final String TAG = GalleryPageFragment.class.getSimpleName();
    private static final String KEY_IMG_IZQ = "imagen_isquierda";
    private static final String KEY_IMG_DER = "imagen_derecha";
    private static final String KEY_POSICION = "posicion_imagen";
    private static final String KEY_PLAY_VISIBLE = "play_visible";
    private static final String KEY_VIDEO_FOLIO = "video_folio";
    private static final String KEY_URLPDF_IZQ = "url_pdf_izq";
    private static final String KEY_URLPDF_DER = "url_pdf_der";
    private static final String KEY_ASPECT = "aspect";
    private static final String KEY_TIPO_VISTA = "tipo_vista";
    /**
     * Computed once, in the first onAttach, as the longer screen side, and then shared by all
     * instances. It is the width asked for in transformed image URLs and the base for the half
     * widths set in switchView.
     */
    private static int imgWidth = 0;
    /**
     * Shared by all instances; each getInstance call replaces it, so the listener passed last is
     * the one every page's click reaches.
     */
    private static SwitchViewListener sListener;
    private Context ctx;
    private String mUrlImgIzq;
    private String mUrlImgDer;
    private int posicion;
    private boolean playVisible;
    private String videoFolio;
    private ImageView imgIzquierda;
    /**
     * Filled by Net.downloadImage. A non-empty buffer makes cargarImagenMaximizar skip the
     * download and load the image straight away.
     */
    private ByteArrayOutputStream imgBytesIzq = new ByteArrayOutputStream();
    private ByteArrayOutputStream imgBytesDer = new ByteArrayOutputStream();
    private Activity mActivity;
    /**
     * Used by doble as the fraction of half the screen width given to each page; zero or less
     * means the full half.
     */
    private float aspectRatio;

    /**
     * Builds a two-page spread: the left and right URLs are stored under both the image keys and
     * the PDF keys. No video keys are set, so onAttach falls back to no play icon.
     */
    public static GalleryPageFragment getInstance(String urlIzq, String urlDer, int position, float rAspect, int tipo, SwitchViewListener listener) {
        GalleryPageFragment mFragment = new GalleryPageFragment();

        Bundle args = new Bundle();
        args.putString(KEY_IMG_IZQ, urlIzq);
        args.putString(KEY_IMG_DER, urlDer);
        args.putString(KEY_URLPDF_IZQ, urlIzq);
        args.putString(KEY_URLPDF_DER, urlDer);
        args.putInt(KEY_POSICION, position);
        args.putFloat(KEY_ASPECT, rAspect);
        args.putInt(KEY_TIPO_VISTA, tipo);

        mFragment.setArguments(args);
        sListener = listener;
        return mFragment;
    }

    /**
     * Single-image variant: only the left keys are set, so mUrlImgDer ends up null.
     */
    public static GalleryPageFragment getInstance(String url, int position, float rAspect, int tipo, SwitchViewListener listener) {
        GalleryPageFragment mFragment = new GalleryPageFragment();
        Bundle args = new Bundle();
        args.putString(KEY_IMG_IZQ, url);
        args.putString(KEY_URLPDF_IZQ, url);
        args.putInt(KEY_POSICION, position);
        args.putFloat(KEY_ASPECT, rAspect);
        args.putInt(KEY_TIPO_VISTA, tipo);

        mFragment.setArguments(args);
        sListener = listener;
        return mFragment;
    }

    public static GalleryPageFragment getInstance(String url, int position, float rAspect, int tipo, SwitchViewListener listener, String videofolio) {
        GalleryPageFragment mFragment = new GalleryPageFragment();
        // The play icon is shown only when a non-empty folio is given. The folio is stored even
        // when it is empty.
        boolean playVisible = !Utils.isNullOrEmpty(videofolio);
        Bundle args = new Bundle();
        args.putString(KEY_IMG_IZQ, url);
        args.putString(KEY_URLPDF_IZQ, url);
        args.putInt(KEY_POSICION, position);
        args.putFloat(KEY_ASPECT, rAspect);
        args.putInt(KEY_TIPO_VISTA, tipo);
        args.putBoolean(KEY_PLAY_VISIBLE, playVisible);
        args.putString(KEY_VIDEO_FOLIO, videofolio);

        mFragment.setArguments(args);
        sListener = listener;
        return mFragment;
    }

    /**
     * Reads the arguments here, before onCreateView, so the layout methods can rely on the fields.
     * The cast means the host context must be an Activity. Missing keys fall back to false for the
     * play flag and "" for the folio.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            this.mUrlImgIzq = args.getString(KEY_IMG_IZQ);
            this.mUrlImgDer = args.getString(KEY_IMG_DER);
            this.posicion = args.getInt(KEY_POSICION);
            this.playVisible = args.getBoolean(KEY_PLAY_VISIBLE, false);
            this.videoFolio = args.getString(KEY_VIDEO_FOLIO, "");
            this.aspectRatio = args.getFloat(KEY_ASPECT);
        }
        this.ctx = context;
        this.mActivity = (Activity) this.ctx;
        // Taking the larger of width and height makes the value independent of the orientation at
        // first attach. Later instances keep the first value.
        imgWidth = imgWidth == 0 ? Math.max(Screen.getWidth(context), Screen.getHeight(context)) : imgWidth;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }//onCreate()

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int tipo = 0;
        View view;
        if (args != null) {
            tipo = args.getInt(KEY_TIPO_VISTA);
        }
        // The position is stored as a String tag on the root view so it can be found by tag. The
        // blank default view gets no tag.
        switch (tipo) {
            case KEY_IS_VIEW_DOBLE_IMG:
                view = doble(inflater, container);
                view.setTag(String.valueOf(this.posicion));
                break;
            case KEY_IS_VIEW_INDIVIDUAL_IMG:
                view = individual(inflater, container);
                view.setTag(String.valueOf(this.posicion));
                break;
            default:
                view = new View(inflater.getContext());
                break;
        }
        return view;
    }

    /**
     * Single page: the progress bar is shown until Picasso reports success or error. The tag holds
     * the raw URL that setImagePicasso loads.
     */
    private View individual(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
        showProgress(view, true);
        imgIzquierda = (TouchImageView) view.findViewById(R.id.PhotoDetail_tiv_main);
        imgIzquierda.setTag(this.mUrlImgIzq);

        // Inside ImpresaPaginaActivity the single image has its click listener cleared, so a tap
        // does not call the shared switch listener.
        if (view.getContext() instanceof ImpresaPaginaActivity) {
            imgIzquierda.setOnClickListener(null);
        }
        cargarImagenMaximizar(view, inflater.getContext());
        return view;
    }

    /**
     * Two-page spread. Both images call the shared SwitchViewListener on click. In
     * ImpresaPaginaActivity they also report zoom changes, so zooming one page can hide the other.
     */
    private View doble(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.image_detail_fragment_doble, container, false);
        showProgress(view, true);
        imgIzquierda = (TouchImageView) view.findViewById(R.id.PhotoDetailD_tiv_left);
        imgDerecha = (TouchImageView) view.findViewById(R.id.PhotoDetailD_tiv_right);

        imgIzquierda.setOnClickListener(cListener);
        imgDerecha.setOnClickListener(cListener);

        if (view.getContext() instanceof ImpresaPaginaActivity) {
            TouchImageView tib = (TouchImageView) imgIzquierda;
            TouchImageView tid = (TouchImageView) imgDerecha;
            tib.setOnTouchImageViewListener(touchImageViewListener);
            tid.setOnTouchImageViewListener(touchImageViewListener);
        } else {
            imgIzquierda.setOnClickListener(cListener);
            imgDerecha.setOnClickListener(cListener);
        }
        // On phones the two halves are cropped to fill their boxes; tablets keep the scale type
        // set in the layout.
        if (!Screen.isTablet(ctx)) {
            imgIzquierda.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgDerecha.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Each page gets half the screen width scaled by aspectRatio. Example: a width of 1080
        // gives wImg 540; with aspect 0.75, 540×0.25 = 135, and 540 − 135 = 405 px per page. With
        // aspect 0 or less the first step is skipped, so each page is 540.
        int wImg = Screen.getWidth(view.getContext()) / 2;

        double widthCorrecto = 0;
        if (this.aspectRatio > 0)
            widthCorrecto = wImg * (1 - aspectRatio);

        widthCorrecto = wImg - widthCorrecto;
        RelativeLayout.LayoutParams rlpIzquiera = new RelativeLayout.LayoutParams((int) widthCorrecto, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The left page hugs the right edge of its own container, which puts it flush against the
        // right page.
        rlpIzquiera.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RelativeLayout.LayoutParams rlpDerecha = new RelativeLayout.LayoutParams((int) widthCorrecto, RelativeLayout.LayoutParams.MATCH_PARENT);
        imgIzquierda.setLayoutParams(rlpIzquiera);
        imgDerecha.setLayoutParams(rlpDerecha);
        // setImagePicasso reads these tags as the URLs to load, so they must be set before
        // cargarImagenMaximizar runs.
        imgIzquierda.setTag(this.mUrlImgIzq);
        imgDerecha.setTag(this.mUrlImgDer);

        cargarImagenMaximizar(view, inflater.getContext());
        return view;
    }

    /**
     * Loads the left image, and the right one in a spread. When a byte buffer is still empty, it
     * downloads the transformed URL into it and calls setImagePicasso on completion. Otherwise it
     * calls setImagePicasso at once. If the left URL is empty, the progress bar is hidden instead.
     */
    public void cargarImagenMaximizar(View v, Context context) {
        // Also reached when imgIzquierda is null. setImagePicasso then does nothing because of its
        // null check.
        if (imgIzquierda != null && this.imgBytesIzq.size() == 0) {
            if (!Utils.isNullorEmpty(mUrlImgIzq)) {
                String urlIzq = Utils.getTransformedURL(v.getContext(), this.mUrlImgIzq, null, imgWidth, 0);
                Log.v("GalleryPage", "Going to download LEFT " + urlIzq);
                Net.downloadImage(context, this.imgBytesIzq, urlIzq, new DownloadListener() {
                    @Override
                    public void onImagesReady() {
                        Log.d("GalleryPage", "onImagesReady" + GalleryPageFragment.this.imgBytesIzq.size());
                        // getView() is used here because the callback may arrive after the view
                        // passed in has been replaced. After onDestroyView the image field is
                        // null, and the call does nothing.
                        setImagePicasso(getView(), imgIzquierda);
                    }

                    @Override
                    public void onXMLReady(boolean gotXML) {
                    }
                });
            } else {
                v.findViewById(R.id.ImpresaPDF_pbr_top).setVisibility(View.GONE);
            }
        } else {
            setImagePicasso(v, imgIzquierda);
        }
        if (imgDerecha != null) {
            if (this.imgBytesDer.size() == 0) {
                // The right image is requested shortly after the left one
                Handler handler = new Handler(Looper.getMainLooper());
                // The right download is posted 250 ms later on the main thread. By then the view
                // may be gone, so getView() is checked before any work is done.
                handler.postDelayed(() -> {
                    View rootView = getView();
                    if (rootView != null) {
                        if (!Utils.isNullorEmpty(mUrlImgDer)) {
                            String urlDer = Utils.getTransformedURL(rootView.getContext(), mUrlImgDer, null, imgWidth, 0);
                            Net.downloadImage(context, imgBytesDer, urlDer, new DownloadListener() {
                                @Override
                                public void onImagesReady() {
                                    // As with the left image, once onDestroyView has nulled
                                    // imgDerecha this call has no effect.
                                    setImagePicasso(getView(), imgDerecha);
                                }

                                @Override
                                public void onXMLReady(boolean gotXML) {
                                }
                            });
                        } else {
                            rootView.findViewById(R.id.ImpresaPDF_pbr_top).setVisibility(View.GONE);
                        }
                    }
                }, 250);
            } else {
                setImagePicasso(v, imgDerecha);
            }
        }
    }

    /**
     * Fetches the video's data from a URL built from the configured articles base, "videolocal/",
     * the folio and the configured group id. VideoFotoTiendaParser fills the Video object.
     */
    private void openVideo(Context context, String videoFolio) {
        final Video video = new Video();
        Net.downloadJSON(Utils.getDataManager(context).getConfig("url_ws_articulos") + "videolocal/" + videoFolio + "/" + Utils.getDataManager(context).getConfig("idgrupo"), null, new VideoFotoTiendaParser(video), new DownloadListener() {
            @Override
            public void onXMLReady(boolean gotXML) {
                MainActivity instance = MainActivity.getInstance();
                // The player opens only when the data arrived and a MainActivity instance exists;
                // otherwise nothing happens.
                if (gotXML && instance != null) {
                    MediaActivity.openVideo(instance, video);
                }
            }

            @Override
            public void onImagesReady() {
            }
        });
    }

    /**
     * Asks the shared listener to switch views. Without a registered listener, a tap does nothing.
     */
    private View.OnClickListener cListener = v -> {
        if (sListener != null) {
            sListener.switchView(true);
        }
    };

    /**
     * Loads the URL stored in the image's tag through Picasso. Both success and error hide the
     * progress bar in v. A null image is ignored.
     */
    final void setImagePicasso(View v, ImageView img) {
        if (img != null) {
            Picasso
                    .get()
                    .load(img.getTag().toString())
                    .into(img, new Callback() {
                        @Override
                        public void onSuccess() {
                            showProgress(v, false);
                            ImageView play = v.findViewById(R.id.ivIconPlay);
                            if (play != null) {
                                // The play icon exists only in layouts that define ivIconPlay.
                                // When a video is attached, min and max zoom are both set to the
                                // current zoom, which locks the page at that scale so it cannot be
                                // zoomed.
                                play.setVisibility(playVisible ? View.VISIBLE : View.GONE);
                                if (playVisible) {
                                    TouchImageView touchImageView = (TouchImageView) img;
                                    float zoomActual = touchImageView.getCurrentZoom();
                                    touchImageView.setMaxZoom(zoomActual);
                                    touchImageView.setMinZoom(zoomActual);
                                    play.setOnClickListener((view) -> openVideo(view.getContext(), videoFolio));
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e("GalleryPageFragment", "descargaImagen() " + e.getMessage());
                            showProgress(v, false);
                        }
                    });
        }
    }

    private void setImage(View v, ImageView img, ByteArrayOutputStream baos, int indexImage) {
        Log.i("GalleryPage", "setImage requested for " + img + " // for size  " + baos.size());
        if (img != null && baos.size() > 0) {
            if (v != null && playVisible) {
                TouchImageView touchImageView = (TouchImageView) img;
                float zoomActual = touchImageView.getCurrentZoom();
                touchImageView.setMaxZoom(zoomActual);
                touchImageView.setMinZoom(zoomActual);
                ImageView play = v.findViewById(R.id.ivIconPlay);
                if (play != null) {
                    play.setVisibility(playVisible ? View.VISIBLE : View.GONE);
                    play.setOnClickListener((videoView) -> openVideo(videoView.getContext(), videoFolio));
                }
            }
            byte[] bytes = baos.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            Log.w("GalleryPage", "Setting bitmap " + bitmap.getWidth() + " X " + bitmap.getHeight());
            img.setImageBitmap(bitmap);
            try {
                baos.close();
            } catch (IOException e) {
                Log.i("GalleryPageFragment", "Ex closing baos " + e.getMessage());
            }
        }
    }

    /**
     * Only zoom events matter here; moves are ignored.
     */
    private TouchImageView.OnTouchImageViewListener touchImageViewListener = new TouchImageView.OnTouchImageViewListener() {
        @Override
        public void onMove() {
        }

        @Override
        public void onZoom(TouchImageView v) {
            // A zoomed page asks to hide its partner, and a page back at normal zoom asks to show
            // it again.
            switchView(v, !v.isZoomed());
        }
    };

    /**
     * Runs 500 ms later on the main thread, and only while the view and both images still exist,
     * so it has no effect in the single-page view. Example: with imgWidth 1920, showing gives each
     * page 960 px; hiding leaves the zoomed page at MATCH_PARENT.
     */
    public void switchView(View v, boolean visible) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (getView() != null && imgIzquierda != null && imgDerecha != null) {
                // The partner is whichever image was not passed in as v.
                View pairView = imgIzquierda == v ? imgDerecha : imgIzquierda;

                if (visible) {
                    pairView.setVisibility(View.VISIBLE);
                    this.imgIzquierda.getLayoutParams().width = GalleryPageFragment.imgWidth / 2;
                    this.imgDerecha.getLayoutParams().width = GalleryPageFragment.imgWidth / 2;
                } else {
                    pairView.setVisibility(View.GONE);
                    v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
        }, 500);
    }

    /**
     * Hiding uses INVISIBLE, which keeps the bar's space in the layout. A null view, such as
     * getView() after destruction, is ignored.
     */
    private void showProgress(View v, boolean show) {
        if (v != null) {
            v.findViewById(R.id.ImpresaPDF_pbr_top).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Clears the drawables and drops both image references, so delayed downloads and posted tasks
     * find null images and skip their work.
     */
    @Override
    public void onDestroyView() {
        if (imgDerecha != null) {
            imgDerecha.setImageDrawable(null);
            imgDerecha = null;
        }
        if (imgIzquierda != null) {
            imgIzquierda.setImageDrawable(null);
            imgIzquierda = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
