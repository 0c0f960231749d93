/*
 * Shared contract that defines intent and broadcast key names, close-mode int codes, and two
 * methods that supply a trial content id and a CloseBehavior.
 */
package com.tallevel.grdroid.cierre;

import com.tallevel.grdroid.cierre.paywall.CloseBehavior;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface GrCierre
{
    /**
     * Plain string keys; the code that writes a value and the code that reads it must use the same
     * constant.
     */
    String KEY_CONTENT_STATUS_OPEN = "contentStatusOpen";
    String KEY_CONTENT_ID = "contentId";
    String KEY_STATUS_NAV = "statusNav";
    String KEY_ACTIVITY_TAG = "activityTag";
    String LB_ACTION_CONTENT_STATUS_UPDATED = "contentStatusUpdated";
    String LB_ACTION_CREDENTIALS_UPDATED = "credentialsUpdated";
    String INTENT_KEY_EXP_OPEN_BY_DEF = "expOpenByDef";
    String INTENT_KEY_EXP_CONTENT_ID = "expContentId";
    String INTENT_KEY_EXP_TYPE = "expKey";
    String INTENT_KEY_EXP_SHOULD_OPEN = "expShouldOpen";

    /**
     * The CloseMode annotation marks int values as close modes, but with SOURCE retention and no
     * value list it is dropped at compile time and checks nothing.
     */
    int CLOSE_MODE_AUTO = 1;
    int CLOSE_MODE_CUSTOM = 2;

    @Retention(RetentionPolicy.SOURCE)
    @interface CloseMode {}

    /**
     * No null contract is declared for the returned id.
     */
    String trialContentId();

    CloseBehavior getCloseBehavior();
}
