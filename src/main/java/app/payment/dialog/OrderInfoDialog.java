/*
 * Collects the buyer's email, phone, name and address for a purchase item, lets the user check a
 * promo code against the server, and hands the result to the payment method dialog. onCreateView
 * prefills name and phone from AppSettings and shows the old and current prices. orderItem and
 * appliedPromoCode hold the item and code from the last check the server accepted. The promo
 * editor's action posts to purchase/<id> with the code, and on success animates the final price
 * towards the returned item's price. Placing the order first posts the contact fields to
 * order/check, and only on success opens PaymentMethodDialog with those fields, orderItem and
 * appliedPromoCode.
 */
package app.payment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.backend.ApiRequest;
import app.backend.AppSettings;
import app.backend.EventLogger;
import app.backend.StringUtils;
import app.course.model.PurchaseItem;
import app.touch.TouchFeedback;

import com.obrivio.math.soroban.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import com.google.gson.Gson;

public class OrderInfoDialog extends PurchaseItemDialog implements View.OnClickListener {
    /**
     * Completion callback for an order; it adds onComplete on top of PurchaseListener.
     */
    public interface OrderResultCallback extends PurchaseListener {
        void onComplete();
    }

    public EditText emailInput;
    public EditText phoneInput;
    public EditText nameInput;
    public EditText addressInput;
    public EditText promoEditor;
    /**
     * Promo code supplied by the caller; it prefills the editor only when the item already shows a
     * discount, and it seeds appliedPromoCode.
     */
    public String promoCode;
    /**
     * Last promo code the server accepted, or promoCode until a check succeeds; this is the code
     * forwarded to PaymentMethodDialog.
     */
    public String appliedPromoCode;
    /**
     * Item the order is placed for: purchaseItem at first, then the item returned by each
     * successful promo check.
     */
    public PurchaseItem orderItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // purchaseItem must be set before this runs, because its prices and title are read below.
        final View view = inflater.inflate(R.layout.dialog_fragment_payment_order_info, container, false);
        View btnPlaceOrder = view.findViewById(R.id.btn_place_order);
        btnPlaceOrder.setOnClickListener(this);
        emailInput = view.findViewById(R.id.text_email);
        phoneInput = view.findViewById(R.id.text_phone);
        nameInput = view.findViewById(R.id.text_name);
        addressInput = view.findViewById(R.id.text_address);

        // Name and phone are prefilled only when AppSettings holds non-blank values; email and
        // address always start empty.
        if (StringUtils.isNotBlank(AppSettings.INSTANCE.registerName))
            nameInput.setText(AppSettings.INSTANCE.registerName);
        if (StringUtils.isNotBlank(AppSettings.INSTANCE.registerPhone))
            phoneInput.setText(AppSettings.INSTANCE.registerPhone);

        promoEditor = view.findViewById(R.id.promotion_editor);

        TouchFeedback.attachPressFeedback(btnPlaceOrder);
        view.setOnClickListener(this);

        TextView final_price_text = (TextView) view.findViewById(R.id.final_price_text);
        TextView price_text = (TextView) view.findViewById(R.id.price_text);

        // Shows the undiscounted oldPrice; for example 150000 formats as 150,000 and becomes
        // 150.000đ once the comma is swapped for a dot.
        price_text.setText(formatPrice("###,###",purchaseItem.oldPrice).replace(",",".")+"đ");

        // With no discount, the old-price row and the final price are hidden and the editor starts
        // empty; otherwise the caller's promoCode is filled in.
        if(purchaseItem.oldPrice == purchaseItem.price){
            ((ViewGroup) price_text.getParent()).setVisibility(View.GONE);
            final_price_text.setVisibility(View.GONE);
            promoEditor.setText("");
        }
        else{
            ((ViewGroup) price_text.getParent()).setVisibility(View.VISIBLE);
            final_price_text.setVisibility(View.VISIBLE);
            promoEditor.setText(promoCode);
        }

        promoEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Resets to the neutral colour before each check; red then marks a rejected code
                // and green an accepted one.
                promoEditor.setTextColor(Color.parseColor("#B07E5F"));

