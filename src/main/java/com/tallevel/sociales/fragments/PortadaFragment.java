/*
 * Shows one front-page feed in a RecyclerView, taking articles from three tiers: fields in memory
 * (restored from a ViewModel), a local database keyed by the feed id, and the network. Loading
 * starts at fetchFromRam in onCreateView. Data under 60 seconds old is shown directly; otherwise
 * fetchFromWeb downloads a small checksum file and fetches and parses the full feed only when that
 * checksum differs from the stored one. Every successful path ends in loadData, which swaps the
 * adapter data and sends analytics hits; web loads also save articles to disk and copy state into
 * the ViewModel, which onStop refreshes again. The feed also carries ad configs for two ads: an
 * arch at the top whose height animates open or closed with scroll position, and a bottom ad that
 * is requested on downward scroll and hidden on upward scroll or when closed.
 */
package com.tallevel.sociales.fragments;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallevel.grdroid.ads.ADListener;
import com.tallevel.grdroid.ads.AdConfig;
import com.tallevel.grdroid.ads.Advertisement;
import com.tallevel.grdroid.ads.AdvertisementNexus;
import com.tallevel.grdroid.ads.BaseAdvertisement;
import com.tallevel.grdroid.ads.Placement;
import com.tallevel.grdroid.infostats.GRCxense;
import com.tallevel.grdroid.infostats.InfoStats3;
import com.tallevel.grdroid.interfaces.Reloadable;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.net.Downloader;
import com.tallevel.grdroid.net.JsonDownloader;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.adapters.PortadaAdapter;
import com.tallevel.sociales.adapters.PortadaBlockAdapter;
import com.tallevel.sociales.adapters.PortadaListAdapter;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.objects.Header;
import com.tallevel.sociales.objects.IS3;
import com.tallevel.sociales.objects.Seccion;
import com.tallevel.sociales.parser.PortadaParser;
import com.tallevel.sociales.utils.Utils;
import com.tallevel.sociales.viewmodels.PortadaFragmentViewModel;
import com.tallevel.sociales.views.CustomScrollViewArco;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PortadaFragment#getInstance(String, String)} factory method to create an instance of this fragment.
 */
public class PortadaFragment extends Fragment implements ADListener, Reloadable {

    public static final String KEY_PRINCIPAL = "pfPrincipal";
    public static final String TAG = "PortadaFragment";
    public static final String KEY_PIS3 = "pIS3";
    /**
     * JSON and CHECKSUM_JSON derive the checksum URL from the feed URL, e.g. ".../home.json"
     * becomes ".../home_checksum.json"; CHECKSUM is the field read from that response.
     */
    private static final String JSON = ".json";
    private static final String CHECKSUM_JSON = "_checksum.json";
    private static final String CHECKSUM = "checksum";
    /**
     * Compared with the "modo_texto" config in onCreateView to decide whether the adapter starts
     * in reader mode.
     */
    private static final String ON = "1";

    private static final String KEY_ARTICULOS = "pfArticulos";
    private static final String KEY_HEADER = "pfHeader";
    private static final String KEY_IS3 = "pfIS3";
    private static final String KEY_TIMESTAMP = "pfTimestamp";
    private static final String KEY_CHECKSUM = "pfChecksum";
    /**
     * KEY_ID_PORTADA and KEY_FEED_URL carry the arguments set by getInstance, which initViewModel
     * reads back to seed the ViewModel.
     */
    private static final String KEY_FEED_URL = "pfFeedUrl";
    private static final String KEY_ID_PORTADA = "idPortada";
    private static final String KEY_AD_CONFIG_LIST = "pfAdConfigs";


    private Header mHeader;
    private IS3 mIS3;
    private String mFeedUrl;
    private String mId;
    /**
     * Milliseconds of the last web load or checksum confirmation; fetchFromRam treats memory data
     * as fresh for 60 seconds after it, and 0 means never loaded.
     */
    private long mTimestamp;

    private PortadaAdapter mPortadaAdapter;
    private List<ArticuloBase> mLstArticulos;
    /**
     * Checksum of the last feed whose download was started; an empty value never equals a fetched
     * checksum, so it forces the next refresh to download the full feed.
     */
    private String mChecksum = "";
    /**
     * lastAdTimestamp and adHeigth are written when the bottom HTML ad refreshes; adHeigth is in
     * pixels.
     */
    private long lastAdTimestamp;
    private int adHeigth;

