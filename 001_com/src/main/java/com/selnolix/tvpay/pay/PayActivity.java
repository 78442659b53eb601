/*
 * Shows an order passed in as JSON, loads its pay channels, and for the channel that gains focus
 * or is clicked creates an order, downloads its QR image and polls the trade status.
 * currentChannelId ties these asynchronous steps together: each order and image callback first
 * checks that its channel is still current and the activity is not finishing, so a late reply for
 * a channel the user has left is dropped. Switching channel detaches the old poller's callback
 * before the new order is made. The poller's outcome, or Back, ends the screen through
 * finishWithResult.
 */
package com.selnolix.tvpay.pay;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.tvpay.commontrack.TrackBaseActivity;
import com.selnolix.tvpay.data.bean.builder.SelnolixPayOrderBuilder;
import com.selnolix.tvpay.data.bean.createorder.OrderSuccessJson;
import com.selnolix.tvpay.data.bean.getpaychannel.PayChannelSuccessJson;
import com.selnolix.tvpay.data.pay.PayApi;
import com.selnolix.tvpay.data.pay.poll.TradeStatusPoller;
import com.selnolix.tvpay.http.KKHttpClient;
import com.selnolix.tvpay.utils.Logger;
import com.xy51.zygame.qyzl.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The pay screen: the order's goods and price, its pay channels, the QR code of the order made for the focused
 * channel, and the pay agreement. Its result carries "ret_code" ("0" paid, "265015" cancelled) and "ret_msg".
 */
public class PayActivity extends TrackBaseActivity {
    /**
     * Tag value put under R.id.track_type on each channel item; onCreate registers it with the
     * track builder together with the focuslayout drawable.
     */
    private static final String TRACK_TAG = "focus";

    private SelnolixPayOrderBuilder order;
    private PayApi payApi;
    private String agreementUrl;
    /**
     * Channel whose order was last requested; it is null before any request and after a failure,
     * so focusing or clicking that channel again retries instead of being skipped by createOrder.
     */
    private String currentChannelId;
    /**
     * Poller for the QR code now shown; null while an order or its image is loading.
     */
    private TradeStatusPoller poller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTrackBuilder().setTagKey(R.id.track_type)
                .setTagDrawable(TRACK_TAG, getDrawable(R.drawable.focuslayout))
                .build();
        setContentView(R.layout.activity_pay);

