package com.tallevel.grdroid.cierre.paywall;

import android.content.Context;

import androidx.annotation.NonNull;

import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.log.Log;

/**
 * Builder for the open/closed decision of a content, section or module. build() sets only the
 * close mode, and one of the *Experience() calls picks the kind. With none of them, expType stays
 * 0 and isOpenByBehavior() always returns false.
 */
public class CloseBehavior {

    private static final String TAG = "CloseBehavior";

    /**
     * An experience item with quantity and period both -1 means always open; both 0 means always
     * closed. Any other mix is neither.
     */
    private static final int EXP_OPEN = -1;
    private static final int EXP_CLOSED = 0;

    private int expType;

    private String expContentId;
    private String trialContentId;
    private String contentId;
    private boolean shouldShowContent;
    private boolean openByDefault;
    private int closeMode;
    private String activityTag;

    private TrialMgr.TrialListener trialListener;

    /**
     * Public and mutable static state shared by every instance; nothing in this class reads or
     * writes it.
     */
    public static String sTargetTrialContentId = "";

    private CloseBehavior() {
    }

    public static CloseBehavior build(int closeMode) {
        CloseBehavior closeBehavior = new CloseBehavior();
        closeBehavior.closeMode = closeMode;
        return closeBehavior;
    }

    /**
     * Setting the behavior based on the experience and trial values. If the content should be shown or trial is ok, the content will be open; otherwise close
     * @param shouldShowContent open regardless of experience and trial
     * @param expContentId experience id
     * @param trialContentId content id checked against the local trial data
     * @param trialListener notified when the trial data has to be fetched
     */
    public CloseBehavior contentExperience(boolean shouldShowContent, String expContentId, String trialContentId, TrialMgr.TrialListener trialListener) {
        // Content kind, looked up as experience type 1. A later sectionExperience() or
        // moduleExperience() call replaces the kind, because only the last assignment to expType
        // counts.
        expType = 1;
        this.shouldShowContent = shouldShowContent;
        this.expContentId = expContentId;
        this.trialContentId = trialContentId;
        this.trialListener = trialListener;
        return this;
    }

    /**
     * Setting the behavior based on the experience values. If experience is open, the section will be open; otherwise close
     * @param expContentId experience id of the section
     * @param openByDefault used when the experience is missing
     */
    public CloseBehavior sectionExperience(String expContentId, boolean openByDefault) {
        // Section kind, looked up as experience type 2.
        expType = 2;
        this.expContentId = expContentId;
        this.openByDefault = openByDefault;
        return this;
    }

    /**
     * Setting the behavior based on the experience values. If experience is open, the module will be open; otherwise close
     * @param expContentId experience id of the module
     * @param openByDefault used when the experience is missing
     */
    public CloseBehavior moduleExperience(String expContentId, boolean openByDefault) {
        // Module kind, looked up as experience type 3.
        expType = 3;
        this.expContentId = expContentId;
        this.openByDefault = openByDefault;
        return this;
    }

    /**
     * Also sets contentId, while enableFragmentNotifications() sets only the tag and leaves
     * contentId as it was.
     */
    public CloseBehavior notifyActivity(String activityTag, String contentId) {
        this.activityTag = activityTag;
        this.contentId = contentId;
        return this;
    }

    public CloseBehavior enableFragmentNotifications(String activityTag) {
        this.activityTag = activityTag;
        return this;
    }

    private boolean isOpenByExperience(ExpItem experienceItem) {
        return experienceItem.getQuantity() == EXP_OPEN && experienceItem.getPeriod() == EXP_OPEN;
    }

    private boolean isClosedByExperience(ExpItem experienceItem) {
        return experienceItem.getQuantity() == EXP_CLOSED && experienceItem.getPeriod() == EXP_CLOSED;
    }

