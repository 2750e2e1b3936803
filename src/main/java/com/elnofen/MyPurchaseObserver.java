/*
 * Receives gdx-pay store callbacks and turns them into game-settings changes and on-screen
 * messages through the shared ScreenManager singleton. Settings changes tied to a purchase, and
 * every message, are queued with Gdx.app.postRunnable so they run on the libGDX render thread
 * rather than the thread that delivered the callback. A restore clears the registered flag first,
 * then replays each restored transaction through the same handlePurchase path as a live purchase,
 * so only items the store still reports as owned grant access again. Almost every path ends in
 * flagSettingsRefresh so the settings pick up the change.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

public class MyPurchaseObserver implements PurchaseObserver {

    private static final String TAG = "MyPurchaseObserver";

    @Override
    public void handleInstall() {
        Log.i(TAG, "handleInstall()");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "handleInstall():run");
                ScreenManager.getInstance().getGameSettings().flagSettingsRefresh();
            }
        });
    }

    @Override
    public void handleInstallError(Throwable e) {
        Log.i(TAG, "handleInstallError():" + e.toString(), true);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "handleInstallError():run");
                ScreenManager.getInstance().getGameSettings().flagSettingsRefresh();
            }
        });
    }

    @Override
    public void handleRestore(final Transaction[] transactions) {
        Log.i(TAG, "handleRestore()");
        // This runs immediately on the calling thread, while each grant below is only queued, so
        // the reset is always applied before any restored full-version purchase sets the flag back
        // to true.
        ScreenManager.getInstance().getGameSettings().setIsRegistered(false);
        // A null array and an empty one are treated alike, as no purchase history.
        if (transactions != null && transactions.length > 0) {
            for (Transaction t: transactions)
            {
                handlePurchase(t, true);
            }
            Log.i(TAG, "handleRestore(): finished restore");
            showErrorOnMainThread("Your purchases and licenses have been restored. You need to exit the game and restart to load all the necessary files.", false);
        }
        else
        {
            Log.i(TAG, "handleInstallError(): No purchase history found");
            showErrorOnMainThread("No purchase history found on Google Play. Ensure that you are logged in under the account that you purchased the game.");
        }
    }

    @Override
    public void handleRestoreError(Throwable e) {
        Log.i(TAG, "handleRestoreError()" + e.toString());
        showErrorOnMainThread("Error restoring purchases: " + e.getMessage());
    }

    @Override
    public void handlePurchase(Transaction transaction) {
        Log.i(TAG, "handlePurchase()"+ transaction.getIdentifier().toString());
        handlePurchase(transaction, false);
    }

    /**
     * fromRestore only appears in the log. Live and restored transactions get identical handling.
     */
    protected void handlePurchase(final Transaction transaction, final boolean fromRestore) {
        Log.i(TAG, "handlePurchase()"+ transaction.getIdentifier().toString() + ", fromRestore=" + fromRestore);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {

                    // A transaction that is not marked purchased grants nothing and only triggers
                    // a refresh.
                    if (transaction.isPurchased()) {
                        Log.i(TAG, "transaction is purchased");
                        String identifier =  transaction.getIdentifier();
                        // Identifiers are checked in order and the first match wins. An identifier
                        // matching none of the three patterns is purchased but grants nothing.
                        if (identifier.equals("aaa123_full_version")) {
                            Log.i(TAG, "transaction is FULL_VERSION_KEY: unlocking game");
                            ScreenManager.getInstance().getGameSettings().setIsRegistered(true);
                        } else if (identifier.startsWith("aaa123_expansion_")) {
                            // The prefix is stripped to get the asset name, e.g.
                            // "aaa123_expansion_X" gives "X". DLC packs below keep the whole
                            // identifier.
                            String asset = identifier.replace("aaa123_expansion_", "");
                            ScreenManager.getInstance().getGameSettings().addExpansionPack(asset, false);
                        } else if (identifier.startsWith("dlc098_")) {
                            ScreenManager.getInstance().getGameSettings().addDLCPack(identifier, false, GameSettings.dlcSources.GOOGLE, true);
                        }
                        ScreenManager.getInstance().getGameSettings().flagSettingsRefresh();
                    } else {
                        Log.i(TAG, "transaction is NOT purchased");
                        ScreenManager.getInstance().getGameSettings().flagSettingsRefresh();
                    }
                }
            });
    }

    @Override
    public void handlePurchaseError(Throwable e) {
        Log.i(TAG, "handlePurchaseError(): " + e.toString());

        // Throwable.toString starts with the exception's class name, so this prefix test selects
        // by exception type, and the next one also by the start of its message.
        if (e.toString().startsWith("com.badlogic.gdx.pay.ItemAlreadyOwnedException"))
        {
            // The exception is not tied to an item here, so the last SKU the game requested stands
            // in for it. Only the full-version SKU is granted on this path.
            if (ScreenManager.getInstance().getGame().getLastSKUUsed().equals("aaa123_full_version")) {
                ScreenManager.getInstance().getGameSettings().setIsRegistered(true);
                showErrorOnMainThread("Google Play indicates that you have already purchased this item. It has been set accordingly in the game. No additional charges were made.");
            }
            else
            {
                showErrorOnMainThread(e.getMessage() + "\n" + "No charges were made.");
            }
        }
        else if (e.toString().startsWith("com.badlogic.gdx.pay.GdxPayException: onPurchasesUpdated failed"))
        {
            showErrorOnMainThread("That item is not currently available. This may be just a temporary situation while we work to update it, or it may have been removed from the store. Try back again in a while or check our web site for more information. No charges were made.");
        }
        else
        {
            showErrorOnMainThread(e.getMessage() + "\n" + "No charges were made.");
        }
    }

    @Override
    public void handlePurchaseCanceled() {
        Log.i(TAG, "handlePurchaseCanceled()");
        ScreenManager.getInstance().getGameSettings().flagSettingsRefresh();
        showErrorOnMainThread("The transaction was cancelled.  No charges were made.");
    }

    /**
     * Defaults notError to false, so the message goes through the IN_APP_PURCHASE_ERROR branch.
     */
    private void showErrorOnMainThread (String message) {
        showErrorOnMainThread(message, false);
    }


    private void showErrorOnMainThread (final String message, final Boolean notError) {

        // The refresh and the problem state are set together on the render thread, so the settings
        // are refreshed before the message appears.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ScreenManager.getInstance().getGameSettings().flagSettingsRefresh();
                if (notError)
                {
                    ScreenManager.getInstance().setProblemState(false, ScreenManager.Problems.GENERAL_MESSAGE_NOT_ERROR, message, null);
                }
                else
                {
                    ScreenManager.getInstance().setProblemState(false, ScreenManager.Problems.IN_APP_PURCHASE_ERROR, message, null);

                }
            }
        });
    }
}
