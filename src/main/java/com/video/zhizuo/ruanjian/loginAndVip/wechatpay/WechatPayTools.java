/*
 * Places a WeChat Pay unified order: buildOrder turns the order fields into a signed XML body,
 * post sends it to AppConfig.weChatPayUrl, and parseXml reads the top-level reply fields into a
 * map. wechatPayUnifyOrder runs that chain on a new thread and reports the prepay id or an error
 * message through the listener on that same background thread.
 */
package com.video.zhizuo.ruanjian.loginAndVip.wechatpay;

import android.content.Context;
import android.text.TextUtils;

import com.video.zhizuo.ruanjian.config.AppConfig;
import com.video.zhizuo.ruanjian.util.EncryptUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 微信支付统一下单
 */
public class WechatPayTools {

    /**
     * One client is shared by all calls, so its connection pool is reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 在子线程下单，成功回调 (0, prepay_id)，失败回调非 0 和错误信息
     */
    public static void wechatPayUnifyOrder(Context context, String appId, String mchId, String apiKey,
                                           WechatModel model, OnRequestListener listener) {
        // A plain thread is started for each order because execute blocks; the listener must
        // switch to the UI thread itself if it touches views.
        new Thread(() -> {
            try {
                Map<String, String> reply = post(buildOrder(appId, mchId, apiKey, model));
                // Both return_code and result_code must be SUCCESS; a SUCCESS return_code with a
                // FAIL result_code still counts as failure.
                if ("SUCCESS".equals(reply.get("return_code")) && "SUCCESS".equals(reply.get("result_code"))) {
                    listener.onCallback(0, reply.get("prepay_id"));
                    return;
                }
                // The error text prefers err_code_des, then return_msg, then a fixed fallback.
                String msg = reply.get("err_code_des");
                if (TextUtils.isEmpty(msg)) {
                    msg = reply.get("return_msg");
                }
                // Code 1 marks a reply that arrived but was not a success, while -1 below marks a
                // network, HTTP or parsing failure.
                listener.onCallback(1, TextUtils.isEmpty(msg) ? "支付失败" : msg);
            } catch (Exception e) {
                listener.onCallback(-1, "支付失败");
            }
        }).start();
    }

    private static String buildOrder(String appId, String mchId, String apiKey, WechatModel model) {
        // TreeMap keeps the keys in ascending order, which the signature string needs.
        Map<String, String> params = new TreeMap<>();
        params.put("appid", appId);
        params.put("mch_id", mchId);
        // A random UUID with its hyphens removed gives a 32-character nonce.
        params.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        params.put("body", model.getBody());
        params.put("attach", model.getPackageName());
        params.put("out_trade_no", model.getOrderNo());
        params.put("total_fee", model.getPrice());
        params.put("spbill_create_ip", "127.0.0.1");
        params.put("notify_url", model.getNotifyUrl());
        params.put("trade_type", "APP");
        StringBuilder sign = new StringBuilder();
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Empty values are left out of both the signature string and the XML, so the two
            // always list the same fields.
            if (!TextUtils.isEmpty(e.getValue())) {
                sign.append(e.getKey()).append('=').append(e.getValue()).append('&');
                xml.append('<').append(e.getKey()).append('>').append(escape(e.getValue()))
                        .append("</").append(e.getKey()).append('>');
            }
        }
        // The API key is appended last as key=..., after the sorted pairs, and is never written
        // into the XML.
        sign.append("key=").append(apiKey);
        // The MD5 of the whole string in upper case becomes the sign field; e.g. a=1&b=2&key=K is
        // hashed as one UTF-8 string.
        xml.append("<sign>").append(EncryptUtils.encrypt(sign.toString()).toUpperCase()).append("</sign></xml>");
        return xml.toString();
    }

    private static Map<String, String> post(String xml) throws Exception {
        Request request = new Request.Builder()
                .url(AppConfig.weChatPayUrl)
                .post(RequestBody.create(xml, MediaType.get("text/xml; charset=utf-8")))
                .build();
        try (Response response = client.newCall(request).execute()) {
            // A non-2xx status becomes an exception, so the caller reports -1.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return parseXml(response.body().string());
        }
    }

    private static Map<String, String> parseXml(String xml) throws Exception {
        Map<String, String> map = new HashMap<>();
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            // Depth 2 picks only direct children of the root element, e.g. return_code inside xml.
            if (type == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                // nextText reads the element's text and moves to its end tag; a repeated tag name
                // overwrites the earlier value.
                map.put(parser.getName(), parser.nextText());
            }
        }
        return map;
    }

    private static String escape(String text) {
        // & is replaced first so the & in the entities added after it is not escaped a second
        // time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
