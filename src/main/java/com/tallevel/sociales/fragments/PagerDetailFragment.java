/*
 * Hosts a swipeable pager of article detail pages for one section and manages a banner ad that
 * slides in over it. The article list, start index, section id and gallery id go into a view
 * model, which is read back whenever the view is built, so the pager survives view recreation.
 * Page changes update the index, notify the host activity and send tracking hits. Menu visibility,
 * exclusive-content switches and ad callbacks all pass through showAdvertisement. That method
 * pushes the visible ad height as an over-scroll value to every live page through the adapter.
 */
package com.tallevel.sociales.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tallevel.grdroid.ads.ADListener;
import com.tallevel.grdroid.ads.AdConfig;
import com.tallevel.grdroid.ads.Advertisement;
import com.tallevel.grdroid.ads.AdvertisementNexus;
import com.tallevel.grdroid.ads.BaseAdvertisement;
import com.tallevel.grdroid.infostats.GRCxense;
import com.tallevel.grdroid.interfaces.SwitchViewListener;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.activities.DetailActivity;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.interfaces.OnOverScrollChangedListener;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.objects.Seccion;
import com.tallevel.sociales.utils.Utils;
import com.tallevel.sociales.viewmodels.PagerDetailFragmentViewModel;

import java.util.ArrayList;
import java.util.List;

public class PagerDetailFragment extends Fragment{

    public static final String TAG = "PagerDetailFragment";
    public static final String KEY_INDEX = "index";
    public static final String KEY_ID_SECCION = "idSeccion";
    public static final String KEY_ALREADY_LOADED = "alreadyLoaded";
    public static final String KEY_LST_ARTICULOS = "lstArticulos";
    public static final String KEY_FROM_GALLERY_ID = "PDFFgid";

    private int index;
    private String idSeccion;
    private boolean mAlreadyLoaded;
    private List<ArticuloBase> lstArticulos;
    private int fromGalleryId;

    /**
     * Static, so it is shared by all instances; set on a configuration change and consumed once by
     * the adapter when it builds the page at the current index.
     */
    private static int scrollPosition;
    private ViewPager pager;
    private boolean noAd;
    private AdConfig adc;
    /**
     * Set to false while the host reports exclusive content; showAdvertisement never shows the ad
     * while it is false.
     */
    private boolean couldShowAd = true;
    private boolean adShowing;
    /**
     * Updated on each legacy ad refresh; the menu listener uses it to decide between fetching a
     * new ad and reshowing the current one.
     */
    private long lastAdTimestamp;
    private String nombreSeccion;
    private ViewPager.OnPageChangeListener opcListener;
    private PagerDetailAdapter pagerAdapter;
    private PagerDetailFragmentViewModel viewModel;

    /**
     * Hiding the menu reveals the ad and showing the menu hides it. Since lastAdTimestamp starts
     * at 0, the first hide always downloads; after that, a new download only happens when more
     * than 3000 ms have passed since the last refresh. Otherwise the existing ad is shown again.
     */
    private ActionBar.OnMenuVisibilityListener menuListener = menuVisible -> {
        if(getView() == null)
            return;

        this.menuVisible = menuVisible;
        if(!menuVisible){
            if (System.currentTimeMillis() - lastAdTimestamp > 3000L) {
                if (couldShowAd && Utils.showAdsByUserProfile(getActivity(), 2))
                    downloadAdvertisement(getView());
            }else
                showAdvertisement(true);
        } else
            showAdvertisement(false);
    };

    private boolean menuVisible;

    /**
     * For exclusive content the ad is hidden and blocked. Leaving exclusive content restores
     * whatever adShowing held, but showAdvertisement clears adShowing on hide, so a hidden ad
     * stays hidden.
     */
    private SwitchViewListener switchListener = isExclusive -> {
        couldShowAd = !isExclusive;
        if(isExclusive)
            showAdvertisement(false);
        else
            showAdvertisement(adShowing);
    };

