/*
 * Shows an order's contact details and prices and lets the user choose cash on delivery or MoMo
 * before sending it. The caller must set phone, name, email, address, promoCode and the static
 * orderItem before the view is created, as OrderInfoDialog does. Tapping a method row swaps the
 * tick images and sets paymentMethod. The place-order button posts everything to the order
 * endpoint. On success this dialog is dismissed, and a confirmation message is shown only for cash
 * on delivery.
 */
package app.payment.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.backend.ApiRequest;
import app.course.model.PurchaseItem;
import app.touch.TouchFeedback;

import com.obrivio.math.soroban.R;

import java.text.DecimalFormat;
import java.util.HashMap;

public class PaymentMethodDialog extends PurchaseItemDialog {

    /**
     * Static, so it is shared by every instance and outlives any one dialog; onCreateView
     * dereferences it, so it must not be null then.
     */
    public static PurchaseItem orderItem;
    public String phone;
    public String email;
    public String address;
    public String name;
    public String promoCode;
    /**
     * Starts at 0, so cash on delivery is selected unless the user taps the MoMo row.
     */
    public int paymentMethod = 0; // 0 = cod, 1 = momo

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_fragment_payment_method, container, false);

        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });

        view.findViewById(R.id.cod_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one tick image is visible at a time; INVISIBLE keeps the hidden one's space
                // in the layout.
                view.findViewById(R.id.image_cod).setVisibility(View.VISIBLE);
                view.findViewById(R.id.image_momo).setVisibility(View.INVISIBLE);
                paymentMethod = 0;
            }
        });

        view.findViewById(R.id.momo_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.image_cod).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.image_momo).setVisibility(View.VISIBLE);
                paymentMethod = 1;
            }
        });

        TextView title = (TextView) view.findViewById(R.id.txt_title);
        title.setText("Hình thức thanh toán");

        TextView text_phone = (TextView) view.findViewById(R.id.text_phone);
        text_phone.setText("Số điện thoại: " + phone);

        TextView text_name = (TextView) view.findViewById(R.id.text_name);
        text_name.setText("Chủ tài khoản: " + name);

        TextView text_email = (TextView) view.findViewById(R.id.text_email);
        text_email.setText("Email: " + email);

        TextView text_address = (TextView) view.findViewById(R.id.text_address);
        text_address.setText("Địa chỉ: " + address);

        TextView price_text = (TextView) view.findViewById(R.id.price_text);
        // The patterns carry their label as literal text; for example an oldPrice of 200000 shows
        // as Tổng cộng: 200.000đ.
        price_text.setText(formatPrice("Tổng cộng: ###,###",orderItem.oldPrice).replace(",",".")+"đ");

        TextView discount_text = (TextView) view.findViewById(R.id.discount_text);
        // The discount is oldPrice minus price: 200000 and 150000 give 50.000đ.
        discount_text.setText(formatPrice("Giảm giá: ###,###",orderItem.oldPrice-orderItem.price).replace(",",".")+"đ");

        TextView final_price_text = (TextView) view.findViewById(R.id.final_price_text);
        final_price_text.setText(formatPrice(" ###,###",orderItem.price).replace(",",".")+"đ");

        // Without a discount only the total row stays visible.
        if(orderItem.price == orderItem.oldPrice){
            ((TextView) view.findViewById(R.id.discount_text)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.final_price_text)).setVisibility(View.GONE);
            view.findViewById(R.id.final_price_view).setVisibility(View.GONE);
        }

        TextView text_package_name = (TextView) view.findViewById(R.id.text_package_name);
        // Always uses the Vietnamese title, whatever the region.
        text_package_name.setText("Chương trình Mathly Abacus\n" +
                "Gói sử dụng " + orderItem.title.vietnamese);

        TouchFeedback.attachPressFeedback(view.findViewById(R.id.btn_place_order));

        view.findViewById(R.id.btn_place_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Orders are sent only for the two values this class sets.
                if (paymentMethod == 0 || paymentMethod == 1) {
                    LoadingDialog loading = new LoadingDialog();
                    loading.show(getActivity().getSupportFragmentManager(), "dialog_loading");

                    ApiRequest.request(
                            "order",
                            new HashMap<String, String>() {
                                {
                                    put("email", email);
                                    put("phone", phone);
                                    put("name", name);
                                    put("address", address);
                                    // Any value other than 0 is sent as momo.
                                    put("payment_method", paymentMethod == 0 ? "cod" : "momo");
                                    // The code OrderInfoDialog last saw accepted by the server.
                                    put("promo_code", promoCode);
                                    put("purchase_id", orderItem.id);
                                    put("device", ApiRequest.deviceId());
                                }
                            },
                            new ApiRequest.ResponseCallback() {
                                @Override
                                public void onError(int code, String message) {
                                    loading.dismissSafely();
                                    // getActivity() is null if the dialog was detached while
                                    // waiting; the loading dialog is already gone by then, and no
                                    // message is shown.
                                    FragmentActivity activity = getActivity();
                                    if (activity == null) return;
                                    MessageDialog alertDialog = new MessageDialog();
                                    alertDialog.title = "Lỗi";
                                    alertDialog.setLogoResource(R.drawable.icon_alert);
                                    alertDialog.description = message;
                                    alertDialog.showConfirm = false;

                                    alertDialog.show(activity.getSupportFragmentManager(), "dialog_error");
                                }

                                @Override
                                public void onSuccess(String data) {

                                    loading.dismissSafely();
                                    FragmentActivity activity = getActivity();
                                    if (activity == null) return;
                                    // Dismissed before the message is shown; the message uses the
                                    // activity captured above.
                                    dismissSafely();

                                    if (paymentMethod == 0) {
                                        MessageDialog alertDialog = new MessageDialog();
                                        alertDialog.title = "Đặt mua thành công";
                                        alertDialog.setLogoResource(R.drawable.icon_ok);
                                        alertDialog.description = "Chúng tôi đã nhận được đơn hàng của bạn. Chúng tôi sẽ liên hệ giao hàng trong thời gian sớm nhất.";
                                        alertDialog.showConfirm = false;
                                        alertDialog.show(activity.getSupportFragmentManager(), "dialog_done");
                                        // Set after show(), which only commits a fragment
                                        // transaction, so the listener is in place before the
                                        // message can be dismissed.
                                        alertDialog.dismissListener = new PopupDialog.DismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                dismissSafely();
                                            }
                                        };
                                    }
                                }
                            }
                    );
                }
            }
        });

        TextView text_term = (TextView) view.findViewById(R.id.text_term);
        // API 24 added the overload of Html.fromHtml that takes flags, with 0 meaning legacy mode;
        // older releases use the one-argument form. In both cases the font tag colours the terms
        // text.
        text_term.setText(Build.VERSION.SDK_INT >= 24
                ? Html.fromHtml("Tôi đồng ý với <font color='#A1D1F7'>Điều Khoản Sử Dụng</font> của Mathly", 0)
                : Html.fromHtml("Tôi đồng ý với <font color='#A1D1F7'>Điều Khoản Sử Dụng</font> của Mathly"));
        text_term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms page in whichever app handles ACTION_VIEW for that URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.mathly.example/terms")));
            }
        });

        return view;
    }

    /**
     * The pattern may carry literal text before the digits; commas in the output are grouping
     * separators for callers to replace.
     */
    public String formatPrice(String format, double price) {
        DecimalFormat formatter = new DecimalFormat(format);
        return formatter.format(price);
    }
}