    private Seccion seccion;
    private RelativeLayout adArcoContainer;

    /**
     * Whether the arch is currently expanded; the scroll listener flips it so each open or close
     * animation starts once per transition instead of on every scroll event.
     */
    private boolean archoShown;
    /**
     * Tracks the current scroll direction so downloadAdvertisement runs once per downward run and
     * the ad is hidden once per upward run.
     */
    private boolean showAd = false;
    private AdConfig adConfig;
    private BaseAdvertisement ad;
    /**
     * Set when the user closes the bottom ad; from then on showAdvertisement does nothing for this
     * fragment instance.
     */
    private boolean noAd;
    public static final String KEY_TOPCINCO = "pfTopCinco";
    public static final String KEY_TV = "pfTV";
    private RecyclerView rcy;
    private ObjectAnimator oaOpen;
    private ObjectAnimator oaClose;
    private CustomScrollViewArco csvArco;
    private PortadaFragmentViewModel portadaFragmentViewModel;
    private boolean loadingData;
    /**
     * True only after the arch ad reports it loaded; the scroll listener checks it before starting
     * oaOpen or oaClose, which showAdArco builds at that point.
     */
    private boolean adArcoLoaded;
    /**
     * Ad configs delivered with the feed; getConfig searches them by position name, and a
     * non-empty list is what triggers fetchAdArco.
     */
    private List<AdConfig> adConfigs = new ArrayList<>();
    /**
     * When true, ad-loaded callbacks pass false to showAdvertisement, so the ad stays hidden.
     */
    private boolean menuVisible = false;


    public PortadaFragment() { }