    /**
     * Fields are set directly instead of through arguments; they only reach the view model through
     * the factory in initViewModel.
     */
    public static PagerDetailFragment getInstance(List<ArticuloBase> lstArticulos, int position, String idSeccion, int fromGalleryId){
        PagerDetailFragment frag = new PagerDetailFragment();
        frag.index = position;
        frag.idSeccion = idSeccion;
        frag.fromGalleryId = fromGalleryId;
        frag.lstArticulos = lstArticulos;
        return frag;
    }

    /**
     * Because the adapter returns POSITION_NONE for every item, this makes the pager rebuild all
     * its pages, not only the changed ones.
     */
    public void reloadAdapter(){
        View v = getView();
        if(v == null)
            return;
        ViewPager p = v.findViewById(R.id.detail_pager);
        PagerAdapter a = p.getAdapter();
        if(a != null)
            a.notifyDataSetChanged();
    }

    /**
     * Returns null when the stored index has moved past the end of the list.
     */
    public ArticuloBase getCurrentArticle() {
        return index < lstArticulos.size() ? lstArticulos.get(index) : null;
    }

    /**
     * Builds a DetailFragment per article and keeps each live page's scroll listener so that
     * over-scroll changes reach every page that currently exists.
     */
    private class PagerDetailAdapter extends FragmentStatePagerAdapter {

        private int overScroll;
        private List<OnOverScrollChangedListener> listeners = new ArrayList<>();
        private int fromGalleryId;

        private PagerDetailAdapter(FragmentManager fm,
                                   int fromGalleryId) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fromGalleryId = fromGalleryId;
        }

        /**
         * Stores the value so pages created later start with it, then pushes it to the existing
         * pages.
         */
        private void setOverScroll(int overScroll) {
            this.overScroll = overScroll;
            for (OnOverScrollChangedListener listener : listeners)
                listener.onOverScrollChanged(overScroll);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object item) {
            // Drops the page's listener so destroyed fragments no longer receive over-scroll
            // updates.
            if (item instanceof DetailFragment)
                listeners.remove(((DetailFragment) item).getScrollListener());
            super.destroyItem(container, position, item);
        }

        @Override
        public int getCount() {
            return lstArticulos == null ? 0 : lstArticulos.size();
        }

        @NonNull
        @Override
        public Fragment getItem(final int position) {
            // Only the page at the current index uses the saved scroll offset, and the offset is
            // reset so it is applied once. Example: scrollPosition 420 and index 3 means page 3
            // opens at 420, and any later rebuild opens at 0.
            int startScroll = position == index ? scrollPosition : 0;
            if(position == index)
                scrollPosition = 0;

            DetailFragment fragment = DetailFragment.getInstance(lstArticulos.get(position), startScroll, 0, idSeccion, nombreSeccion, fromGalleryId);
            fragment.setOverScroll(overScroll);
            listeners.add(fragment.getScrollListener());
            return fragment;
        }


