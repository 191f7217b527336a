// Stand-in for com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling, gdx-pay's
// Google Play billing backend (not to be had here). It installs at once, knows the offers of its
// config (no store prices), owns no purchases and answers every purchase unpaid, as the store's
// error: nobody pays here. Only a test's own call to completePurchase makes a purchase go through.
package com.badlogic.gdx.pay.android.googlebilling;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import java.util.Date;

public class PurchaseManagerGoogleBilling implements PurchaseManager {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private PurchaseObserver observer;
	private PurchaseManagerConfig config;

	/**
	 * The activity is ignored; gdx-pay's real backend uses it to start the Play billing client.
	 */
	public PurchaseManagerGoogleBilling(final Activity activity) {
	}

	@Override
	public String storeName() {
		return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
	}

	@Override
	public void install(final PurchaseObserver observer, final PurchaseManagerConfig config, final boolean autoFetchInformation) {
		this.observer = observer;
		this.config = config;
		mainHandler.post(observer::handleInstall);
	}

	@Override
	public boolean installed() {
		return observer != null;
	}

	@Override
	public void dispose() {
		observer = null;
		config = null;
	}

	@Override
	public void purchase(final String identifier) {
		final PurchaseObserver observer = this.observer;
		mainHandler.post(() -> observer.handlePurchaseError(new GdxPayException("The purchase of " + identifier + " was not paid.")));
	}

	@Override
	public void purchaseRestore() {
		final PurchaseObserver observer = this.observer;
		mainHandler.post(() -> observer.handleRestore(new Transaction[0]));
	}

	@Override
	public Information getInformation(final String identifier) {
		if (config == null || config.getOffer(identifier) == null) {
			return Information.UNAVAILABLE;
		}

		return Information.newBuilder().localName(identifier).localDescription(identifier).build();
	}

	/** For tests only: the purchase of the offer goes through, paid, with the given purchase token. */
	public void completePurchase(final String identifier, final String purchaseToken) {
		final Transaction transaction = new Transaction();
		transaction.setIdentifier(identifier);
		transaction.setStoreName(storeName());
		transaction.setRequestId(purchaseToken);
		transaction.setPurchaseTime(new Date());
		transaction.setTransactionData("{\"productId\":\"" + identifier + "\",\"purchaseToken\":\"" + purchaseToken + "\"}");

		final PurchaseObserver observer = this.observer;
		mainHandler.post(() -> observer.handlePurchase(transaction));
	}
}
