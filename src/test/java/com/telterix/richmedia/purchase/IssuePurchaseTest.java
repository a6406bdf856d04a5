/*
 * Buys issues from the reader's buy button through the Shop helpers. The first test covers the buy
 * dialog's prices and its packages dialog, and the second a free issue that orders itself. The
 * third is a UnionPay payment that counts only once the order server marks the order paid. Every
 * test opens the reader through Shop.open, which waits until the buy button shows a price before
 * any tap.
 */
package com.telterix.richmedia.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.Screens;
import com.telterix.richmedia.account.SubscriptionApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.database.MagazineDao;
import com.telterix.richmedia.model.ItemInfo;
import com.telterix.richmedia.ui.PayMagazineActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Buying an issue from the reader's buy button against the server stand-in (stubs/server:
 * 1013 costs 3.00 with a preview up to article 1, 1012 is free, 1021 costs 2.00; package P101A).
 */
@RunWith(RobolectricTestRunner.class)
public class IssuePurchaseTest {

	/** Price and packages: the buy dialog shows the prices, 套餐 the packages, which lead on to the pay channels. */
	@Test
	public void buyDialogShowsPricesAndPackagesLeadToPayChannels() throws Exception {
		Shop.newUser("");
		PayMagazineActivity reader = Shop.open("101", "1013");
		assertEquals("购买", Shop.label(reader));
		assertEquals(1, Shop.lastArticle(reader));
		Dialog buy = Shop.buy(reader);
		// Shop.text flattens the dialog's whole window into one string, in which each text appears
		// in brackets, as the contains checks below expect.
		String shown = Shop.text(buy);
		assertTrue(shown, shown.contains("[购买本刊￥3.00]") && shown.contains("[￥22.00]") && shown.contains("[￥40.00]"));

		// The packages button opens a further dialog whose price arrives from the server, hence
		// the wait on its price view.
		Dialog packets = Shop.tap(buy, R.id.pb_packages);
		TextView price = (TextView) packets.findViewById(R.id.tv_price);
		Screens.waitFor("the package", 10000, () -> price.getText().toString().equals("￥6.50"));
		Dialog pay = Shop.tap(packets, R.id.rl_tc);
		// The package dialog leads on to the pay dialog, which names the chosen package.
		assertTrue(Shop.text(pay), Shop.text(pay).contains("[风尚志一季合集]"));
		Shop.pay(pay, R.id.btn_alipay);
		Shop.alert("支付失败");
		assertEquals("购买", Shop.label(reader));
	}

	/** A free issue is ordered at once: it unlocks and is saved to my magazines. */
	@Test
	public void freeIssueIsOrderedUnlockedAndSaved() throws Exception {
		Shop.newUser("");
		PayMagazineActivity reader = Shop.open("101", "1012");
		// No tap: opening a free issue places the order by itself, and the label changes once the
		// order is done.
		Screens.waitFor("the free order", 10000, () -> Shop.label(reader).equals("已购买"));
		assertEquals(-1, Shop.lastArticle(reader));
		// The issue is saved in the local magazine table under its book source id.
		assertNotNull(MagazineDao.getInstance(reader).findByBookSourceId("1012"));
	}

	/**
	 * Payment confirmation: the plugin's success counts only when the order server says the order
	 * is paid; then the issue unlocks, the half year is a subscription and its other issues read bought.
	 */
	@Test
	public void paymentIsConfirmedByTheOrderServer() throws Exception {
		String session = Shop.newUser("");
		PayMagazineActivity reader = Shop.open("102", "1021");
		// fl_dybn is the half-year option; the end of the test checks it as a subscription.
		Shop.pay(Shop.tap(Shop.buy(reader), R.id.fl_dybn), R.id.btn_unionpay);
		// The plugin is set to report success, yet the order is still unpaid on the server, so the
		// reader must still show failure.
		PayActivity.payNextForTest();
		Shop.unionPayAnswers(reader);
		Shop.alert("支付失败");
		assertEquals("购买", Shop.label(reader));
		assertEquals(1, Shop.lastArticle(reader));

		// BaseApplication keeps the current order id in the channel name; saving the unpaid one
		// lets the wait below notice a new order.
		String unpaid = BaseApplication.getChannelName();
		Shop.pay(Shop.tap(Shop.buy(reader), R.id.fl_dybn), R.id.btn_unionpay);
		Screens.waitFor("a new order", 10000, () -> !unpaid.equals(BaseApplication.getChannelName()));
		// Marked paid on the server before the plugin answers, so the reader's confirmation finds
		// the order paid.
		Shop.markPaid(BaseApplication.getChannelName());
		PayActivity.payNextForTest();
		Shop.unionPayAnswers(reader);
		Shop.alert("支付成功");
		assertEquals("已购买", Shop.label(reader));
		assertEquals(-1, Shop.lastArticle(reader));

		// The half-year purchase is listed as a subscription whose desc holds the publication id
		// 102.
		ItemInfo subscription = (ItemInfo) new SubscriptionApi(RuntimeEnvironment.getApplication()).getSubscriptions(session).get(0);
		assertEquals("102", subscription.getDesc());
		// Another issue of publication 102 now reads as bought too, through the subscription.
		assertEquals("已购买", Shop.label(Shop.open("102", "1022")));
	}
}
