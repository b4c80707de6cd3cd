package com.dralavio.TheSoccerDatabase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import store.AppStore;

/**
 * Connects BillingHelper to the device's app-store billing service from its creation until it is
 * destroyed.
 */
public class BillingService extends Service {

	AppStore mStore = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mStore = new AppStore();
		// Registered only after mStore exists, so BillingHelper never reaches this service with a
		// null store.
		BillingHelper.mService = this;
	}

	@Override
	public void onDestroy() {
		// Cleared first, so isBillingSupported answers false once teardown starts.
		BillingHelper.mService = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Nothing binds here; BillingHelper reaches the service through its static field.
		return null;
	}

	boolean isBillingSupported() {
		return mStore.isBillingSupported();
	}

	String requestPurchase(String productId) {
		return mStore.requestPurchase(productId);
	}
}
