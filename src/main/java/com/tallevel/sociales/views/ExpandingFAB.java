/*
 * A RelativeLayout that pairs a main floating action button with a row or column of round action
 * icons that fan out from it. setup stores the direction, reorders the action ids, anchors the
 * icon strip beside the main button and builds one tinted icon per id. Tapping the main button
 * toggles between open and close, and each of these staggers its per-icon animations. Tapping an
 * icon reports its action id to the ActionListener.
 */
package com.tallevel.sociales.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tallevel.sociales.R;
import com.tallevel.sociales.objects.Action;
import com.tallevel.sociales.utils.Utils;

public class ExpandingFAB extends RelativeLayout {

    public static final String TAG = "ExpandingFAB";

    /**
     * The direction sets where the icons appear relative to the main button. Any other value
     * leaves both views without placement rules and makes the strip horizontal.
     */
    public static final int DIR_UP = 1,
                            DIR_LEFT = 2,
                            DIR_DOWN = 3,
                            DIR_RIGHT = 4;

    /**
     * The view id is fixed so that the strip's ABOVE, LEFT_OF, BELOW and RIGHT_OF rules can refer
     * to the main button.
     */
    private static final int ID_FAB_MAIN = 100;

    /**
     * isOpen tracks whether the icons are shown, and isVisible tracks whether the main button is
     * shown. show and hide return early when isVisible already matches, and open and close check
     * isOpen the same way.
     */
    private boolean isOpen, isVisible;
    /**
     * Action ids in display order, as set by fillActions. An icon's tag is its index in this
     * array.
     */
    private int[] actions;
    private int direction;
    private LinearLayout actionContainer;
    private FloatingActionButton mainFab;
    private OnClickListener ocListener;
    private ActionListener actionListener;

