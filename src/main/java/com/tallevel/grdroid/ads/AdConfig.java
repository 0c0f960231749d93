/*
 * Holds the configuration of one ad slot and picks size-dependent values from per-size arrays.
 * getPlacement and getAdContainerHeight both turn the screen state (landscape, tablet, small
 * multiwindow) into a size index through getIndexSize. When an array is shorter than that index,
 * they fall back to its last entry. shouldShowAd checks that there is something to show (a URL, or
 * a placement with valid data) and then applies an expiry window built from cerrable, timestamp
 * and caducidad. attachIndicator is a static helper that overlays a label naming the ad type on a
 * RelativeLayout container.
 */
package com.tallevel.grdroid.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallevel.grdroid.objects.Indexable;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;

import java.io.Serializable;

public class AdConfig extends Indexable implements Serializable{

    private String url;
    private String posicion;
    private int tiempo;
    /**
     * In seconds: shouldShowAd multiplies it by 1000 before comparing it with elapsed
     * milliseconds.
     */
    private int caducidad;
    private int animacion;
    private int adType;
    private int pSegmentation;
    private boolean siempreVisible;
    private boolean cerrable;
    private boolean useAllWidth;
    private boolean useRandomDelay;
    private boolean openExBrowser;
    private int[] arrContainerHeight;
    private int[] arrTopPadding;
    /**
     * Sized 3 to match the INDEX_COMPACT, INDEX_REGULAR and INDEX_BIG slots; the setter replaces
     * the whole array.
     */
    private String[] arrNexusIndex = new String[3];
    /**
     * One placement per size index, read through getPlacement; setArrPlacements may replace it
     * with an array of any length.
     */
    private Placement[] arrPlacements = new Placement[3];
    /**
     * Compared with System.currentTimeMillis() in shouldShowAd, so it is treated as epoch
     * milliseconds; 0 turns the expiry check off.
     */
    private long timestamp;

    public static final int INDEX_COMPACT = 0;
    public static final int INDEX_REGULAR = 1;
    public static final int INDEX_BIG = 2;

    public static final int TYPE_LEGACY = 0;
    public static final int TYPE_NEXUS = 1;

    public static final int PSEGMENTATION_ENABLED = 1;

