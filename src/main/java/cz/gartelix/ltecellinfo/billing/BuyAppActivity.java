/*
 * Sells a single ad-free in-app item. Billing setup is asynchronous; on success the activity reads
 * the item's price and whether it is already owned, finishing at once if it is and otherwise
 * leaving the buy button for the user. A completed purchase saves its token. If the user is logged
 * in, the account is refreshed over REST; if not, the account screen opens first. After the
 * account is saved, promotions are fetched, and the first registration URL may open. Every path
 * ends in finishWithSuccess or finishWithFailure, and onActivityResult routes results from the
 * purchase flow, the account screen (919) and the URL view (929).
 */
package cz.gartelix.ltecellinfo.billing;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cz.gartelix.ltecellinfo.R;
import cz.gartelix.ltecellinfo.LicenseKeys;
import cz.talsator.massdkandroid.AccountActivity;
import cz.talsator.massdkandroid.HamburgerMenu;
import cz.talsator.massdkandroid.Rest.CallResult;
import cz.talsator.massdkandroid.Rest.Promotion;
import cz.talsator.massdkandroid.RestClient;
import cz.talsator.massdkandroid.MassUtils;
import cz.talsator.massdkandroid.billing.BillingClient;
import cz.talsator.massdkandroid.billing.BillingResult;
import cz.talsator.massdkandroid.billing.Purchase;
import cz.talsator.massdkandroid.billing.PurchaseMap;
import cz.talsator.massdkandroid.billing.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BuyAppActivity extends android.support.v7.app.AppCompatActivity {

	private HamburgerMenu hamburgerMenu;

	/**
	 * Created in setupBilling. The query, the purchase flow and onActivityResult all depend on it
	 * being set.
	 */
	private BillingClient billingHelper;
	/**
	 * Shown before each REST chain and dismissed in its last callback, so each dismiss relies on
	 * an earlier show on the same path.
	 */
	private ProgressDialog progressDialog;
	private Button buyButton;
	private AdFreeStore adFreeStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_buy_full_version);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		hamburgerMenu = (HamburgerMenu) findViewById(R.id.hamburgerMenu);

		buyButton = (Button) findViewById(R.id.bBuy);

		// Must exist before setupBilling, because the billing callbacks write the purchase flag
		// into it.
		adFreeStore = new AdFreeStore(this);

		setupBilling();
	}

	public void setBuyButtonText(String price) {
		buyButton.setText(getString(R.string.buy_button_with_price, price));
	}

	public void setupBilling() {
		billingHelper = new BillingClient(this, LicenseKeys.licenseKey);

		// The query only runs after setup succeeds; a failed setup closes the screen with the
		// failure toast.
		billingHelper.startSetup(new BillingClient.SetupListener() {
			@Override
			public void onSetupFinished(BillingResult result) {
				if (!result.isSuccess()) {
					finishWithFailure();

					Log.i("BuyFullVersion", "onIabSetupFinished: failed" + result);
				} else {

					queryInventory();

					Log.i("BuyFullVersion", "onIabSetupFinished: succeed");
				}
			}
		});
	}

	public void queryInventory() {

		// The same SKU literal is used for the lookup, the ownership check and the purchase flow,
		// so all of them must match.
		List<String> skus = Collections.singletonList("ad_free_lte_cell_info");

		BillingClient.QueryListener queryInventoryFinishedListener = new BillingClient.QueryListener() {
			@Override
			public void onQueryFinished(BillingResult result, PurchaseMap inventory) {
				if (result.isSuccess()) {
					Log.i("BuyFullVersion", "onQueryInventoryFinished: succeed.");

					SkuDetails skuDetails = inventory.getSkuDetails("ad_free_lte_cell_info");

					Log.i("BuyFullVersion", "onQueryInventoryFinished: skuDetails: " + skuDetails);

                    // Missing details mean the store returned nothing for this SKU, so there is
                    // nothing to sell and the screen closes.
                    if (skuDetails != null) {
                        showPurchaseState(inventory.hasPurchase("ad_free_lte_cell_info"), skuDetails.getPrice());

                        Log.i("BuyFullVersion","onQueryInventoryFinished. Item bought:" + inventory.hasPurchase("ad_free_lte_cell_info"));
                    } else {
                        finishWithFailure();

                        Log.i("BuyFullVersion", "onQueryInventoryFinished: skuDetails == null");

                    }
				} else {
					finishWithFailure();

					Log.i("BuyFullVersion", "onQueryInventoryFinished: failed: " + result);

                }
			}
		};

		billingHelper.queryPurchases(true, skus, queryInventoryFinishedListener);
	}

	/**
	 * Stores the ownership flag and fills in the price. When the item is already owned, the screen
	 * finishes straight away, so the button only stays usable for users who have not bought it.
	 */
	private void showPurchaseState(boolean state, String price) {
		setBuyButtonText(price);
		buyButton.setVisibility(View.VISIBLE);

		adFreeStore.setPurchased(state);

		if (state) {
			finishWithSuccess();
		}
	}


	/**
	 * Both finish methods show a toast and close the activity; every flow in this class ends in
	 * one of them.
	 */
	public void finishWithSuccess() {
		Toast.makeText(this, R.string.full_version_bought, Toast.LENGTH_LONG).show();
		finish();
	}

	public void finishWithFailure() {
		Toast.makeText(this, R.string.full_version_purchase_failed, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void buyClick(View v) {
		launchPurchase();
	}

	private void launchPurchase() {
		// 42 is the request code, so the purchase result comes back through onActivityResult,
		// where billingHelper claims it. A successful result for any other SKU does nothing and
		// leaves the screen open.
		billingHelper.launchPurchaseFlow(this, "ad_free_lte_cell_info", 42, new BillingClient.PurchaseListener() {
			@Override
			public void onPurchaseFinished(BillingResult result, Purchase info) {
				if (result.isFailure()) {
					finishWithFailure();

					Log.i("BuyFullVersion", "onIabPurchaseFinished: failed: " + result);

				} else if (info.getSku().equals("ad_free_lte_cell_info")) {
					adFreeStore.setPurchased(true);

					handlePurchaseToken(info.getToken());

					Log.i("BuyFullVersion", "onIabPurchaseFinished: succeed");
				}
			}
		}, "payload");
	}

	public void handlePurchaseToken(String token) {
		// The token is saved before any server call, under the key named by sp_purchase_json.
		MassUtils.saveString(hamburgerMenu.getContext(), hamburgerMenu.getContext().getString(R.string.sp_purchase_json), token);

		if (hamburgerMenu.isLoggedIn()) {
			progressDialog = ProgressDialog.show(this, "Loading ...", "", true);

			refreshAccount();
		} else {
			// The account screen returns through onActivityResult with request code 919 and is
			// then handled by onRegistrationResult.
			Intent i = new Intent(BuyAppActivity.this, AccountActivity.class);
			i.putExtra(getString(R.string.key_apphash), LicenseKeys.appHash);
			i.putExtra(getString(R.string.key_language), MassUtils.getDeviceLanguage());
			startActivityForResult(i, 919);
		}
	}

	private void refreshAccount() {
		RestClient restClient = HamburgerMenu.createRestApi(this);
		restClient.saveInAppPurchase(new RestClient.Callback2() {

			@Override
			public void onResult(final CallResult callResult) {
				// The result is re-posted to the UI thread before it touches the dialog or
				// finishes the activity.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// codes 0 and 16 continue with refreshing the promotions
						if (callResult.getCode() == 0 || callResult.getCode() == 16) {
							refreshPromotions();
						} else {
							// Any other code still ends with the success toast, because the
							// purchase has already gone through; only the promotion step is
							// skipped.
							progressDialog.dismiss();

							finishWithSuccess();
						}
					}
				});
			}
		});

	}

	private void refreshPromotions() {
		Log.d("BuyFullVersion", "Refresh promotions.");

		// Filled by getPromotions and read in its callback.
		final List<Promotion> promotions = new ArrayList<>();

		RestClient restClient = HamburgerMenu.createRestApi(this);
		restClient.getPromotions(promotions, new RestClient.Callback2() {

			@Override
			public void onResult(final CallResult result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();

						if (result.getCode() == 0) {
							Log.d("BuyFullVersion", "Refresh Done!");

							// Only the first promotion and its first registration URL are used.
							List<String> regUrls = promotions.get(0).getRegistrationUrls();

							if (!regUrls.isEmpty()) {
								Log.d("BuyFullVersion", "There are registration urls!");

								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(regUrls.get(0)));
								// When the viewer returns with 929, onActivityResult finishes with
								// success.
								startActivityForResult(i, 929);
							} else {
								finishWithSuccess();
							}
						} else {
							finishWithSuccess();
						}
					}
				});
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("BuyFullVersion", "onActivityResult: " + requestCode);

		// billingHelper gets the first chance at every result; only results it does not claim are
		// routed by request code.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {

			if (919 == requestCode) {
				onRegistrationResult(requestCode, resultCode, data);
			} else if (929 == requestCode) {

				finishWithSuccess();
			} else {
				// Unknown request codes also close the screen, without a toast.
				super.onActivityResult(requestCode, resultCode, data);

				finish();
			}
		} else {
			Log.i("BuyFullVersion", "onActivityResult handled by IABUtil.");
		}
	}

	private void onRegistrationResult(int requestCode, int resultCode, Intent data) {
		Log.d("BuyFullVersion", "Registration activity finished.");
		// Result 1 carries a login and password, which are used to log in before refreshing.
		// Result 2 refreshes directly. Any other result leaves the screen open and shows no
		// dialog.
		if (resultCode == 1) {
			Log.d("BuyFullVersion", "User registered.");

			progressDialog = ProgressDialog.show(BuyAppActivity.this, "Loading ...", "User registration.", true);

			String login = data.getStringExtra(getString(R.string.sp_user_login));
			String pass = data.getStringExtra(getString(R.string.sp_user_password));

			RestClient restClient = HamburgerMenu.createRestApi(this);
			restClient.login(login,pass,true, new RestClient.Callback2() {
				@Override
				public void onResult(CallResult result) {
					if (result.getCode() == 0) {
						Log.d("BuyFullVersion", "Login successful!");

						refreshAccount();
					} else {
						Log.d("BuyFullVersion","Login Failed!");

						// A failed login still ends with the success toast, since the purchase
						// itself has already completed.
						progressDialog.dismiss();
						finishWithSuccess();
					}
				}
			});
		} else if (resultCode == 2) {
			progressDialog = ProgressDialog.show(BuyAppActivity.this, "Loading ...", "User login.", true);
			Log.d("BuyFullVersion","User logged in.");

			refreshAccount();
		}
	}
}