    /**
     * True only when the trial status is TRIAL_STATUS_OK. A positive quantity and period defer to
     * TrialMgr, which returns UNDEFINED while the cache is still being loaded, so the first check
     * can be false and the listener gets the real answer later. A mixed pair such as (5,0) or
     * (-1,0) counts as undefined, so the content stays closed.
     */
    private boolean isTrialContent(Context context, final String experienceId, final String trialContentId, TrialMgr.TrialListener trialListener) {
        int isTrialResult;
        ExpItem experienceItem = AppExpMgr.get().getExperience(1, experienceId);
        if (experienceItem != null) {
            // Needs both values strictly positive. A pair like (3,-1) falls through both checks
            // below and ends as undefined.
            if (experienceItem.getQuantity() > 0 && experienceItem.getPeriod() > 0) {
                isTrialResult = TrialMgr.get().isTrial(context, trialContentId, experienceItem, trialListener);
            } else if (isClosedByExperience(experienceItem)) {
                Log.d(TAG, "isTrialContent() False: denied by experience 0,0");
                isTrialResult = TrialMgr.TRIAL_STATUS_NONE;
            } else if (isOpenByExperience(experienceItem)) {
                Log.d(TAG, "isTrialContent() True: allowed by experience -1,-1");
                isTrialResult = TrialMgr.TRIAL_STATUS_OK;
            } else {
                isTrialResult = TrialMgr.TRIAL_STATUS_UNDEFINED;
            }
        } else {
            Log.d(TAG, "isTrialContent() False: can't determine trial, experience not found");
            isTrialResult = TrialMgr.TRIAL_STATUS_UNDEFINED;
        }
        return isTrialResult == TrialMgr.TRIAL_STATUS_OK;
    }

    /**
     * Verifies if the configured experience is open: content by shouldShowContent or trial,
     * section and module by experience (-1,-1) or the default when the experience is missing.
     */
    public boolean isOpenByBehavior(Context context, @NonNull TrialMgr.TrialListener listener) {
        boolean isOpenByBehavior = false;
        // -------------------------------------------------------------------- CONTENT //
        if (expType == 1) {
            // shouldShowContent short-circuits, so when it is true no experience lookup and no
            // background trial fetch happens.
            isOpenByBehavior = shouldShowContent || isTrialContent(context, expContentId, trialContentId, listener);
            Log.d(TAG,"isOpenByBehavior() ContentExperience shouldShowContent:" + shouldShowContent + ", open:" + isOpenByBehavior );
        } // -------------------------------------------------------------------- SECTION //
        else if (expType == 2) {
            ExpItem experienceItem = AppExpMgr.get().getExperience(2, expContentId);
            // A missing experience falls back to openByDefault. A present experience opens only on
            // (-1,-1), so (0,0) and every other pair are closed.
            isOpenByBehavior = experienceItem != null ? isOpenByExperience(experienceItem) : openByDefault;
            Log.d(TAG,"isOpenByBehavior() SectionExperience open:" + isOpenByBehavior + (experienceItem != null ? " (Experience)" : " (Default)") );
        } // -------------------------------------------------------------------- MODULE //
        else if (expType == 3) {
            ExpItem experienceItem = AppExpMgr.get().getExperience(3, expContentId);
            isOpenByBehavior = experienceItem != null ? isOpenByExperience(experienceItem) : openByDefault;
            // The open flag is written twice in this log line, once after the source.
            Log.d(TAG,"isOpenByBehavior() ModuleExperience open:" + isOpenByBehavior + (experienceItem != null ? " (Experience)" : " (Default)") + isOpenByBehavior );
        }
        return isOpenByBehavior;
    }

    // -------------------------------------------------------- GETTERS //

    public int getCloseMode() {
        return closeMode;
    }

    String getActivityTag() {
        return activityTag;
    }

    String getContentId()              {   return contentId;                }

    String getExpContentId()              {   return expContentId;                }

    String getTrialContentId()              {   return trialContentId;                }

    TrialMgr.TrialListener getTrialListener()                { return trialListener;              }

    // -------------------------------------------------------- STATIC //

    /**
     * Verifies if the user is registered
     */
    static public boolean isRegistered(Context context) {
        // User type 3 is the only value counted as registered.
        return CierreApp.getCredentials(context).getUserType() == 3;
    }

    /**
     * Asks for a new trial only when period and quantity are both positive. Otherwise it only
     * logs, and the listener is never called.
     */
    static public void requestTrial(Context context, String experienceId, String contentId, TrialMgr.TrialListener trialListener) {
        ExpItem experienceItem = AppExpMgr.get().getExperience(1, experienceId);
        if (experienceItem != null) {
            if (experienceItem.getPeriod() > 0 && experienceItem.getQuantity() > 0) {
                Log.d(TAG, "requestTrial() Allowed by experience, requesting...");
                TrialMgr.get().requestTrial(context, contentId, experienceItem, trialListener);
            } else {
                Log.d(TAG, "requestTrial() Denied by experience, invalid period:" + experienceItem.getPeriod() + " or quantity:" +experienceItem.getQuantity());
            }
        } else {
            Log.d(TAG, "requestTrial() Denied: experience not found for: " + experienceId);
        }
    }
}
