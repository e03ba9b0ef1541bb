/*
 * Builds the about screen: a license status line, support and store link buttons, and an
 * expandable description. The status is worked out from AppSettings and from the in-app and
 * subscription purchase managers. Every button routes to onClick, which opens a market or web link
 * through ACTION_VIEW, toggles the description, or counts logo taps toward an activation dialog.
 * Support and payment buttons are hidden outside Vietnam, while the activation dialog opens only
 * outside it.
 */
package com.obrivio.math.soroban.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrivio.math.soroban.R;

import app.backend.AppSettings;
import app.backend.PurchaseManager;
import app.payment.dialog.ActivationDialog;
import app.touch.TouchFeedback;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.solovyev.android.checkout.Purchase;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	public TextView descriptionText;
	public Button rateButton;
	public Button faqButton;
	public Button appsButton;
	public Button fanPageButton;
	public Button termButton;
	public Button policyButton;
	public TextView versionText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before BaseActivity.onResume runs, which plays this sound whenever music is on.
		themeKey = "bg_theme";

		setContentView(R.layout.activity_about);
		setupTitleBar();

		descriptionText = findViewById(R.id.text_desc);

		rateButton = findViewById(R.id.rate_button);
		faqButton = findViewById(R.id.faq_button);
		appsButton = findViewById(R.id.apps_button);
		fanPageButton = findViewById(R.id.fan_page_button);
		termButton = findViewById(R.id.term_button);
		policyButton = findViewById(R.id.policy_button);

		versionText = findViewById(R.id.version_text);
		versionText.setText("version: 1.0.17.28");

		TouchFeedback.attachPressFeedbackAll(rateButton, faqButton, appsButton, fanPageButton, termButton, policyButton);

		rateButton.setText("   rate");
		appsButton.setText("   more");
		fanPageButton.setText("   fanpage");
		termButton.setText("   terms");
		policyButton.setText("   policy");

		rateButton.setOnClickListener(this);
		faqButton.setOnClickListener(this);
		appsButton.setOnClickListener(this);
		fanPageButton.setOnClickListener(this);
		termButton.setOnClickListener(this);
		policyButton.setOnClickListener(this);

		// These six buttons get the same listener and press feedback as the field-held buttons,
		// but they are looked up by id each time.
		findViewById(R.id.payment_button).setOnClickListener(this);
		findViewById(R.id.help_button).setOnClickListener(this);
		findViewById(R.id.send_code_button).setOnClickListener(this);
		findViewById(R.id.refund_button).setOnClickListener(this);
		findViewById(R.id.setup_button).setOnClickListener(this);
		findViewById(R.id.btn_view_more).setOnClickListener(this);

		TouchFeedback.attachPressFeedback(findViewById(R.id.payment_button));
		TouchFeedback.attachPressFeedback(findViewById(R.id.help_button));
		TouchFeedback.attachPressFeedback(findViewById(R.id.send_code_button));
		TouchFeedback.attachPressFeedback(findViewById(R.id.refund_button));
		TouchFeedback.attachPressFeedback(findViewById(R.id.setup_button));
		TouchFeedback.attachPressFeedback(findViewById(R.id.btn_view_more));

		final TextView licenseText = findViewById(R.id.license_text);
		// License status is carried in one Date. Time -1 means lifetime, 0 means trial, a past
		// time means expired, and a future time gives the days left.
		Date inAppExpiresAt = AppSettings.INSTANCE.expiresAt;
		// An out-of-app full license with no stored expiry counts as lifetime, and so does any
		// in-app purchase.
		if (AppSettings.INSTANCE.outAppFull && inAppExpiresAt.getTime() == 0) {
			inAppExpiresAt = new Date(-1);
		} else {
			if (PurchaseManager.IN_APP.hasPurchases()) {
				inAppExpiresAt = new Date(-1);
			} else {
				// Latest date among the active subscription purchases
				PurchaseManager subsManager = PurchaseManager.SUBS;
				Date subsExpiresAt;
				if (subsManager.product == null) {
					subsExpiresAt = new Date(0);
				} else {
					subsExpiresAt = new Date(0);
					// Keeps the latest purchase time among the purchases that isActive accepts. It
					// stays at 0 when there is no product or no active purchase.
					for (Purchase purchase : Collections.unmodifiableList(subsManager.product.getPurchases())) {
						if (subsManager.isActive(purchase)) {
							Date purchaseDate = new Date(purchase.time);
							if (purchaseDate.getTime() > subsExpiresAt.getTime()) {
								subsExpiresAt = purchaseDate;
							}
						}
					}
				}
				// An active subscription's purchase time replaces the stored date. Without one and
				// without an out-of-app license, a stored date that is still ahead is shown
				// through the next branch.
				if (subsExpiresAt.getTime() > 0) {
					inAppExpiresAt = subsExpiresAt;
				} else if (!AppSettings.INSTANCE.outAppFull) {
					// Show as trial while the date is still ahead
					if (inAppExpiresAt.getTime() > (new Date()).getTime()) {
						inAppExpiresAt = new Date(0);
					}
				}
			}
		}

		String licenseStr;
		if (inAppExpiresAt.getTime() == -1) {
			licenseStr = "Bản quyền: trọn đời";
		} else if (inAppExpiresAt.getTime() == 0) {
			licenseStr = "Bản quyền: dùng thử";
		} else if (inAppExpiresAt.getTime() < Calendar.getInstance().getTime().getTime()) {
			licenseStr = "Bản quyền: hết hạn";
		} else {
			long diffInMilis = inAppExpiresAt.getTime() - Calendar.getInstance().getTime().getTime();
			// E.g. a date 36 hours ahead gives 129,600,000 ms, and integer division yields 1, so
			// partial days are dropped.
			long days = (diffInMilis / 1000 / 60 / 60 / 24);
			licenseStr = "Bản quyền: #days ngày"
				.replace("#days", days + "");
		}
		licenseText.setText(licenseStr);

		// Outside Vietnam six support and payment buttons are hidden. The rate, apps, fan page,
		// terms and policy buttons stay visible.
		if (!AppSettings.INSTANCE.isVietnam()) {
			findViewById(R.id.faq_button).setVisibility(View.GONE);
			findViewById(R.id.payment_button).setVisibility(View.GONE);
			findViewById(R.id.help_button).setVisibility(View.GONE);
			findViewById(R.id.send_code_button).setVisibility(View.GONE);
			findViewById(R.id.refund_button).setVisibility(View.GONE);
			findViewById(R.id.setup_button).setVisibility(View.GONE);
		}

		findViewById(R.id.logo_image).setOnClickListener(this);
	}

	/**
	 * Counts logo taps for the life of this activity instance and is never reset.
	 */
	public int logoTapCount = 0;

	@Override
	public String getTitleText() {
		return "Giới thiệu";
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// One try block covers every branch, so a failed startActivity or any other exception ends
		// the click silently.
		try {
			// Tapping the logo several times opens the activation dialog
			if (id == R.id.logo_image) {
				// The counter is incremented on every logo tap, before the region check runs.
				// Outside Vietnam the sixth tap and each later tap open a new dialog; inside
				// Vietnam taps are counted but nothing opens.
				if (++logoTapCount > 5 && !AppSettings.INSTANCE.isVietnam()) {
					ActivationDialog dialog = new ActivationDialog();
					dialog.show(getSupportFragmentManager(), "activate code");
				}
			}

			// The market links have their own inner catch, so a failure there is absorbed before
			// reaching the outer one.
			if (id == R.id.rate_button) {
				try {
					Intent goToMarket = new Intent(Intent.ACTION_VIEW)
							.setData(Uri.parse("market://details?id=" + getPackageName()));
					startActivity(goToMarket);
				} catch (Exception e) {
				}
			}

			if (id == R.id.faq_button) {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse("https://www.abacuslearn.example/faq"));
				startActivity(goToMarket);
			}

			if (id == R.id.help_button) {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse("https://www.abacuslearn.example/faq#used"));
				startActivity(goToMarket);
			}

			if (id == R.id.payment_button) {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse("https://www.abacuslearn.example/payment"));
				startActivity(goToMarket);
			}

			if (id == R.id.send_code_button) {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse("https://www.abacuslearn.example/resend"));
				startActivity(goToMarket);
			}

			if (id == R.id.refund_button) {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse("https://www.abacuslearn.example/conversation"));
				startActivity(goToMarket);
			}

			if (id == R.id.setup_button) {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse("https://www.abacuslearn.example/guarantee"));
				startActivity(goToMarket);
			}

			if (id == R.id.apps_button) {
				try {
					Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://details?id=com.abacuslearn.apps"));
					startActivity(goToMarket);
				} catch (Exception e) {
				}

			}

			if (id == R.id.fan_page_button) {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse("https://www.facebook.com/abacuslearn"));
				startActivity(goToMarket);
			}

			if (id == R.id.term_button) {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse("https://www.abacuslearn.example/terms"));
				startActivity(goToMarket);
			}

			if (id == R.id.policy_button) {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse("https://www.abacuslearn.example/policy"));
				startActivity(goToMarket);
			}

			// Click on view more button
			if (id == R.id.btn_view_more) {
				// Toggles the line limit between 5 and 1000. If the layout starts with any other
				// limit, the first tap collapses it to 5. The arrow sits at rotation 0 when
				// collapsed and 180 when expanded.
				if (descriptionText.getMaxLines() != 5) {
					descriptionText.setMaxLines(5);
					findViewById(R.id.btn_view_more).setRotation(0);
				} else {
					descriptionText.setMaxLines(1000);
					findViewById(R.id.btn_view_more).setRotation(180);
				}
			}

		} catch (Exception ex){

		}
	}
}
