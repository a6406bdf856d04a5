/*
 * Runs each pay channel from the reader's buy button through the Shop helpers. The test then
 * checks that no channel unlocks the issue: the buy label and the preview end stay as they were. A
 * second test builds a fresh RSA key pair, signs an order with it and checks that
 * PayResultVerifier accepts the signed result but not one altered after signing.
 */
package com.telterix.richmedia.purchase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.ui.PayMagazineActivity;
import com.zalratec.security.KeyCodec;
import com.zalratec.security.PayResultVerifier;
import com.zalratec.security.RsaSignUtil;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pay channels against the server stand-in, whose billing stand-ins take no money: each
 * channel runs from the buy button to its own failure message and the issue stays locked.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelPayTest {

	@Test
	public void everyChannelEndsUnpaid() throws Exception {
		// The SIM operator name is set on the device before the reader opens; with this name the
		// phone button on 1013 leads to an SMS order prompt.
		Shop.newUser("中国联通");
		PayMagazineActivity reader = Shop.open("101", "1013");

		// Each round reopens the buy dialog, taps btn_dydy to reach the pay dialog, then taps the
		// channel.
		Shop.pay(Shop.tap(Shop.buy(reader), R.id.btn_dydy), R.id.btn_alipay);
		Shop.alert("支付失败");

		Shop.pay(Shop.tap(Shop.buy(reader), R.id.btn_dydy), R.id.btn_unionpay);
		// UnionPay answers through an activity result, so the plugin has to be run and its result
		// fed back before the alert can appear.
		Shop.unionPayAnswers(reader);
		Shop.alert("支付失败");

		Shop.pay(Shop.tap(Shop.buy(reader), R.id.btn_dydy), R.id.btn_phone);
		// Confirming the SMS prompt leads on to the send-failure alert checked next.
		Shop.alert("您需要发送短信进行下单").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog failed = Shop.alert("短信发送失败，请检查该服务是否可用。");
		assertEquals("购买失败", String.valueOf(shadowOf(failed).getTitle()));

		assertEquals("购买", Shop.label(reader));
		// Still locked after article 1, the preview end of 1013.
		assertEquals(1, Shop.lastArticle(reader));

		// the phone button is China Mobile's bill order where its price cap (2.00) admits the issue
		PayMagazineActivity cheap = Shop.open("102", "1021");
		// Issue 1021 costs 2.00, within the cap, so here the phone button goes to the billing
		// order and its failure alert instead of the SMS prompt.
		Shop.pay(Shop.tap(Shop.buy(cheap), R.id.btn_dydy), R.id.btn_phone);
		Shop.alert("支付失败");
		assertEquals("购买", Shop.label(cheap));
	}

	/** An Alipay result counts only with a signature that verifies against the pay service's key (2). */
	@Test
	public void alipayResultNeedsAVerifiedSignature() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		// setLoginType carries the encoded public key that the verifier checks the signature
		// against.
		BaseApplication.setLoginType(KeyCodec.encode(keys.getPublic().getEncoded()));
		String order = "partner=\"2088\"&out_trade_no=\"7\"&total_fee=\"2.00\"";
		// Only the order fields are signed; the sign_type and sign fields are appended after them
		// inside result.
		String sign = RsaSignUtil.sign(order, KeyCodec.encode(keys.getPrivate().getEncoded()));
		String result = "resultStatus={9000};memo={};result={" + order + "&sign_type=\"RSA\"&sign=\"" + sign + "\"}";
		// 2 means the signature verified; changing the fee from 2.00 to 0.01 after signing must
		// bring the result down to 1.
		assertEquals(2, new PayResultVerifier(result).verifySignature());
		assertEquals(1, new PayResultVerifier(result.replace("2.00", "0.01")).verifySignature());
	}
}
