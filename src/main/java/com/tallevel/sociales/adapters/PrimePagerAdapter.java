/*
 * Builds the ViewPager pages for a list of media elements in code. Each page is a full-size image,
 * and video elements also get a centered play icon on top. Each clickable view keeps its page
 * position in its tag, so the two shared listeners can pass that position to ImagePagerListener.
 * getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds every page.
 */
package com.tallevel.sociales.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.sociales.R;
import com.tallevel.sociales.objects.MediaElement;
import com.tallevel.sociales.utils.Utils;

import java.util.List;

public class PrimePagerAdapter extends PagerAdapter {

    private static final int ICON_PADDING_DP = 10;
    private static final int ICON_SIZE_DP = 48;

    private List<MediaElement> lstPrime;

    private int iconSize;
    private int iconPadding;
    private int imgWidth;
    private int imgHeight;
    /**
     * The shorter screen side, used as the requested width for vertical images.
     */
    private int maxWidth;

    private boolean isLandscape;
    private ImagePagerListener ipListener;

    public PrimePagerAdapter(Context context, List<MediaElement> lstPrime, ImagePagerListener ipListener, int imgWidth, int imgHeight) {
        super();
        this.lstPrime = lstPrime;
        this.ipListener = ipListener;
        this.iconSize = Utils.dpToPx(context, ICON_SIZE_DP);
        this.iconPadding = Utils.dpToPx(context, ICON_PADDING_DP);

        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;

        maxWidth = Math.min(Screen.getWidth(context), Screen.getHeight(context));
    }

    /**
     * Reads the page position that instantiateItem stored as an Integer tag. Clicks do nothing
     * when no listener was given.
     */
    private View.OnClickListener ocListener = (v) -> {
            int position = (int) v.getTag();
            if (ipListener != null) {
                ipListener.onImageClick(position);
            }
    };

    private View.OnClickListener oclIcon = (v)-> {
            int position = (int) v.getTag();
            if (ipListener != null) {
                ipListener.onIconClick(position);
            }
    };

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        MediaElement mediaElem = lstPrime.get(position);

        Context context = container.getContext();
        Resources res = container.getResources();

        RelativeLayout aLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams aParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        aLayout.setLayoutParams(aParams);

        ImageView aImage = new ImageView(context);
        RelativeLayout.LayoutParams aImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        aImage.setAdjustViewBounds(true);
        aImage.setLayoutParams(aImageParams);

        String imgUrl = mediaElem.getImageUrl();
        if (!Utils.isNullOrEmpty(imgUrl)) {
            boolean isVertical = mediaElem.isImgVertical();

            // A vertical image is requested at maxWidth wide with a height of 0. Any other image
            // uses the size given to the constructor and is flagged as squared. Example: on a
            // 1080×1920 screen, a vertical image is requested at 1080 wide.
            int imgWidth = isVertical ? maxWidth : this.imgWidth;
            int imgHeight = isVertical ? 0 : this.imgHeight;
            boolean squared = !isVertical && !isLandscape;

            aImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Utils.loadImage(aImage, imgUrl, mediaElem.getIt(), imgWidth, imgHeight, squared, false);
        } else {
            aImage.setImageDrawable(null);
        }

        // The tag lets the shared listener tell which page was clicked.
        aImage.setTag(position);
        aImage.setOnClickListener(ocListener);
        aLayout.addView(aImage);

        // Only video elements get the play icon, which is iconSize square with iconPadding on each
        // side and reports clicks through onIconClick.
        if (mediaElem.getMediaType() == MediaElement.TIPO_VIDEO) {

            ImageView aIcon = new ImageView(context);
            RelativeLayout.LayoutParams aIconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
            aIconParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            Drawable drawable = VectorDrawableCompat.create(res, R.drawable.ic_play_video, null);
            aIcon.setImageDrawable(drawable);
            aIcon.setBackgroundResource(R.drawable.bkg_round_outlined);
            aIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            aIcon.setLayoutParams(aIconParams);

            aIcon.setTag(position);
            aIcon.setOnClickListener(oclIcon);

            aLayout.addView(aIcon);
        }

        container.addView(aLayout);

        return aLayout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object objImage) {
        // Clears the image drawables to release bitmaps, then removes the layout from the
        // container.
        ViewGroup aLayout = (ViewGroup) objImage;
        for (int i = 0; i < aLayout.getChildCount(); i++) {
            View aChild = aLayout.getChildAt(i);
            if (aChild instanceof ImageView) {
                ((ImageView) aChild).setImageDrawable(null);
            }
        }
        container.removeView(aLayout);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object objImage) {
        // instantiateItem returns the page layout itself as the key, so this is an identity check.
        return view == objImage;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "title";
    }

    @Override
    public int getCount() {
        // A null list gives 0 pages.
        return (lstPrime != null) ? lstPrime.size() : 0;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Tells the pager that no page keeps its place, so every page is destroyed and created
        // again on notifyDataSetChanged.
        return POSITION_NONE;
    }

    /**
     * onImageClick fires from the page image, and onIconClick fires from the video play icon; both
     * get the page position.
     */
    public interface ImagePagerListener {
        void onIconClick(int position);

        void onImageClick(int position);
    }

}