    public ExpandingFAB(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainFab = new FloatingActionButton(getContext());
        mainFab.setLayoutParams(new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mainFab.setId(ID_FAB_MAIN);
        mainFab.setUseCompatPadding(true);
        mainFab.setImageResource(R.drawable.ic_share);
        // close(false) collapses only the icons and leaves the main button on screen.
        mainFab.setOnClickListener(view -> {
            if(isOpen){
                close(false);
            }else {
                open();
            }
        });
        addView(mainFab);

        actionContainer = new LinearLayout(getContext());
        actionContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        actionContainer.setLayoutParams(new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // direction is still 0 at this point, so the strip starts horizontal until setup sets the
        // real orientation.
        actionContainer.setOrientation(direction == DIR_UP ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        addView(actionContainer);

        // Every icon shares this listener. It plays the click animation, then maps the view's tag
        // back to the action id and passes it to the listener. With no listener set, a tap only
        // animates.
        ocListener = view -> {
            Animation clickAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.item_click);
            view.startAnimation(clickAnimation);
            int position = (int) view.getTag();
            if(actionListener != null){
                actionListener.onActionClick(actions[position]);
            }
        };

    }

    /**
     * For example, ids {A, B, C} with DIR_UP become {C, B, A}. The strip lists them top to bottom
     * above the button, so A comes last and touches the button. DOWN and RIGHT store the caller's
     * array itself, not a copy.
     */
    private void fillActions(int[] actionsPG){
        // Left and up layouts place the first action next to the button
        if(direction == DIR_LEFT || direction == DIR_UP){
            actions = new int[actionsPG.length];
            for(int i = 0; i < actionsPG.length; i++){
                actions[i] = actionsPG[actionsPG.length - 1 - i];
            }
        }else{
            actions = actionsPG;
        }
    }

    /**
     * Applies the starting state. It shows or hides the main button, picks its icon from isOpen,
     * and creates each action icon already VISIBLE or GONE to match. Icons are appended to the
     * strip in the reordered action order.
     */
    public void setup(int[] actions, int direction, boolean isVisible, boolean isOpen){
        this.direction = direction;
        this.isVisible = isVisible;
        this.isOpen = isOpen;
        if(isVisible){
            mainFab.show();
        }else{
            mainFab.hide();
        }
        mainFab.setImageResource(isOpen ? R.drawable.ic_cross_white : R.drawable.ic_share);
        actionContainer.setOrientation(direction == DIR_UP ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        fillActions(actions);

        LayoutParams fabParams = (LayoutParams) mainFab.getLayoutParams();
        LayoutParams actionsParams = (LayoutParams) actionContainer.getLayoutParams();

        // addRule only adds to the params. The main button is anchored to one parent edge, and the
        // strip sits on the far side of the button, centered across the parent.
        switch (direction){
            case DIR_UP:
                actionsParams.addRule(ABOVE, ID_FAB_MAIN);
                actionsParams.addRule(CENTER_HORIZONTAL);
                fabParams.addRule(ALIGN_PARENT_BOTTOM);
                break;
            case DIR_LEFT:
                actionsParams.addRule(LEFT_OF, ID_FAB_MAIN);
                actionsParams.addRule(CENTER_VERTICAL);
                fabParams.addRule(ALIGN_PARENT_RIGHT);
                break;
            case DIR_DOWN:
                actionsParams.addRule(BELOW, ID_FAB_MAIN);
                actionsParams.addRule(CENTER_HORIZONTAL);
                fabParams.addRule(ALIGN_PARENT_TOP);
                break;
            case DIR_RIGHT:
                actionsParams.addRule(RIGHT_OF, ID_FAB_MAIN);
                actionsParams.addRule(CENTER_VERTICAL);
                fabParams.addRule(ALIGN_PARENT_LEFT);
                break;
        }

        if(this.actions != null && this.actions.length > 0){
            // Sizes are in dp and are converted for each icon. Each icon is a 40dp square with 5dp
            // inner padding, wrapped in a frame with another 5dp of padding, so each slot takes
            // 50dp along the strip.
            int size = 40;
            int pad = 5;
            for(int i = 0; i < this.actions.length; i++){
                int paddingDpi = Utils.dpToPx(getContext(), pad);
                int sizeDpi = Utils.dpToPx(getContext(), size);
                FrameLayout container = new FrameLayout(getContext());
                container.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                container.setPadding(paddingDpi, paddingDpi, paddingDpi, paddingDpi);
                container.setVisibility(isOpen ? View.VISIBLE : View.GONE);

                Action action = Action.getKnownAction(this.actions[i]);

                AppCompatImageView actionView = new AppCompatImageView(getContext());
                actionView.setLayoutParams(new LayoutParams(sizeDpi, sizeDpi));
                actionView.setImageResource(action.getIdIcon());
                actionView.setPadding(paddingDpi, paddingDpi, paddingDpi, paddingDpi);
                actionView.setBackgroundResource(R.drawable.bkg_round_button);
                // mutate gives this icon its own background state, so tinting one icon does not
                // recolor the others that share the resource.
                Drawable background = actionView.getBackground().mutate();
                // Each button's own copy of the background is tinted per action; only shape and
                // gradient drawables are recolored, any other type keeps its resource color.
                if(background instanceof ShapeDrawable){
                    ((ShapeDrawable) background).getPaint().setColor(ContextCompat.getColor(getContext(), action.getColor()));
                } else if (background instanceof GradientDrawable) {
                    ((GradientDrawable) background).setColor(ContextCompat.getColor(getContext(), action.getColor()));
                }

                // The tag is the index into actions, which ocListener uses to look up the id.
                actionView.setTag(i);
                actionView.setOnClickListener(ocListener);
                container.addView(actionView);
                actionContainer.addView(container);
            }
        }
    }

    public void open(){
        if(isOpen){
            return;
        }
        isOpen = true;
        // Start offsets count down from the end. With 3 icons, child 0 starts after 150 ms, child
        // 1 after 100 ms and child 2 after 50 ms, so the last child in the strip animates first.
        // Each child is made VISIBLE at once, and its animation runs after the offset.
        for(int i = 0; i < actionContainer.getChildCount(); i++){
            View child = actionContainer.getChildAt(i);
            Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.fab_in);
            in.setStartOffset(Math.abs(i - actionContainer.getChildCount()) * 50);
            child.startAnimation(in);
            child.setVisibility(View.VISIBLE);
        }
        mainFab.setImageResource(R.drawable.ic_cross_white);
    }

    public void close(boolean hideAll){
        // If the icons are already closed and hideAll is true, only the main button's hide
        // animation plays, and nothing else changes.
        if(!isOpen){
            if(hideAll) mainFab.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fab_hide));
            return;
        }
        isOpen = false;
        // Close offsets run the opposite way from open: child i waits i*50 ms. With 3 icons they
        // start at 0, 50 and 100 ms, with the first child going first.
        for(int i = 0; i < actionContainer.getChildCount(); i++){
            View child = actionContainer.getChildAt(i);
            Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.fab_out);
            out.setStartOffset(Math.abs(i * 50));
            child.startAnimation(out);
            final int index = i;
            // Each icon is set GONE only when its own animation ends, so it stays laid out while
            // it animates out. The index is captured in a final copy for the callback.
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    actionContainer.getChildAt(index).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
        mainFab.setImageResource(R.drawable.ic_share);
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.fab_hide);
        out.setStartOffset(actionContainer.getChildCount() * 50);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                mainFab.hide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    public void show(){
        if(isVisible){
            return;
        }
        // The main button is made visible before fab_show plays on it, and isVisible keeps a
        // second call from replaying the animation.
        isVisible = true;
        mainFab.show();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_show);
        mainFab.startAnimation(animation);
    }

    public void hide(){
        if(!isVisible){
            return;
        }
        isVisible = false;

        // When the strip is open, the button waits for the icons' staggered close. With 3 actions
        // its hide starts after 150 ms, just after the last icon's 100 ms offset. This value is
        // read before close(true) clears isOpen.
        int antiOffset = isOpen ? actions.length * 50 : 0;
        close(true);
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.fab_hide);
        out.setStartOffset(antiOffset);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                mainFab.hide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // Starting this animation replaces any animation that close(true) put on the main button,
        // and its end callback then hides the button.
        mainFab.startAnimation(out);
    }

    public boolean isOpen() {
        return isOpen;
    }

    public boolean isVisible(){
        return isVisible;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface ActionListener{
        void onActionClick(int action);
    }
}
