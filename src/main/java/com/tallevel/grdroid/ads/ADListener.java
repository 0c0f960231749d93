package com.tallevel.grdroid.ads;

/**
 * Listener interface for listening the result from loading advertisement call
 *
 */
public interface ADListener {

    /**
     * Callback after loading advertisement data
     * @param result ad received
     */
    void onADSuccess(BaseAdvertisement result);

    /**
     * Called when the advertisement view needs to be refreshed
     *
     * @param result advertisement
     */
    void refreshView(BaseAdvertisement result);

}