        @Override
        public int getItemPosition(@NonNull Object item) {
            return POSITION_NONE;
        }
    }

    /**
     * Always reads from the view model, so after view recreation the saved index (see onStop) wins
     * over the fields set by getInstance.
     */
    private void restoreData(){
        index = viewModel.getIndex();
        idSeccion = viewModel.getIdSeccion();
        fromGalleryId = viewModel.getFromGallery();
        lstArticulos = viewModel.getArticulos();

        Utilities.isNullorEmptyList(lstArticulos);
    }

    private void initViewModel() {
        // The factory is only used when the provider holds no model for this fragment yet;
        // otherwise the existing model and its stored values are returned.
        PagerDetailFragmentViewModel.Factory factory = new PagerDetailFragmentViewModel.Factory(lstArticulos, index, idSeccion, fromGalleryId);
        viewModel = new ViewModelProvider(this, factory).get(PagerDetailFragmentViewModel.class);
    }

    /**
     * Loads the "articulos" ad configuration and, if an ad is due, fills the ad container. The
     * "ad_use_legacy" setting chooses between a web-based Advertisement and an AdvertisementNexus
     * with placements. Both paths size the container first and reveal the ad from their load
     * callbacks.
     */
    private void downloadAdvertisement(final View v) {
       if(v == null)
           return;

        Context mContext = v.getContext();
        final DataBaseManager dataManager = Utils.getDataManager(mContext);
        adc = dataManager.getAdConfig("articulos");
        final boolean useLegacy = "1".equals(dataManager.getConfig("ad_use_legacy"));

        if(adc.shouldShowAd(adc.getPlacement(mContext), !useLegacy)){
            // Shared by both ad types: it hides the ad, records the close time in the ad config,
            // and sets noAd, which disables showAdvertisement for the rest of this fragment's
            // life.
            View.OnClickListener onAdCloseListener = view -> {
                showAdvertisement(false);
                Utils.getDataManager(view.getContext()).saveAdConfigTimestamp("articulos", System.currentTimeMillis());
                noAd = true;
            };
            final ViewGroup adContainer = v.findViewById(R.id.detail_lyt_adContainer);

            if(useLegacy){
                final boolean isFixed = adc.isSiempreVisible();
                final double dens = Screen.getDensidad(v.getContext());
                // Screen size in pixels divided by density gives the dp size passed to the ad URL.
                // Example: 1080 px wide at density 3 gives 360.
                final int width = (int) (Screen.getWidth(mContext) / dens);
                final int height = (int) (Screen.getHeight(mContext) / dens);
                final String adUrl = Utils.processAdUrl(v.getContext(), adc.getUrl(), width, height, nombreSeccion, null);
                final String ignore = Utils.getDataManager(mContext).getConfig("ignore_domains");
                final Advertisement ad = Advertisement.getInstance(mContext, adUrl, adc, new ADListener() {

                    @Override
                    public void onADSuccess(BaseAdvertisement advertisement) {
                        // Detaches the ad view from any previous parent before adding it, since a
                        // view can have only one parent.
                        final View fragmentView = getView();
                        if(fragmentView != null) {
                            final RelativeLayout rl = fragmentView.findViewById(R.id.detail_lyt_adContainer);
                            rl.removeAllViews();
                            ViewParent vp = advertisement.getViewParent();
                            if(vp != null)
                                ((ViewGroup) vp).removeAllViews();
                            rl.addView(advertisement.getView());
                            if (isFixed)
                                ((RelativeLayout.LayoutParams) ((RelativeLayout) advertisement)
                                        .getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
                        }
                    }

                    @Override
                    public void refreshView(BaseAdvertisement advertisement) {
                        final View fragmentView = getView();
                        if(fragmentView != null) {
                            final RelativeLayout rl = fragmentView.findViewById(R.id.detail_lyt_adContainer);
                            if (rl.getChildCount() > 0 && rl.getChildAt(0) instanceof Advertisement) {
                                lastAdTimestamp = System.currentTimeMillis();
                                // The HTML reports its height in dp, so it is scaled by density.
                                // Example: 50 at density 2.5 gives 125 px. A non-positive height
                                // leaves the layout unchanged.
                                final int actualHeight = (int) (advertisement.getHtmlHeight() * dens);
                                if (advertisement.getHtmlHeight() > 0) {
                                    ((Advertisement) advertisement).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    advertisement.setDimens((int) (advertisement.getHtmlWidth() * dens), actualHeight);
                                    if(!isFixed)
                                        ((RelativeLayout.LayoutParams) rl.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                }
                                rl.requestLayout();
                            }
                            // Reveals the ad only while the action bar menu is hidden.
                            showAdvertisement(!menuVisible);
                        }
                    }
                }, ignore, false);
                ad.setCloseListener(onAdCloseListener);
                // The container is collapsed to 0 unless the ad is always visible; the real size
                // is applied in refreshView.
                if(adc.isSiempreVisible())
                    adContainer.getLayoutParams().height = adc.getAdContainerHeight(mContext);
                else
                    adContainer.getLayoutParams().height = 0;
                ad.getLayoutParams().height = 0;
            }else if(adc.hasPlacements()){
                this.adc.setOpenExBrowser("1".equals(dataManager.getConfig("ad_open_browser")));
                final AdvertisementNexus adNexus = AdvertisementNexus.getInstance(mContext, this.adc);
                adNexus.setAdvertisementListener(new AdvertisementNexus.AdvertisementListener() {
                    @Override
                    public void onAdLoaded(AdvertisementNexus adView) {
                        View v = getView();
                        if(v != null) {
                            RelativeLayout adContainer = v.findViewById(R.id.detail_lyt_adContainer);
                            adContainer.getLayoutParams().height = adNexus.getAdHeight(v.getMeasuredWidth());
                            adContainer.requestLayout();
                            showAdvertisement(!menuVisible);
                        }
                    }

                    @Override
                    public void onAdFailed() {
                        Log.w("AdvertisementNexus", "On portada emergente Ad Failed");
                    }
                });
                adNexus.setCloseListener(onAdCloseListener);
                // Removes any earlier nexus from the container before adding the new one, so at
                // most one is present.
                adContainer.getLayoutParams().height = adNexus.getAdHeight(adContainer.getMeasuredWidth());
                AdvertisementNexus.destroyNexus(adContainer);
                adContainer.addView(adNexus);
            }
        }
    }

    /**
     * Converts the "margen_pager" setting from dp to pixels for the gap between pages. Example: 8
     * at density 2 gives 16 px. Zero, negative, unparsable or failing reads give 0.
     */
    private int getMargen(Context context) {
        int value;
        try {
            int margen = Utils.coarseInt(Utils.getDataManager(context).getConfig("margen_pager"), 0);
            DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();

            if(margen > 0)
                value = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margen, metrics));
            else
                value = 0;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return  0;
        }
        return value;
    }

    /**
     * Computes the over-scroll handed to pages: 1 when the ad is hidden or not recognised. For a
     * legacy ad it is the container height when always visible, otherwise the HTML height in
     * pixels. For a nexus it is the ad height minus its button overlap.
     */
    private void showAdvertisement(boolean show) {
        final View v = getView();
        if(v == null || noAd)
            return;

        final View adContainer = v.findViewById(R.id.detail_lyt_adContainer);
        adShowing = show && couldShowAd;
        int overScroll = 1;
        if (adShowing) {
            adContainer.setAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_up_menu));
            adContainer.setVisibility(View.VISIBLE);
            View vadv = ((ViewGroup) adContainer).getChildAt(0);
            if(vadv instanceof  Advertisement){
                Advertisement adv = ((Advertisement) vadv);
                overScroll = adc.isSiempreVisible()
                        ? adc.getAdContainerHeight(vadv.getContext())
                        : (int) (adv.getHtmlHeight() * Screen.getDensidad(v.getContext()));
            } else if (vadv instanceof AdvertisementNexus) {
                AdvertisementNexus advn = ((AdvertisementNexus) vadv);
                overScroll = advn.getAdHeight(adContainer.getMeasuredWidth()) - advn.getButtonOverlap();
            }
        } else {
            // The slide-down animation only runs when the container is not already invisible, so
            // repeated hides do not replay it.
            if(adContainer.getVisibility() != View.INVISIBLE) {
                adContainer.setAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_down_media_menu));
                adContainer.setVisibility(View.INVISIBLE);
            }
        }
        if(pagerAdapter != null)
            pagerAdapter.setOverScroll(overScroll);
    }

    /**
     * Sends the article-view hit to the Infostats service and a Cxense hit for the given article.
     */
    private void setHitIS3Article(ArticuloBase a) {
        FragmentActivity activity = getActivity();
        if ("-1".equals(idSeccion))
            Utils.sendInfostats(activity, "3", a.getIs3idfp(), a.getIs3fechapub(), a.getLibre() == 1, null);
        else
            Utils.sendInfostats(activity, "3", a.getIs3idfp(), a.getIs3fechapub(), a.getLibre() == 1, null);

        String cxenseUser = Utils.getDataManager(getActivity()).getConfig("CX_USER");
        GRCxense.sendCXenseHit(cxenseUser, "CXENSE_API_KEY_PLACEHOLDER", Utils.getSiteGroupId(activity),
                a.getUrlCanonica(), Utils.getReffpUser(activity), Utils.getDataManager(activity).getConfig("idgrupo"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        opcListener = new ViewPager.OnPageChangeListener (){

            @Override
            public void onPageSelected(int position) {
                // Keeps index, the host activity and tracking in step with the page the user lands
                // on.
                FragmentActivity activity = getActivity();
                if (activity instanceof DetailActivity)
                    ((DetailActivity)activity).onPageChanged(lstArticulos.get(position), position);
                index = position;
                ArticuloBase a = lstArticulos.get(position);
                setHitIS3Article(a);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 1 is ViewPager.SCROLL_STATE_DRAGGING; the floating action button is shown as
                // soon as the user starts dragging.
                if (state == 1) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof DetailActivity)
                        ((DetailActivity)activity).showFAB(true);
                }
            }
        };

        // Registered once per creation, so exclusive-content switches from the activity reach this
        // fragment.
        FragmentActivity activity = getActivity();
        if(activity instanceof DetailActivity)
            ((DetailActivity) activity).setSwitchListener(switchListener);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;

        v = inflater.inflate(R.layout.fragment_pager_detail, container, false);

        // The view model must exist before restoreData reads from it.
        initViewModel();

        restoreData();

        pager = v.findViewById(R.id.detail_pager);

        Seccion s = Utils.getDataManager(inflater.getContext()).getSeccionById(idSeccion);
        nombreSeccion = (s != null ? s.getNombre() : "");

        // With no articles or an out-of-range index the host activity is finished, but the pager
        // is still built so that the view is not empty.
        if (!Utils.isNullorEmptyList(lstArticulos) && index < lstArticulos.size()) {
            FragmentActivity activity = getActivity();
            if (activity instanceof DetailActivity)
                ((DetailActivity) activity).onPageChanged(lstArticulos.get(index), index);
            setHitIS3Article(lstArticulos.get(index));
        } else {
            Activity activity = getActivity();
            if(activity != null)
                activity.finish();
        }

        pagerAdapter = new PagerDetailAdapter(getChildFragmentManager(),
                 fromGalleryId);
        pager.setPageMargin(getMargen(inflater.getContext()));
        pager.setPageMarginDrawable(R.color.black);
        pager.setAdapter(pagerAdapter);
        // Positions the pager without animation to the restored article, which is also where the
        // saved scroll offset applies.
        pager.setCurrentItem(index);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        final View fragmentView = getView();

        if(fragmentView != null) {
            ViewPager vp = fragmentView.findViewById(R.id.detail_pager);
            // Paired with the removal in onPause so that only one registration exists at a time.
            // The index is re-read because the pager may have moved while no listener was
            // attached.
            vp.addOnPageChangeListener(opcListener);
            index = vp.getCurrentItem();
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof DetailActivity)
            ((DetailActivity) activity).setOnMenuVisibilityListener(menuListener);
    }

    @Override
    public void onPause() {
        final View fragmentView = getView();

        if(fragmentView != null) {
            ViewPager vp = fragmentView.findViewById(R.id.detail_pager);
            vp.removeOnPageChangeListener(opcListener);
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        // Saves the current page so restoreData can return to it when the view is rebuilt.
        viewModel.setIndex(index);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Unhooks the menu listener and tears down any nexus ad so neither outlives the view.
        FragmentActivity activity = getActivity();
        if (activity instanceof DetailActivity)
            ((DetailActivity) activity).setOnMenuVisibilityListener(null);

        View v = getView();
        if(v != null)
            AdvertisementNexus.destroyNexus(v.findViewById(R.id.detail_lyt_adContainer));

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        this.opcListener = null;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // instantiateItem returns the existing page fragment for the index when there is one. Its
        // scroll offset is kept in scrollPosition so the next getItem for that position can
        // restore it.
        Fragment adapterFragment = (Fragment) pagerAdapter.instantiateItem(pager, index);
        if(adapterFragment.getView() != null)
            scrollPosition = adapterFragment.getView().findViewById(R.id.nestedscroll).getScrollY();
    }
}