    /**
     * Sets the fields directly and also stores them as arguments; the fields are lost when the
     * system recreates the fragment, while the bundle survives and seeds the ViewModel, from which
     * restoreDate copies mId and mFeedUrl back.
     */
    public static PortadaFragment getInstance(String id, String feedUrl) {
        PortadaFragment fragment = new PortadaFragment();
        fragment.mId = id;
        fragment.mFeedUrl = feedUrl;

        Bundle args = new Bundle();
        args.putString(KEY_ID_PORTADA, id);
        args.putString(KEY_FEED_URL, feedUrl);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Receives the map filled by PortadaParser. Ad configs are taken first so the arch can start
     * loading while articles are shown. With articles, the load is stamped, shown, copied to the
     * ViewModel and saved under mId; without them the download or parse failed, so the checksum is
     * cleared and memory or disk data is shown as outdated.
     */
    private Downloader.DownloadListener mDownloadListener = (success, datos) -> {
        List<ArticuloBase> lstArticles = (List<ArticuloBase>) datos.get("lstArticulos");
        Header header = (Header) datos.get("header");
        IS3 iS3 = (IS3) datos.get("infostats3");
        // Overwritten on every response, null included; getConfig and the guard below treat null
        // as empty.
        adConfigs = (List<AdConfig>) datos.get("lstAdconfigs");

        if (!Utils.isNullorEmptyList(adConfigs))
            fetchAdArco(getView());

        if (!Utilities.isNullorEmptyList(lstArticles)) {
            mTimestamp = System.currentTimeMillis();
            loadData(getView(), lstArticles, header, iS3, "WEB");
            updateViewModel();
            Utils.getDataManager().saveArticles(lstArticles, mId);
        } else {
            mChecksum = "";
            if (!Utilities.isNullorEmptyList(mLstArticulos))
                loadData(getView(), mLstArticulos, mHeader, mIS3, "RAM (outdated)");
            else
                fetchFromDisk(getView(), true);
        }
    };

    /**
     * Hides the ad before setting noAd, because showAdvertisement does nothing once noAd is true;
     * the close time is saved under the "portadas" key that downloadAdvertisement reads its config
     * from.
     */
    private View.OnClickListener closeListener = v -> {
        showAdvertisement(false);
        Utils.getDataManager(v.getContext()).saveAdConfigTimestamp("portadas", System.currentTimeMillis());
        noAd = true;
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // A positive dy is a downward scroll; only the first event of such a run requests an
            // ad, and any event with dy of zero or less resets the flag and hides the ad.
            if (dy > 0) {
                if (!showAd) {
                    showAd = true;
                    Log.i("Ad Emergente", "showing emergente...");
                    downloadAdvertisement(getView());
                }
            } else {
                if (showAd) {
                    showAd = false;
                    Log.i("Ad Emergente", "not showing emergente...");
                    showAdvertisement(false);
                }
            }

            // Collapses the arch once the first visible row is past position 0 and expands it
            // again at position 0; GridLayoutManager extends LinearLayoutManager, so this also
            // covers the grid layout.
            if (adArcoLoaded) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                    if (archoShown) {
                        if (firstVisibleItemPosition > 0) {
                            archoShown = false;
                            oaClose.start();
                        }
                    } else {
                        if (firstVisibleItemPosition < 1) {
                            archoShown = true;
                            oaOpen.start();
                        }
                    }
                }

            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        }
    };

    /**
     * Showing slides the container up; hiding runs only if the container is not already INVISIBLE,
     * so repeated hide calls don't replay the animation, and it also removes the list's bottom
     * overscroll.
     */
    private void showAdvertisement(boolean show) {
        View view = getView();

        if (view != null && !noAd) {
            View v = view.findViewById(R.id.Portada_lyt_adContainer);
            if (show) {
                v.setAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_up_menu));
                v.setVisibility(View.VISIBLE);
            } else {
                if (v.getVisibility() != View.INVISIBLE) {
                    v.setAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_down_media_menu));
                    v.setVisibility(View.INVISIBLE);
                    setAdapterOverScroll(0);
                }
            }
        }
    }

    /**
     * Common sink for every data tier. It always stores the given values as current state, so a
     * disk load with null header and IS3 replaces them, but it touches the UI only while a view
     * exists.
     */
    private void loadData(View rootView, List<ArticuloBase> lstArticulos, Header header, IS3 is3, String source) {
        Log.d(TAG, "(" + mId + ") loaded data from " + source);

        loadingData = false;

        mLstArticulos = lstArticulos;
        mHeader = header;
        mIS3 = is3;


        if (rootView != null) {
            // Clears both the first-load progress bar and the pull-to-refresh spinner, whichever
            // one started the load.
            rootView.findViewById(R.id.Portada_pbr_main).setVisibility(View.GONE);
            ((SwipeRefreshLayout) rootView.findViewById(R.id.Portada_swipe_to_refresh)).setRefreshing(false);

            boolean hasArticles = !Utilities.isNullorEmptyList(mLstArticulos);

            if (hasArticles) {
                if (mPortadaAdapter != null) {
                    mPortadaAdapter.swapData(mLstArticulos, mHeader, false);
                }

                // Disk loads pass no IS3, so this analytics hit is sent only for memory or web
                // data.
                if (mIS3 != null) {
                    InfoStats3.sendInfoStat(rootView.getContext(),
                            mIS3.getIdMod(),
                            mIS3.getIdFp(),
                            mIS3.getFechaPub(),
                            true, null
                    );
                }

                String cxUser = Utils.getDataManager(getActivity()).getConfig("CX_USER");
                String cxSite = Utils.getDataManager(getActivity()).getConfig("CX_SITEGROUP_ID");
                // With no header, as after a disk load, the Cxense hit is sent with an empty
                // canonical URL.
                String canonicalUrl = mHeader != null ? mHeader.getUrlCanonica() : "";
                GRCxense.sendCXenseHit(cxUser, "api&user&CXENSE_API_KEY",
                        cxSite, canonicalUrl, Utils.getReffpUser(getActivity()),
                        getString(R.string.idgrupo));

            }
            // The no-internet message appears only when no tier produced articles.
            rootView.findViewById(R.id.Portada_txt_nointernet).setVisibility(hasArticles ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Remaining freshness is mTimestamp + 60000 − now; e.g. loaded at 1,000,000 and checked at
     * 1,045,000 leaves 15,000 ms, so memory is used. A timestamp of 0 always gives a negative
     * value and goes to the web.
     */
    private void fetchFromRam(View rootView, boolean old) {
        long timestampRemainingTime = (mTimestamp + 60000L) - System.currentTimeMillis();
        boolean ramDataExists = timestampRemainingTime > 0;
        Log.v(TAG, "(" + mId + ") fetching from Ram... timestampRemainingTime:" + timestampRemainingTime);

        if (ramDataExists) {
            if (!Utilities.isNullorEmptyList(mLstArticulos)) {
                loadData(rootView, mLstArticulos, mHeader, mIS3, "RAM" + (old ? "(outdated)" : ""));
            } else
                fetchFromDisk(rootView, old);
        } else {
            fetchFromWeb(rootView);
        }
    }

    /**
     * Needs the activity's application context, so the toast is skipped when the fragment is
     * detached.
     */
    private void showConectionFailOptions() {
        if (getActivity() != null)
            Utilities.showCustomToast("Se necesita conexión a internet para continuar.", 1, 1, getActivity().getApplicationContext());
    }

    /**
     * Any disk hit is treated as an offline fallback, so the connection toast shows before the
     * data loads. When the disk is empty, old decides the next step: false tries the web, true
     * stops here.
     */
    private void fetchFromDisk(View rootView, boolean old) {
        Log.v(TAG, "(" + mId + ") fetching from disk... old:" + old);

        List<ArticuloBase> articles = Utils.getDataManager().getArticulos(mId);

        if (!Utilities.isNullorEmptyList(articles)) {
            showConectionFailOptions();
            loadData(rootView, articles, null, null, "DISK" + (old ? "(outdated)" : ""));
        } else if (!old) {
            fetchFromWeb(rootView);
        } else {
            showConectionFailOptions();
            Log.e(TAG, "(" + mId + ") fetchFromDisk() no data available");
        }
    }

    /**
     * The progress bar shows before the URL check, then the checksum request runs; the full feed
     * is downloaded only when the checksum differs.
     */
    private void fetchFromWeb(View rootView) {
        Log.v(TAG, "(" + mId + ") fetching from web...");

        if (rootView != null)
            rootView.findViewById(R.id.Portada_pbr_main).setVisibility(View.VISIBLE);

        if (mFeedUrl == null)
            return;

        // String.replace changes every occurrence of ".json" in the URL, not only the extension.
        String checksumUrl = mFeedUrl.replace(JSON, CHECKSUM_JSON);
        new JsonDownloader().async(checksumUrl, (success1, datos1) -> {
            JSONObject jsonObject = (JSONObject) datos1.get("jsonResponse");
            // A missing response or field gives "", which never matches, so the full feed is
            // downloaded.
            String newChecksum = jsonObject != null ? jsonObject.optString(CHECKSUM, "") : "";

            // A matching checksum means the feed is unchanged; only the timestamp is renewed, and
            // data comes from memory or, if memory is empty, from disk as outdated.
            if (!Utilities.isNullorEmpty(newChecksum)
                    && newChecksum.equals(mChecksum)) {
                Log.v(TAG, "(" + mId + ") Same checksum(" + newChecksum + ") fresh data, timestamp renewed");
                //Fuentes frescas a fecha de consulta, NO se descargan contenidos

                mTimestamp = System.currentTimeMillis();

                if (!Utilities.isNullorEmptyList(mLstArticulos))
                    loadData(getView(), mLstArticulos, mHeader, mIS3, "RAM");
                else
                    fetchFromDisk(getView(), true);
            } else {
                Log.v(TAG, "(" + mId + ") Checksum changed, new:" + newChecksum + ", old:" + mChecksum);
                // The new checksum is stored before the feed download finishes. If that download
                // fails, the listener clears it, so a later refresh with the same checksum
                // retries the feed.
                mChecksum = newChecksum;

                PortadaParser portadaParser = new PortadaParser();
                // The parser turns the JSON into the map keys that mDownloadListener reads.
                new JsonDownloader().parser(portadaParser).async(mFeedUrl, mDownloadListener);
            }
        });
    }

    /**
     * Copies every piece of screen state into the ViewModel so a recreated view can restore it;
     * called after each web load and in onStop.
     */
    private void updateViewModel(){
        portadaFragmentViewModel.setLstArticulos(mLstArticulos);
        portadaFragmentViewModel.setHeader(mHeader);
        portadaFragmentViewModel.setIs3(mIS3);
        portadaFragmentViewModel.setTimestamp(mTimestamp);
        portadaFragmentViewModel.setChecksum(mChecksum);
        portadaFragmentViewModel.setLstAdConfig(adConfigs);
        portadaFragmentViewModel.setFeedUrl(mFeedUrl);
        portadaFragmentViewModel.setIdPortada(mId);
    }

    /**
     * The ViewModel is scoped to this fragment; when arguments exist, the factory seeds it with
     * the feed id and URL from getInstance.
     */
    private void initViewModel(){
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            Log.e(TAG,"initViewModel() extras != null id: "+ bundle.getString(KEY_ID_PORTADA)+ " urlPortada: "+bundle.getString(KEY_FEED_URL));
            portadaFragmentViewModel = new ViewModelProvider(this, new PortadaFragmentViewModel.Factory(bundle.getString(KEY_ID_PORTADA), bundle.getString(KEY_FEED_URL))).get(PortadaFragmentViewModel.class);
        } else {
            Log.e(TAG,"initViewModel() extras == null id");
            portadaFragmentViewModel = new ViewModelProvider(this).get(PortadaFragmentViewModel.class);
        }
    }

    /**
     * Must run before the adapter is filled and before fetchFromRam, which relies on the restored
     * timestamp and list; a timestamp of 0 or less becomes 0, meaning stale.
     */
    private void restoreDate(View rootView) {
        seccion = Utils.getDataManager(rootView.getContext()).getSeccionById(mId);
        mLstArticulos = portadaFragmentViewModel.getLstArticulos();
        mHeader = portadaFragmentViewModel.getHeader();
        mIS3 = portadaFragmentViewModel.getIs3();
        mTimestamp = portadaFragmentViewModel.getTimestamp() > 0 ? portadaFragmentViewModel.getTimestamp() : 0;
        mChecksum = portadaFragmentViewModel.getChecksum();
        adConfigs = portadaFragmentViewModel.getLstAdConfig();
        mId = portadaFragmentViewModel.getIdPortada();
        mFeedUrl = portadaFragmentViewModel.getFeedUrl();
    }

    /**
     * Reads the "portada2_listado" ad config and builds its URL with the selected suburb name from
     * the config table.
     */
    private void buildAdvertisement() {
        Context context = getContext();
        if (context != null) {
            adConfig = Utils.getDataManager(context).getAdConfig("portada2_listado");
            String url = Utils.getAdvertisementUrl(adConfig.getUrl(), null,
                    Utils.getDataManager(context).getConfig("selectedSuburbanaNombre"));

            if (!Utils.isNullorEmpty(url)) {
                String ignoreDomains = Utils.getDataManager(context).getConfig("ignore_domains");
            }
        }
    }

    /**
     * Scales the ad to the root width and keeps its aspect ratio; e.g. a 300×250 HTML ad in a 1080
     * px wide view gets height 250/300 × 1080 = 900.
     */
    private void resizeAdvertisement(View rootView, @NonNull BaseAdvertisement ad) {
        if (ad.getHtmlHeight() > 0) {
            ad.setDimens(rootView.getWidth(), (int) ((ad.getHtmlHeight() / (double) ad.getHtmlWidth()) * rootView.getWidth()));
        }
    }

    public void readerModeEnabled(boolean enabled) {
        if (mPortadaAdapter != null) {
            mPortadaAdapter.setReaderMode(enabled);
            if (!enabled)
                mPortadaAdapter.setNightMode(true);

            // Rebinds every row so the new mode also shows on rows already on screen.
            mPortadaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Gives the list extra space at the bottom so its last rows can scroll clear of the bottom ad;
     * 0 removes it.
     */
    private void setAdapterOverScroll(int height){
        if (mPortadaAdapter != null) {
            mPortadaAdapter.setBottomOverscroll(height,-1);
        }
    }

    /**
     * Only runs for user profiles allowed to see ads. It takes the stored "portadas" config and,
     * when the feed carries an "emergente" entry, copies that entry's Nexus indexes and top
     * paddings into it; without that entry no ad is shown.
     */
    private void downloadAdvertisement(View rootView) {
        if (!Utils.showAdsByUserProfile(getContext(), 2)){
            Log.e(TAG,"Anuncios PerfilSuscriptor: NO Muestra anuncios");
            return;
        }

        if (rootView != null) {
            Log.i(TAG, "downloadAdvertisement");
            final Context context = rootView.getContext();
            DataBaseManager dm = Utils.getDataManager(context);

            AdConfig emergente = getConfig("emergente");
            AdConfig adConfig = dm.getAdConfig("portadas");

            if (emergente != null) {
                adConfig.setArrNexusIndex(emergente.getArrNexusIndex());
                adConfig.setArrTopPadding(emergente.getArrTopPadding());
            }
            else
                adConfig = null;

            // Ad type 1 uses the Nexus path below; any other type loads an HTML ad through
            // Advertisement.
            if (adConfig != null && adConfig.shouldShowAd(adConfig.getPlacement(context), adConfig.getAdType() == 1)) {
                String posicion = seccion != null ? seccion.getNombre() : null;

                if (adConfig.getAdType() == 1) {
                    if (adConfig.hasPlacements()) {
                        RelativeLayout v = rootView.findViewById(R.id.Portada_lyt_adContainer);
                        adConfig.setOpenExBrowser(dm.getConfig("ad_open_browser"));
                        adConfig.setUseRandomDelay(true);

                        AdvertisementNexus adn = AdvertisementNexus.getInstance(context, adConfig);
                        adn.setAdvertisementListener(new AdvertisementNexus.AdvertisementListener() {

                            @Override
                            public void onAdLoaded(AdvertisementNexus adn) {
                                if (getView() != null) {
                                    ViewGroup parent = (ViewGroup) adn.getParent();
                                    if (parent != null) {
                                        // The overscroll is the ad height minus the part of its
                                        // close button that overlaps the list.
                                        showAdvertisement(!menuVisible);
                                        setAdapterOverScroll(adn.getAdHeight(parent.getMeasuredWidth()) - adn.getButtonOverlap());
                                    }
                                }
                            }

                            @Override
                            public void onAdFailed() {
                                Log.w(TAG, "On portada emergente Ad Failed");
                            }
                        });

                        adn.setCloseListener(closeListener);

                        // Size the container from its measured width
                        AdvertisementNexus.destroyNexus(v);
                        int widthDisplay = v.getMeasuredWidth();
                        ViewGroup.LayoutParams lp = v.getLayoutParams();
                        lp.height = adn.getAdHeight(widthDisplay);


                        v.addView(adn);
                    }
                } else {
                    final boolean alwaysShow = adConfig.isSiempreVisible();
                    final double densidad = Screen.getDensidad(context);
                    // Screen size in density-independent units, e.g. 1080 px at density 3.0 gives
                    // 360.
                    final int anchoPixeles = (int)(Screen.getWidth(context) / densidad);
                    final int altoPixeles = (int)(Screen.getHeight(context) / densidad);

                    String url = Utils.processAdUrl(rootView.getContext(), adConfig.getUrl(), anchoPixeles, altoPixeles, posicion, null);
                    String ignoreDomains = Utils.getDataManager(rootView.getContext()).getConfig("ignore_domains");

                    Advertisement.getInstance(rootView.getContext(), url, adConfig, new ADListener() {

                        @Override
                        public void onADSuccess(BaseAdvertisement ad) {
                            View rootView = getView();
                            if (rootView != null) {
                                RelativeLayout adContainer = rootView.findViewById(R.id.Portada_lyt_adContainer);

                                // Clears the container and detaches the ad view from any previous
                                // parent, because an Android view can have only one parent and
                                // addView would throw otherwise.
                                adContainer.removeAllViews();

                                ViewParent vParent = ad.getViewParent();
                                if (vParent != null) {
                                    ((ViewGroup) vParent).removeAllViews();
                                }
                                adContainer.addView(ad.getView());

                                // An always-visible ad is centered in its container, and its
                                // refresh below leaves the container height and list overscroll
                                // unchanged.
                                if (alwaysShow) {
                                    Advertisement a = (Advertisement) ad;
                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) a.getLayoutParams();
                                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                                }
                            }
                        }

                        @Override
                        public void refreshView(BaseAdvertisement ad) {
                            View rootView = getView();
                            if (rootView != null) {
                                RelativeLayout adContainer = rootView.findViewById(R.id.Portada_lyt_adContainer);

                                // Acts only while the container still holds an Advertisement; the
                                // pixel height is the HTML height times density, e.g. 50 × 3.0 =
                                // 150.
                                if (adContainer.getChildCount() > 0 && adContainer.getChildAt(0) instanceof Advertisement) {
                                    lastAdTimestamp = System.currentTimeMillis();
                                    adHeigth = (int) (ad.getHtmlHeight() * densidad);
                                    if (ad.getHtmlHeight() > 0) {
                                        Advertisement a = (Advertisement) ad;
                                        a.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        ad.setDimens((int) (ad.getHtmlWidth() * densidad), adHeigth);
                                        if (!alwaysShow) {
                                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
                                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                            //Sobreescribo el overscroll del adapter
                                            setAdapterOverScroll(adHeigth);
                                        }
                                    }

                                    adContainer.requestLayout();
                                }
                                showAdvertisement(!menuVisible);
                            }
                        }
                    }, ignoreDomains, false).setCloseListener(closeListener);
                }
                // Attaches the ad indicator to the bottom container for the config's ad type.
                AdConfig.attachIndicator(false, adConfig.getAdType(), (ViewGroup)rootView.findViewById(R.id.Portada_lyt_adContainer));
            } else {
                Log.w("Advertisement", "Should not show AD anchor");
            }
        }
    }

    /**
     * Returns the first config whose position matches case-insensitively, or null for an empty
     * position, a null or empty list, or no match.
     */
    private AdConfig getConfig(String posicion){

        if (Utils.isNullorEmpty(posicion) ||
                Utils.isNullorEmptyList(adConfigs)) {
            return null;
        }
        for (AdConfig a : adConfigs) {
            if (posicion.equalsIgnoreCase(a.getPosicion())) {
                return a;
            }
        }

        return null;
    }


    /**
     * Runs from onCreateView with cached configs and again on each feed response. The stored
     * config is combined with the feed's "arco" entry, which may be null, and only Nexus ads (type
     * 1) are handled.
     */
    private void fetchAdArco(View rootView){
        if (!Utils.showAdsByUserProfile(getActivity(), 2)){
            return;
        }

        if (rootView != null) {
            final Context context = rootView.getContext();
            DataBaseManager dm = Utils.getDataManager(context);

            final AdConfig adConfigArco = dm.getAdConfig(getConfig("arco"), 0);
            adConfigArco.setPosicion("arco");

            if (adConfigArco.getAdType() == 1) {
                if (adConfigArco.hasPlacements()) {
                    // Reset so the scroll listener stops animating until the new arch ad reports
                    // it loaded.
                    adArcoLoaded = false;
                    final int width = Screen.getWidth(context);
                    adConfigArco.setOpenExBrowser(dm.getConfig("ad_open_browser"));
                    adConfigArco.setUseAllWidth(true);
                    final AdvertisementNexus adn = AdvertisementNexus.getInstance(context, adConfigArco);
                    // Reserves the container height for the full screen width before the ad loads.
                    adArcoContainer.getLayoutParams().height = adn.getAdHeight(width);
                    adn.setAdvertisementListener(new AdvertisementNexus.AdvertisementListener() {

                        @Override
                        public void onAdLoaded(AdvertisementNexus adn) {
                            adArcoLoaded = true;


                            Placement p = adConfigArco.getPlacement(adn.getContext());
                            showAdArco(adn, p.getWidth(), p.getHeight(),p.getTopPadding());

                            Log.i("AdvertisementNexus", "Arco: onAdLoaded");
                        }

                        @Override
                        public void onAdFailed() {
                            adArcoLoaded = false;
                            Log.w("AdvertisementNexus", "On ARCO ad FAILED");
                        }
                    });

                    // Removes the previous arch ad, since this can run several times for one view.
                    AdvertisementNexus.destroyNexus(adArcoContainer);
                    adArcoContainer.addView(adn);
                }
                else {
                    adArcoLoaded = false;
                    Log.v(TAG, "Arc Ad has no placements for section " + mId);
                }
            }
        }
        else
            Log.e(TAG, "Rootview null");
    }


    /**
     * Open height scales the placement to screen width, e.g. 320×100 at 1080 px gives 337; the
     * closed height keeps the top padding share, e.g. padding 20 gives 20/100 × 337 = 67, so a
     * strip stays visible when collapsed.
     */
    private void showAdArco(AdvertisementNexus adn, int w, int h, int padding) {
        final View rootview = getView();
        if (rootview != null) {
            archoShown = true;
            Context context = rootview.getContext();

            int finalSize = (int)((h / (double)w) * (Screen.getWidth(context)));
            int initPos = (int) ((padding/(double)h) * (finalSize) );

            oaClose = ObjectAnimator.ofInt(csvArco, "SVHeight", initPos);
            oaClose.setInterpolator(new AccelerateInterpolator());
            oaClose.setDuration(500);

            oaOpen = ObjectAnimator.ofInt(csvArco, "SVHeight", finalSize);
            oaOpen.setInterpolator(new AccelerateInterpolator());
            oaOpen.setDuration(500);
            // Starts expanded, matching archoShown, and the adapter's top overscroll of the same
            // size keeps the first rows below the arch.
            csvArco.setSVHeight(finalSize);

            mPortadaAdapter.setTopOverscroll(finalSize, 0);

            csvArco.setVisibility(View.VISIBLE);
            // After a 200 ms delay the list scrolls to the top so the expanded arch shows above
            // the first row.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (rcy != null) {
                    rcy.smoothScrollToPosition(0);
                    new Handler(Looper.getMainLooper()).postDelayed(() ->{
                    }, 500);
                }
            }, 200);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: the ViewModel must exist before restoreDate, restored adConfigs can start
        // the arch early, and both arch views must be found before fetchAdArco uses them.
        View rootView = inflater.inflate(R.layout.fragment_portada, container, false);
        initViewModel();
        Context context = inflater.getContext();

        boolean readerMode = ON.equals(Utils.getDataManager().getConfig("modo_texto"));
        int numCols = Utils.getNumCols(context);

        restoreDate(rootView);

        RecyclerView.LayoutManager lm;
        // One column uses a vertical list; more columns use a grid whose span sizes come from the
        // block adapter.
        if (numCols == 1) {
            mPortadaAdapter = new PortadaListAdapter(inflater, true, 1);
            lm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        } else {
            mPortadaAdapter = new PortadaBlockAdapter(inflater, numCols, true, 0);
            lm = new GridLayoutManager(context, numCols, RecyclerView.VERTICAL, false);
            ((GridLayoutManager) lm).setSpanSizeLookup(((PortadaBlockAdapter) mPortadaAdapter).getSpanSizeLookup());
        }

        mPortadaAdapter.setReaderMode(readerMode);

        rcy = rootView.findViewById(R.id.Portada_rcy_main);
        rcy.setLayoutManager(lm);
        adArcoContainer = rootView.findViewById(R.id.Portada_lyt_adArco);
        csvArco = rootView.findViewById(R.id.Portada_CVS_adArco);

        //Cargo el arco, va a pasar aparte y va a decidir si lo muestra o no. En paralelo se comienza a bajar la info de la fuente
        if (adConfigs != null && adConfigs.size() > 0){
            fetchAdArco(rootView);
        }
        rcy.setAdapter(mPortadaAdapter);
        rcy.addOnScrollListener(scrollListener);

        SwipeRefreshLayout srl = rootView.findViewById(R.id.Portada_swipe_to_refresh);
        // Pull-to-refresh goes straight to the checksum check and skips the 60-second memory
        // freshness rule.
        srl.setOnRefreshListener(() -> fetchFromWeb(getView()));

        // Runs last, once the adapter is attached, so data loaded from memory appears at once.
        fetchFromRam(rootView, false);

        return rootView;
    }

    /**
     * Loads the feed again as pull to refresh does: checksum first, then the feed when it changed.
     */
    @Override
    public void reload() {
        fetchFromWeb(getView());
    }

    @Override
    public void onStop() {
        // Saves state before the view may be destroyed, so the next onCreateView restores it
        // through restoreDate.
        updateViewModel();
        super.onStop();
    }


    /**
     * Used when this fragment is the listener of an ad; the ad is kept so later refreshes resize
     * the same instance.
     */
    @Override
    public void onADSuccess(BaseAdvertisement ad) {
        View rootView = getView();
        if (rootView != null) {
            this.ad = ad;
            resizeAdvertisement(rootView, ad);
        }
    }

    @Override
    public void refreshView(BaseAdvertisement ad) {
        View rootView = getView();
        // Resizes the ad kept from onADSuccess rather than the one passed in, and does nothing
        // until an ad has succeeded.
        if (rootView != null && this.ad != null) {
            resizeAdvertisement(rootView, this.ad);
        }
    }
}
