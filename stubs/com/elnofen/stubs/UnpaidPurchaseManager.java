// Stand-in for the app-store billing service (gdx-pay PurchaseManager): answers unpaid, so no purchase or restore unlocks anything.
package com.elnofen.stubs;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.elnofen.Log;

/**
 * Installed only by a test's own call to MyGdxGame.setPurchaseManager; nothing in the game's start
 * installs it. Every purchase is cancelled, a restore finds no transactions and no offer has a
 * price.
 */
public class UnpaidPurchaseManager implements PurchaseManager {

    private static final String TAG = "UnpaidPurchaseManager";

    private PurchaseObserver observer;
    private boolean installed = false;

    @Override
    public String storeName() {
        return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
    }

    /**
     * Ignores config and autoFetchInformation and calls handleInstall at once, whereas a real
     * gdx-pay store manager first connects to its store and, with autoFetchInformation set, loads
     * the offers' information.
     */
    @Override
    public void install(PurchaseObserver in_observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        Log.i(TAG, "install()");
        observer = in_observer;
        installed = true;
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return installed;
    }

    @Override
    public void dispose() {
        observer = null;
        installed = false;
    }

    @Override
    public void purchase(String identifier) {
        Log.i(TAG, "purchase(" + identifier + "): not paid");
        observer.handlePurchaseCanceled();
    }

    @Override
    public void purchaseRestore() {
        Log.i(TAG, "purchaseRestore(): nothing to restore");
        observer.handleRestore(new Transaction[0]);
    }

    @Override
    public Information getInformation(String identifier) {
        return Information.UNAVAILABLE;
    }
}
