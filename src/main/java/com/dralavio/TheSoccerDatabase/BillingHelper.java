/*
 * BillingService writes mService when it is created and clears it when it is destroyed, so the
 * helper can reach the store only while a service instance is alive. requestPurchase passes the
 * product to that service, wraps the returned state with the product id as latestPurchase, and
 * then sends an empty message 0 to whichever handler setCompletedHandler last stored.
 */
package com.dralavio.TheSoccerDatabase;

import android.content.Context;
import android.os.Handler;

import store.AppStore;

/**
 * Asks the running BillingService for purchases, keeps the store's answer in latestPurchase and
 * tells the completed handler.
 */
public class BillingHelper {

	/**
	 * Null before BillingService.onCreate and again after onDestroy; isBillingSupported checks for
	 * that, while requestPurchase needs it to be non-null.
	 */
	static BillingService mService = null;
	static Handler mCompletedHandler = null;
	static Purchase latestPurchase = null;

	static class Purchase {
		final String productId;
		final String purchaseState;

		Purchase(String productId, String purchaseState) {
			this.productId = productId;
			this.purchaseState = purchaseState;
		}

		boolean isPurchased() {
			return AppStore.PURCHASED.equals(purchaseState);
		}
	}

	static void setCompletedHandler(Handler handler) {
		mCompletedHandler = handler;
	}

	static boolean isBillingSupported() {
		return mService != null && mService.isBillingSupported();
	}

	static void requestPurchase(Context context, String productId) {
		// The purchase is stored before the handler is signalled, so code run for message 0
		// already sees the new latestPurchase.
		latestPurchase = new Purchase(productId, mService.requestPurchase(productId));
		if (mCompletedHandler != null)
			mCompletedHandler.sendEmptyMessage(0);
	}
}
