package com.dorvavo.magclonerbase.purchasing;

/**
 * Told when a purchase has been granted on the server.
 */
public interface PurchaseCompleteListener {
	/**
	 * Called only after the server answered success, with the showSuccessScreen value the grant
	 * was given.
	 */
	void onPurchaseComplete(boolean showSuccessScreen);
}
