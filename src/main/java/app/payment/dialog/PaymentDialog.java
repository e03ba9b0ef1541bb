/*
 * Course-purchase popup that fetches the "purchases" offer from the server, then builds one row
 * per purchase item with localized titles and formatted prices. When the offer does not list "cod"
 * as a payment method, a row starts the store billing flow through a PurchaseManager, and the
 * result comes back through onActivityResult and the Observer callback update. Otherwise a row
 * opens an order form dialog. Observers are added in onResume and removed in onPause, and onStop
 * stops billing clients bound to this activity. Completion on either path notifies the listener as
 * a ResultCallback and dismisses this dialog.
 */
package app.payment.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obrivio.math.soroban.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import com.google.gson.Gson;
import java.util.Observable;
import java.util.Observer;

import app.backend.ApiRequest;
import app.backend.AppSettings;
import app.backend.AppUtils;
import app.backend.EventLogger;
import app.backend.PurchaseManager;
import app.backend.StringUtils;
import app.course.model.EventParam;
import app.course.model.EventType;
import app.course.model.PurchaseItem;
import app.touch.TouchFeedback;

import org.solovyev.android.checkout.UiCheckout;

public class PaymentDialog extends PurchaseItemDialog implements Observer, View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.dialog_payment, container, false);
		final TextView descText = v.findViewById(R.id.text_desc);
		final TextView promoteText = v.findViewById(R.id.text_payment_promote);
		final TextView titleText = v.findViewById(R.id.txt_title);
		final View backButton = v.findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissSafely();
			}
		});
		titleText.setText("Đăng ký khóa học");
		promoteText.setText("Promotion");
		descText.setText("unlockdesc");
		TextView paymentBlock = v.findViewById(R.id.payment_cod_short_desc_textview);
		View dotLine = v.findViewById(R.id.dot_line);
		// software layer so the dotted line is drawn
		dotLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		v.setOnClickListener(this);

		// The popup stays hidden until bindPurchaseOptions makes it visible. If parsing fails, the
		// error dialog shows instead, and closing it closes this dialog.
		v.findViewById(R.id.popup_layout).setVisibility(View.GONE);
		// The request callback owns the loading dialog and dismisses it on both success and error.
		final LoadingDialog loading = new LoadingDialog();
		loading.show(getActivity().getSupportFragmentManager(), "loading");
		ApiRequest.request("purchases", new HashMap<String, String>(), new ApiRequest.ResponseCallback() {
			@Override
			public void onError(int errorCode, String message) {
				loading.dismissSafely();
				FragmentActivity activity = getActivity();
				// A reply that arrives after the fragment has detached is dropped; the loading
				// dialog has already been dismissed.
				if (activity == null) return;
				MessageDialog errDialog = new MessageDialog();
				errDialog.title = "Lỗi";
				errDialog.setLogoResource(R.drawable.icon_alert);
				errDialog.description = message;
				errDialog.showConfirm = false;
				errDialog.dismissListener = new DismissListener() {
					@Override
					public void onDismiss() {
						dismissSafely();
					}
				};
				errDialog.show(activity.getSupportFragmentManager(), "error dialog");
			}

			@Override
			public void onSuccess(String responseText) {
				// Any exception from parsing or binding, such as a field Gson left null being
				// dereferenced while building rows, is routed to the error path, which shows the
				// message and closes this dialog.
				try {
					loading.dismissSafely();
					PurchaseItem.PurchaseOffer offer = new Gson().fromJson(responseText, PurchaseItem.PurchaseOffer.class);
					bindPurchaseOptions(offer, v);
				} catch (Exception e) {
					e.printStackTrace();
					onError(17, "Lỗi phân tích dữ liệu");
				}
			}
		});


		return v;
	}

	/**
	 * Fills the already-inflated view v from a parsed offer and reveals the popup at the end; rows
	 * are appended to purchase_container without clearing it, so it expects to run once per view.
	 */
	public void bindPurchaseOptions(final PurchaseItem.PurchaseOffer offer, View v) {
		final TextView promoteText = v.findViewById(R.id.text_payment_promote);
		final TextView descText = v.findViewById(R.id.text_desc);
		final LinearLayout purchaseContainer = v.findViewById(R.id.purchase_container);
		final View popupLayout = v.findViewById(R.id.popup_layout);
		// A saleOff of 0 hides the promotion text but keeps its space, because an INVISIBLE view
		// still takes part in layout.
		if (offer.saleOff == 0) {
			promoteText.setVisibility(View.INVISIBLE);
		}
		// isVietnam picks the Vietnamese or English text, both for this description and for each
		// row title.
		descText.setText(AppSettings.INSTANCE.isVietnam() ? offer.promotion.vietnamese : offer.promotion.english);
		for (final PurchaseItem item : offer.purchases) {
			final View itemPurchaseView = getLayoutInflater().inflate(R.layout.item_purchase, null, false);

			final ImageView packLogo = itemPurchaseView.findViewById(R.id.pack_logo);
			final Button packButton = itemPurchaseView.findViewById(R.id.pack_button);
			final TextView oldPrice = itemPurchaseView.findViewById(R.id.pack_old_price);
			final TextView price = itemPurchaseView.findViewById(R.id.pack_price);
			final TextView title = itemPurchaseView.findViewById(R.id.text_purchase_title);
			if (StringUtils.equals(item.type, "basic")) {
				packLogo.setImageResource(R.drawable.badge1);
			}
			if (StringUtils.equals(item.type, "popular")) {
				packLogo.setImageResource(R.drawable.badge2);
			}
			if (StringUtils.equals(item.type, "best")) {
				packLogo.setImageResource(R.drawable.badge3);
			}
			packButton.setText("Đăng ký");
			title.setText(AppSettings.INSTANCE.isVietnam() ? item.title.vietnamese : item.title.english);
			// Prices are grouped by DecimalFormat and then commas are turned into dots, so in a
			// comma-grouping locale 199000 becomes "199,000" and then "199.000đ".
			oldPrice.setText(new DecimalFormat("###,###").format(item.oldPrice).replace(",", ".") + "đ");
			price.setText(new DecimalFormat("###,###").format(item.price).replace(",", ".") + "đ");
			// Equal old and new prices mean there is no discount, so the old price and the
			// sale-off line are hidden.
			if (item.oldPrice == item.price) {
				oldPrice.setVisibility(View.INVISIBLE);
				itemPurchaseView.findViewById(R.id.line_sale_off).setVisibility(View.INVISIBLE);
			}
			// With weight 1 every row gets an equal share of the container,
			// plus 5 dp on each side.
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 1;
			params.leftMargin = params.rightMargin = (int) AppUtils.dpToPx(5, v.getContext());
			itemPurchaseView.setLayoutParams(params);
			TouchFeedback.attachPressFeedback(packButton);
			packButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Without COD, a product key containing "full" goes to the INSTANCE manager
					// and any other key goes to SUBS; update reacts to the outcome only for
					// INSTANCE.
					if (!offer.paymentMethods.contains("cod")) {
						final String key = item.links.android;
						final boolean isFull = key.contains("full");
						PurchaseManager purchaseManager = isFull ? PurchaseManager.INSTANCE : PurchaseManager.SUBS;
						purchaseManager.isPurchased(item.links.android);
						purchaseManager.launchPurchaseFlow(item.links.android, getActivity());
					} else {
						// With COD the tapped item is remembered in purchaseItem, which
						// PurchaseItemDialog saves across recreation, and it is passed with the
						// offer's promo code to the order form.
						purchaseItem = item;
						final OrderInfoDialog orderDialog = new OrderInfoDialog();
						orderDialog.purchaseItem = purchaseItem;
						orderDialog.promoCode = offer.promoCode;
						orderDialog.listener = new OrderInfoDialog.OrderResultCallback() {
							@Override
							public void onComplete() {
								// The listener must implement ResultCallback, or this cast throws.
								if (PaymentDialog.this.listener != null) {

									((ResultCallback) PaymentDialog.this.listener).onResult();
								}
								PaymentDialog.this.dismissSafely();
							}
						};
						orderDialog.show(getActivity().getSupportFragmentManager(), "dialog_code");
					}
				}
			});
			purchaseContainer.addView(itemPurchaseView);
		}
		// Both branches hide the activation-code layout; without COD the purchase description is
		// hidden as well and the promotion text moves down.
		if (!offer.paymentMethods.contains("cod")) {
			final View activationLayout = v.findViewById(R.id.activation_layout);
			final View paymentHeaderText = v.findViewById(R.id.purchase_description);
			activationLayout.setVisibility(View.GONE);
			paymentHeaderText.setVisibility(View.GONE);
			final LinearLayout.LayoutParams promoParams = (LinearLayout.LayoutParams) promoteText.getLayoutParams();
			// The top margin is doubled and then 50 dp is added, so a margin of 10 px becomes 20
			// px plus the pixel size of 50 dp.
			promoParams.topMargin *= 2;
			promoParams.topMargin += (int) AppUtils.dpToPx(50, v.getContext());
		} else {
			StringUtils.equals(offer.promoCode, "KIDSUPAPP");
			v.findViewById(R.id.activation_layout).setVisibility(View.GONE);
		}
		// Revealed only after every row is added, so the user never sees a partly built list.
		popupLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		PurchaseManager.SUBS.deleteObserver(this);
		PurchaseManager.INSTANCE.deleteObserver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PurchaseManager.SUBS.addObserver(this);
		PurchaseManager.INSTANCE.addObserver(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both managers get every result, since either one may have launched the billing flow from
		// this dialog.
		PurchaseManager.SUBS.onActivityResult(requestCode, resultCode, data);
		PurchaseManager.INSTANCE.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void update(Observable observable, Object state) {
		// Notifications from SUBS are ignored; each INSTANCE notification logs an inapp activate
		// event, marked as a success only when the full product is owned.
		if (observable == PurchaseManager.INSTANCE) {
			final PurchaseManager purchaseManager = (PurchaseManager) observable;
			if (purchaseManager.isPurchased("com.obrivio.soroban.full")) {
				final PaymentSuccessDialog completeDialog = new PaymentSuccessDialog();
				completeDialog.dismissListener = new DismissListener() {
					@Override
					public void onDismiss() {
						if (listener != null) {
							((ResultCallback)listener).onResult();
						}
						dismissSafely();
					}
				};
				// Dismissing the success dialog notifies the listener and closes this dialog,
				// matching the COD completion path.
				completeDialog.show(getActivity().getSupportFragmentManager(), "comptete");
				Bundle bundle = new Bundle();
				bundle.putString(EventParam.activationMethod.toString(), "inapp");
				bundle.putBoolean(EventParam.success.toString(), true);
				EventLogger.instance.logBundle(EventType.activate.toString(), bundle);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString(EventParam.activationMethod.toString(), "inapp");
				bundle.putBoolean(EventParam.success.toString(), false);
				EventLogger.instance.logBundle(EventType.activate.toString(), bundle);
			}

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// release each manager's billing connection if it is bound to this activity
		final PurchaseManager subs = PurchaseManager.SUBS;
		final FragmentActivity activity = getActivity();
		final UiCheckout subsClient = subs.billingClient;
		// The identity comparison leaves a client that is bound to some other activity running.
		if (subsClient != null && subs.boundActivity == activity) {
			subsClient.stop();
			subs.billingClient = null;
			subs.boundActivity = null;
		}
		final PurchaseManager inApp = PurchaseManager.INSTANCE;
		final FragmentActivity currentActivity = getActivity();
		final UiCheckout inAppClient = inApp.billingClient;
		if (inAppClient != null && inApp.boundActivity == currentActivity) {
			inAppClient.stop();
			inApp.billingClient = null;
			inApp.boundActivity = null;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_close) {
			// Close dismisses after a 200 ms delay, posted through a Handler on the current
			// thread's looper.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dismissSafely();
				}
			}, 200);
		}
		// BUTTON_POSITIVE is -1, the same value as View.NO_ID, so a click on the root view
		// registered in onCreateView dismisses at once when that view has no id.
		if (id == Dialog.BUTTON_POSITIVE) {
			dismissSafely();

		}
	}


}