                final String promoCode = v.getText().toString();
                if(promoCode.length() >= 0)
                    ApiRequest.request("purchase/" + orderItem.id + "?promo_code=" + Uri.encode(promoCode), new HashMap<String, String>(), new ApiRequest.ResponseCallback() {
                        @Override
                        public void onError(int code, String message) {
                            promoEditor.setTextColor(Color.RED);
                            // Focus returns to the editor for correction. orderItem and
                            // appliedPromoCode keep their previous values.
                            promoEditor.requestFocus();
                        }

                        @Override
                        public void onSuccess(String data) {
                            promoEditor.setTextColor(Color.GREEN);
                            hideKeyboard(promoEditor);

                            try {
                                // A parse failure is caught below and leaves orderItem and
                                // appliedPromoCode unchanged.
                                PurchaseItem promoItem = new Gson().fromJson(data,PurchaseItem.class);

                               // Same visibility rule as at start, now judged by the returned
                               // item's prices.
                               if(promoItem.oldPrice == promoItem.price){
                                   ((ViewGroup) price_text.getParent()).setVisibility(View.GONE);
                                   final_price_text.setVisibility(View.GONE);
                               }
                               else{
                                   ((ViewGroup) price_text.getParent()).setVisibility(View.VISIBLE);
                                   final_price_text.setVisibility(View.VISIBLE);
                               }

                                // animates the final price from the old value to the new one in 49 steps
                                Handler handler = new Handler();
                                int i = 500, step = 1;
                                // Example: going from 200000 to 150000 gives n = -50000/49 ≈
                                // -1020.4 and step = -1. Because the value is truncated on each
                                // pass it falls by 1021 per frame, giving 49 frames from 200000
                                // down to 150992 at delays of 510 to 990 ms.
                                float n = (float) (promoItem.price - orderItem.price) / 49;
                                float temp = orderItem.price;

                                // step only chooses the loop's stop test: count up to the new
                                // price or down to it.
                                if(orderItem.price < promoItem.price)
                                    step = 1;
                                else
                                    step = -1;

                                // Equal prices give n = 0, which would never move temp, so the
                                // loop is skipped and only the final frame is posted, at 500 ms.
                                if(n != 0){
                                    while (step==1?(int)temp<=promoItem.price:(int)temp>=promoItem.price){
                                        i += 10;
                                        // Copied into an effectively final local so each posted
                                        // Runnable shows its own frame value.
                                        int finalTemp = (int) temp;
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                final_price_text.setText(formatPrice("###,###",finalTemp).replace(",",".")+"đ");
                                            }
                                        }, i);

                                        // n is added to the truncated value, not to temp, so each
                                        // frame drops the fraction; the loop ends once the value
                                        // passes promoItem.price.
                                        temp = finalTemp + n;
                                    }
                                }

                               // Posted with the same delay as the last frame but after it, so the
                               // Handler runs it last and it sets the exact price, which the
                               // truncated frames may not reach.
                               handler.postDelayed(new Runnable() {
                                    public void run() {
                                        final_price_text.setText(formatPrice("###,###",promoItem.price).replace(",",".")+"đ");
                                    }
                                }, i);


                                // Replaced only after the frames are queued, because n and temp
                                // start from the previous orderItem.price. Swapping earlier
                                // would make n 0.
                                orderItem = promoItem;
                                appliedPromoCode = promoCode;
                            }
                            catch(Exception e){e.printStackTrace();}
                        }
                    });

                // Returning true consumes the editor action whatever the response turns out to be.
                return true;
            }
        });

        promoEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Any edit returns the text to the neutral colour, clearing the red or green left
                // by the last check.
                promoEditor.setTextColor(Color.parseColor("#B07E5F"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // The final price starts at purchaseItem.price, which is where the first promo animation
        // begins.
        final_price_text.setText(formatPrice("###,###",purchaseItem.price).replace(",",".")+"đ");

        // Set before any promo action can run, so the first check animates from purchaseItem's
        // price and sends purchaseItem's id.
        orderItem = purchaseItem;
        appliedPromoCode = promoCode;
        
        // Back presses and outside touches may dismiss the dialog, and each dismissal reaches
        // onDismiss and its log event.
        setCancelable(true);
        Button placeOrder = (Button) view.findViewById(R.id.btn_place_order);

        TextView titleText = view.findViewById(R.id.txt_title);
        boolean isVietnam = AppSettings.INSTANCE.isVietnam();
        // Vietnam shows the Vietnamese title and other regions the English one, both lowercased.
        titleText.setText(String.format("Đăng ký mua gói %s", (isVietnam ? purchaseItem.title.vietnamese : purchaseItem.title.english).toLowerCase()));

        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.promotion_code_checkbox);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only shows or hides the promo block; unticking it does not clear
                // appliedPromoCode, so an accepted code is still forwarded.
                view.findViewById(R.id.promotion_code_view).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_place_order) {
            // Logged on every tap, before the check request is sent.
            EventLogger.instance.logBundle("purchase_place_order_cod",null);

            final LoadingDialog loading = new LoadingDialog();
            // The loading dialog stays up until one of the two callbacks dismisses it.
            loading.show(getActivity().getSupportFragmentManager(), "dialog_loading");

            // order/check receives only the four contact fields; the order itself is sent later by
            // PaymentMethodDialog's order request.
            ApiRequest.request(
                    "order/check",
                    new HashMap<String, String>() {
                        {
                            put("email", emailInput.getText().toString());
                            put("phone", phoneInput.getText().toString());
                            put("name", nameInput.getText().toString());
                            put("address", addressInput.getText().toString());
                        }
                    },
                    new ApiRequest.ResponseCallback() {
                        @Override
                        public void onError(int code, String message) {
                            loading.dismissSafely();

                            // The response may arrive after this dialog has been detached; with no
                            // activity, no error dialog can be shown.
                            FragmentActivity activity = OrderInfoDialog.this.getActivity();
                            if (activity == null) return;

                            MessageDialog alertDialog = new MessageDialog();
                            alertDialog.setLogoResource(R.drawable.icon_alert);
                            alertDialog.title = "Lỗi";
                            // The server's message is shown as it is.
                            alertDialog.description = message;
                            alertDialog.showConfirm = false;

                            alertDialog.show(activity.getSupportFragmentManager(), "dialog_error");
                        }

                        @Override
                        public void onSuccess(String data) {
                            loading.dismissSafely();
                            FragmentActivity activity = OrderInfoDialog.this.getActivity();
                            if (activity == null) return;
                            // This dialog is not dismissed here, so it stays open beneath the
                            // payment method dialog.
                            PaymentMethodDialog paymentMethodDialog = new PaymentMethodDialog();
                            paymentMethodDialog.phone = phoneInput.getText().toString();
                            paymentMethodDialog.name = nameInput.getText().toString();
                            paymentMethodDialog.email = emailInput.getText().toString();
                            paymentMethodDialog.address = addressInput.getText().toString();
                            // orderItem is static on PaymentMethodDialog, so it is set on the
                            // class and must be in place before that dialog creates its view.
                            PaymentMethodDialog.orderItem = orderItem;
                            // The last code the server accepted is forwarded, not the editor's
                            // current text.
                            paymentMethodDialog.promoCode = appliedPromoCode;
                            paymentMethodDialog.show(activity.getSupportFragmentManager(), "dialog_payment_method");
                        }
                    }
            );
        }

        // Dialog.BUTTON_POSITIVE is -1, the same value as View.NO_ID, so a click on any listened
        // view without an id, including the root if its layout gives it none, also dismisses.
        if (id == Dialog.BUTTON_POSITIVE) {
            dismissSafely();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Logged on every dismissal, whether from the back button, a cancel or this class's own
        // dismiss calls.
        EventLogger.instance.logBundle("purchase_place_order_cod_failed", null);
    }

    /******************************************* Format Price ****************************************/
    public String formatPrice(String format, double price) {
        DecimalFormat formatter = new DecimalFormat(format);
        return formatter.format(price);
    }
}
