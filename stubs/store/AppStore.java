/* Stand-in for the device's app-store billing service, which is not rebuilt here: it answers every
 * purchase unpaid. Only a test's own call to answerPaidForTest makes it answer paid. */
package store;

public class AppStore {
	public static final String PURCHASED = "PURCHASED";
	public static final String CANCELED = "CANCELED";

	private static boolean answerPaid = false;

	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	public boolean isBillingSupported() {
		return true;
	}

	/** Returns the purchase state that the store gives for the product. */
	public String requestPurchase(String productId) {
		return answerPaid ? PURCHASED : CANCELED;
	}
}