    /**
     * @return true if placements and a position are available
     */
    public boolean hasPlacements(){
        // Only the first slot is checked, so a config whose later slots are null still counts as
        // having placements.
        return arrPlacements != null && arrPlacements.length > 0 && arrPlacements[0] != null && !Utilities.isNullorEmpty(posicion);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPosicion() {
        return posicion;
    }

    public void setPosicion(String posicion) {
        this.posicion = posicion;
    }

    public int getTiempo() {
        return tiempo;
    }

    public void setTiempo(int tiempo) {
        this.tiempo = tiempo;
    }

    public int getCaducidad() {
        return caducidad;
    }

    public void setCaducidad(int caducidad) {
        this.caducidad = caducidad;
    }

    public int getAnimacion() {
        return animacion;
    }

    public void setAnimacion(int animacion) {
        this.animacion = animacion;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int type) {
        adType = type;
    }

    public int getpSegmentation() {
        return pSegmentation;
    }

    public void setpSegmentation(int segmentation) {
        pSegmentation = segmentation;
    }

    public boolean isCerrable() {
        return cerrable;
    }

    public void setCerrable(boolean cerrable) {
        this.cerrable = cerrable;
    }

    /**
     * Only exactly 1 means true; any other number, including 2, gives false.
     */
    public void setCerrable(int cerrable) {
        this.cerrable = 1 == cerrable;
    }

    public void setCerrable(String cerrable) {
        this.cerrable = "1".equalsIgnoreCase(cerrable);
    }

    public boolean isSiempreVisible() {
        return siempreVisible;
    }

    public void setSiempreVisible(boolean siempreVisible) {
        this.siempreVisible = siempreVisible;
    }

    public void setSiempreVisible(int siempreVisible) {
        this.siempreVisible = 1 == siempreVisible;
    }

    public void setSiempreVisible(String siempreVisible) {
        this.siempreVisible = "1".equals(siempreVisible);
    }

    public boolean isUseAllWidth() {
        return useAllWidth;
    }

    public void setUseAllWidth(boolean useAllWidth) {
        this.useAllWidth = useAllWidth;
    }

    public int[] getArrContainerHeight() {
        return arrContainerHeight;
    }

    public void setArrContainerHeight(int[] arrContainerHeight) {
        this.arrContainerHeight = arrContainerHeight;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int[] getArrTopPadding() {
        return arrTopPadding;
    }

    public void setArrTopPadding(int[] arrTopPadding) {
        this.arrTopPadding = arrTopPadding;
    }

    /**
     * Each entry goes through Utilities.coarseInt(entry, 0); a null array leaves the current
     * paddings unchanged.
     */
    public void setArrTopPadding(String[] arrTopPadding) {
        if (arrTopPadding != null) {
            this.arrTopPadding = new int[arrTopPadding.length];
            for (int i = 0 ; i < arrTopPadding.length ; i++) {
                this.arrTopPadding[i] = Utilities.coarseInt(arrTopPadding[i], 0);
            }
        }
    }

    public String[] getArrNexusIndex() {
        return arrNexusIndex;
    }

    public void setArrNexusIndex(String[] arrNexusIndex) {
        this.arrNexusIndex = arrNexusIndex;
    }

    public Placement[] getArrPlacements() {
        return arrPlacements;
    }

    public void setArrPlacements(Placement[] arrPlacements) {
        this.arrPlacements = arrPlacements;
    }

    public boolean useRandomDelay() {
        return useRandomDelay;
    }

    public void setUseRandomDelay(boolean useRandomDelay) {
        this.useRandomDelay = useRandomDelay;
    }

    public boolean isOpenExBrowser() {
        return openExBrowser;
    }

    public void setOpenExBrowser(boolean openExBrowser) {
        this.openExBrowser = openExBrowser;
    }

    public void setOpenExBrowser(String openExBrowser) {
        this.openExBrowser = "1".equals(openExBrowser);
    }

    public Placement getPlacement(Context context) {
        // Without a context, null is returned and Screen is never queried.
        return context != null ? getPlacement(Screen.isLandscape(context), Screen.isTablet(context), Screen.isMultiwindowSmall(context)) : null;
    }

    private Placement getPlacement(boolean isLandscape, boolean isTablet, boolean isMultiwindowSmall) {
        Placement actPlacer = null;
        if (arrPlacements != null && arrPlacements.length > 0) {
            int index = getIndexSize(isLandscape, isTablet, isMultiwindowSmall);
            // Clamps to the last entry, e.g. with two placements a landscape tablet (index 2) gets
            // arrPlacements[1]; the chosen entry can still be null.
            actPlacer = arrPlacements[index >= arrPlacements.length ? arrPlacements.length - 1 : index];
        }

        return actPlacer;
    }

    public boolean shouldShowAd(Placement customPlacement, boolean usePlacement){

        boolean included;
        // True means no expiry applies; expiry is used only when the ad is closable and both
        // timestamp and caducidad are nonzero.
        boolean vlTimeStampCaducidad = (cerrable && timestamp != 0 && caducidad != 0 ? false : true);
        long now = System.currentTimeMillis();

        // Because && binds tighter than ||, this reads as (no placement and a non-empty url) or
        // (placement wanted and valid).
        if (!usePlacement && !Utilities.isNullorEmpty(url)
                || usePlacement && customPlacement != null && customPlacement.hasValidData() )
            included = vlTimeStampCaducidad || (now < timestamp || (now - timestamp) > caducidad * 1000);
        else included = false;

        return included;
    }

    /**
     * @param multiplier use {@link Screen#getDensidad(Context)} or 1 to keep the raw value
     * @param isLandscape landscape or not
     * @param isTablet tablet or not
     * @param isMultiwindowSmall small multiwindow or not
     * @return height of the ad container or 0 if not specified
     */
    private int getAdContainerHeight(float multiplier, boolean isLandscape, boolean isTablet, boolean isMultiwindowSmall) {
        int height = 0;
        if (arrContainerHeight != null && arrContainerHeight.length > 0) {
            int index = getIndexSize(isLandscape, isTablet, isMultiwindowSmall);
            // The raw value is scaled and then truncated, e.g. 50 × density 2.0 gives 100, and 50
            // × 1.5 gives 75.
            height = (int) (arrContainerHeight[index >= arrContainerHeight.length ? arrContainerHeight.length - 1 : index] * multiplier);
        }
        return height;
    }

    public int getAdContainerHeight(Context context){
        // A null context yields 0, the same as an unspecified height.
        return context != null ? getAdContainerHeight(Screen.getDensidad(context), Screen.isLandscape(context), Screen.isTablet(context), Screen.isMultiwindowSmall(context)) : 0;
    }

    public static void attachIndicator(boolean show, int adType, ViewGroup container){

        // Nothing is added for other container types, because the bottom-alignment rule only works
        // in a RelativeLayout.
        if (show && container instanceof RelativeLayout) {

            Context context = container.getContext();

            TextView tv = new TextView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(params);
            // Only 1 (TYPE_NEXUS) is labelled Nexus; any other value is shown as Legacy.
            tv.setText("AdType: " + (adType == 1 ? "Nexus" : "Legacy"));
            tv.setTextColor(Color.parseColor("#FFFFFF"));
            // The colours are ARGB with alpha A0, so the label is translucent over the ad.
            tv.setBackgroundColor(Color.parseColor(adType == 1 ? "#A0FF8F00" : "#A000838F"));

            container.addView(tv);
        }
    }

    /**
     * Maps the screen state as follows: small multiwindow gives compact whatever the rest;
     * landscape tablet gives big; landscape phone and portrait tablet give regular; portrait phone
     * gives compact.
     */
    private int getIndexSize(boolean isLandscape, boolean isTablet, boolean isMultiwindowSmall) {

        int index = INDEX_COMPACT;

        if (isTablet)
            index = INDEX_REGULAR;

        // Checked after the tablet test so that small multiwindow overrides the tablet choice.
        if (isMultiwindowSmall)
            index = INDEX_COMPACT;
        else if (isLandscape)
            index = isTablet ? INDEX_BIG : INDEX_REGULAR;

        return index;
    }

}