        order = SelnolixPayOrderBuilder.fromJsonString(getIntent().getStringExtra("com.selnolix.tvpay.OrderInfo"));
        ((TextView) findViewById(R.id.tv_trade_name)).setText(getString(R.string.trade_name, order.getGoodsName()));
        ((TextView) findViewById(R.id.tv_trade_value)).setText(getString(R.string.trade_value, order.getPrice()));
        findViewById(R.id.tv_pay_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgreement();
            }
        });

        payApi = new PayApi(this);
        payApi.getPayChannel(order, new KKHttpClient.Callback<PayChannelSuccessJson, String>() {
            @Override
            public void onSuccess(PayChannelSuccessJson result) {
                if (isFinishing()) return;
                // agreementUrl is set only here, so showAgreement does nothing until the channel
                // list has loaded.
                agreementUrl = result.getAgreement_url();
                showChannels(result);
            }

            @Override
            public void onError(String error) {
                if (isFinishing()) return;
                findViewById(R.id.right_layout_success_getchannel).setVisibility(View.GONE);
                findViewById(R.id.right_layout_getchannel_failure).setVisibility(View.VISIBLE);
            }
        });
    }

    private void showChannels(PayChannelSuccessJson channels) {
        ViewGroup layoutChannel = findViewById(R.id.layout_channel);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Each item is inflated with the parent for layout params but not attached; addView at the
        // end of the pass attaches it.
        for (final PayChannelSuccessJson.PayChannel channel : channels.getPay_channels()) {
            final View item = inflater.inflate(R.layout.channel_item, layoutChannel, false);
            final int[] icons = channelIcons(channel.getChannel_id());
            ((TextView) item.findViewById(R.id.tv_channel_name)).setText(channel.getChannel_name());
            final ImageView icon = item.findViewById(R.id.img_channel);
            icon.setImageResource(icons[0]);
            item.setTag(R.id.track_type, TRACK_TAG);
            item.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focus both swaps the icon and starts an order, so moving focus across
                    // channels requests an order for each channel visited.
                    icon.setImageResource(icons[hasFocus ? 1 : 0]);
                    if (hasFocus) {
                        createOrder(channel.getChannel_id());
                    }
                }
            });
            // A click on the focused channel is normally skipped by createOrder; after a failure
            // currentChannelId is null, so the click retries.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createOrder(channel.getChannel_id());
                }
            });
            layoutChannel.addView(item);
        }
        // Focusing the first item starts its order through the focus listener; if requestFocus
        // returns false the first channel's order is made directly, and an empty list makes no
        // order.
        if (layoutChannel.getChildCount() > 0 && !layoutChannel.getChildAt(0).requestFocus()) {
            createOrder(channels.getPay_channels().get(0).getChannel_id());
        }
    }

    /**
     * @return the channel's icon when not focused and when focused
     */
    private static int[] channelIcons(String channelId) {
        if ("wechat".equals(channelId)) {
            return new int[]{R.drawable.weixindefault, R.drawable.weixin};
        } else if ("baidu".equals(channelId)) {
            return new int[]{R.drawable.baiduqianbaodefault, R.drawable.baiduqianbao};
        }
        return new int[]{R.drawable.zhifubaodefault, R.drawable.zhifubao};
    }

    private void createOrder(final String channelId) {
        // Re-selecting the channel that is loading or shown does nothing, so focus followed by
        // click creates one order, not two.
        if (channelId.equals(currentChannelId)) {
            return;
        }
        currentChannelId = channelId;
        // With its callback cleared, anything the old poller still reports reaches no one, so a
        // status from a channel the user left cannot finish the screen.
        if (poller != null) {
            poller.setCallback(null);
            poller = null;
        }
        showQrcodeState(R.id.layout_loading_qrcode);
        payApi.createOrder(order, channelId, new KKHttpClient.Callback<OrderSuccessJson, String>() {
            @Override
            public void onSuccess(OrderSuccessJson result) {
                // If the user moved from A to B while A's order was in flight, A's reply fails
                // this check and B's loading state stays.
                if (!isFinishing() && channelId.equals(currentChannelId)) {
                    showQrcode(result, channelId);
                }
            }

            @Override
            public void onError(String error) {
                if (!isFinishing() && channelId.equals(currentChannelId)) {
                    currentChannelId = null;
                    showQrcodeState(R.id.layout_get_qrcode_failure);
                }
            }
        });
    }

    private void showQrcode(final OrderSuccessJson result, final String channelId) {
        // The image is cached under a name built from the order number, e.g. order 123 becomes
        // qrcode_123.png in the cache dir.
        payApi.downloadPicture(result.getQrcode_url(), getCacheDir().getAbsolutePath(), "qrcode_" + result.getOrder_no() + ".png",
                new KKHttpClient.Callback<File, String>() {
                    @Override
                    public void onSuccess(File file) {
                        if (isFinishing() || !channelId.equals(currentChannelId)) return;
                        ((ImageView) findViewById(R.id.img_qrcode)).setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                        showQrcodeState(R.id.img_qrcode);
                        poller = new TradeStatusPoller(PayActivity.this, result);
                        poller.setCallback(new KKHttpClient.Callback<String, String>() {
                            @Override
                            public void onSuccess(String status) {
                                finishWithResult("0", "支付成功");
                            }

                            @Override
                            public void onError(String message) {
                                // ret_code is the text after the last ':' of the message, e.g.
                                // "timeout:42" gives "42"; with no ':' lastIndexOf gives -1, so
                                // the whole message is used.
                                finishWithResult(message.substring(message.lastIndexOf(':') + 1), message);
                            }
                        });
                        poller.start();
                    }

                    @Override
                    public void onError(String error) {
                        if (isFinishing() || !channelId.equals(currentChannelId)) return;
                        currentChannelId = null;
                        showQrcodeState(R.id.layout_get_qrcode_failure);
                    }
                });
    }

    /**
     * Shows one of the QR area's states: the code, loading_qrcode or get_qrcode_failure.
     */
    private void showQrcodeState(int shownId) {
        // INVISIBLE rather than GONE keeps the space of all three views, so the layout does not
        // shift between states.
        for (int id : new int[]{R.id.img_qrcode, R.id.layout_loading_qrcode, R.id.layout_get_qrcode_failure}) {
            findViewById(id).setVisibility(id == shownId ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void showAgreement() {
        if (agreementUrl == null) {
            return;
        }
        payApi.downloadProtocol(agreementUrl, getCacheDir().getAbsolutePath(), "pay_agreement.txt", new KKHttpClient.Callback<File, String>() {
            @Override
            public void onSuccess(File file) {
                if (isFinishing()) return;
                final Dialog dialog = new Dialog(PayActivity.this);
                dialog.setContentView(R.layout.window_pay_agreement);
                // The file is read as UTF-8; if reading fails the dialog still opens, showing the
                // failure text in place of the agreement.
                try {
                    ((TextView) dialog.findViewById(R.id.tv_agreement_content))
                            .setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    Logger.error("agreement", e.toString());
                    ((TextView) dialog.findViewById(R.id.tv_agreement_content)).setText(R.string.getAgreement_failure);
                }
                dialog.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }

            @Override
            public void onError(String error) {
                if (isFinishing()) return;
                Toast.makeText(PayActivity.this, R.string.getAgreement_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Every outcome, cancel included, is reported as RESULT_OK, so the caller must read ret_code
     * to tell paid from cancelled or failed.
     */
    private void finishWithResult(String retCode, String retMsg) {
        Intent data = new Intent();
        data.putExtra("ret_code", retCode);
        data.putExtra("ret_msg", retMsg);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called; finishWithResult finishes the activity, so the caller gets the
        // cancel code rather than RESULT_CANCELED.
        finishWithResult("265015", "取消支付");
    }

    @Override
    protected void onDestroy() {
        // The callback is cleared before teardown so a late status cannot call finishWithResult on
        // a destroyed activity.
        if (poller != null) {
            poller.setCallback(null);
        }
        payApi.cancel();
        super.onDestroy();
    }
}
