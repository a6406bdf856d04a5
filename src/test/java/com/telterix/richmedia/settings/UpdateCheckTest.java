/*
 * Checks the app update flow with the server offering version 1.1. The installed version is set
 * through the PackageManager shadow, and the start check or the settings row then either shows the
 * offer dialog or reports the app up to date. Accepting the offer starts AppVersionUpdateService,
 * which reads the static UpdateConfig.downUpdateUrl, downloads with a progress notification and
 * hands the file to the installer. The reader-code test drives DexDownloadTask through app starts
 * and observes it through ShadowLog messages, the saved jar and its class loader.
 */
package com.telterix.richmedia.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.bookshelf.ui.R;
import com.dranotor.readerview.ReaderTests;
import com.dranotor.readerview.ReaderView;
import com.sun.net.httpserver.HttpServer;
import com.telterix.richmedia.Screens;
import com.telterix.richmedia.account.UpgradeApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.AppKeys;
import com.telterix.richmedia.constants.UpdateConfig;
import com.telterix.richmedia.service.AppVersionUpdateService;
import com.telterix.richmedia.task.DexDownloadTask;
import com.telterix.richmedia.ui.MainActivity;
import com.telterix.richmedia.ui.PayMagazineActivity;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.PathUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app update against the server stand-in, which offers version 1.1 of the app: the start's
 * check and 检查更新 in settings, the download service with its notification, the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	/**
	 * The offer dialog is recognised by this exact message text.
	 */
	static final String DESCRIPTION = "1.1 版：翻页更流畅，修复了已知问题。";
	BaseApplication app;

	@Before
	public void setUp() {
		app = Main.app();
		app.setMobileType("");
	}

	private void installedVersion(String version) {
		// Changes the versionName the app reads for itself, which is what the update check
		// compares with the offered version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
	}

	private static AlertDialog offer() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns the latest dialog only if it is showing and carries the offer text, so dismissed
		// or unrelated dialogs count as no offer.
		return dialog != null && dialog.isShowing() && DESCRIPTION.equals(String.valueOf(shadowOf(dialog).getMessage())) ? dialog : null;
	}

	@Test
	public void startCheckOffersTheNewVersionAndSettingsShowsIt() {
		// 1.0 is older than the offered 1.1, so the start check must show the offer.
		installedVersion("1.0");
		MainActivity main = Main.open();
		Screens.waitFor("the update offer", 15000, () -> offer() != null);
		AlertDialog dialog = offer();
		assertEquals("发现新版本 1.1", String.valueOf(shadowOf(dialog).getTitle()));
		assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		Main.tab(main, R.id.img_menu_setting, 3);
		// The settings row shows the result of the check already made at start.
		assertEquals("有新版本", ((TextView) main.findViewById(R.id.tv_update)).getText().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click handler posted to the main looper before the started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AppVersionUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Accepting stores the package URL in the static field that the download service reads.
		assertEquals("http://mpp.publisher.example/files/bookshelf-1.1.apk", UpdateConfig.downUpdateUrl);
	}

	@Test
	public void settingsCheckSaysWhenTheAppIsUpToDate() {
		// The installed version equals the offered one, so the check answers with a toast and
		// leaves tv_update empty.
		installedVersion("1.1");
		MainActivity main = Main.settings();
		main.findViewById(R.id.rl_appcheck).performClick();
		Screens.waitFor("the answer", 10000, () -> "当前已是最新版本".equals(Main.toast()));
		assertNull(offer());
		assertEquals("", ((TextView) main.findViewById(R.id.tv_update)).getText().toString());
	}

	@Test
	public void serviceDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
		// The URL is set the way an accepted offer sets it, and the bytes are fetched here to
		// compare with what the service saves.
		UpdateConfig.downUpdateUrl = new UpgradeApi(app).fetchUpgradeInfo().getUrl();
		byte[] apk;
		try (InputStream in = new URL(UpdateConfig.downUpdateUrl).openStream()) {
			apk = in.readAllBytes();
		}
		// Flags 0 and start id 1.
		AppVersionUpdateService service = Robolectric.buildService(AppVersionUpdateService.class).create().startCommand(0, 1).get();
		Screens.waitFor("the installer", 10000, () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer's data URI points to a file whose bytes equal the served package.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// once: the finished download's notice starts nothing more
		Screens.waitFor("the download's end", 5000, () -> ReflectionHelpers.<Boolean>getField(service, "cancelled"));
		// Only one installer intent was started, so none is left queued.
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	private static boolean logged(String text) {
		// Matches whole messages under the developer-message tag only.
		return ShadowLog.getLogsForTag(AppKeys.developerMsgKey).stream().anyMatch(log -> log.msg.equals(text));
	}

	/** The server offers reader code 2 (reader-2.jar, it has no reader-3.jar); a new install holds code 1. */
	@Test
	public void startSavesNewerReaderCodeAndTheReaderLoadsThroughIt() throws Exception {
		// earlier tests' starts ran the same task: it ends (and reports) before this one begins
		FutureTask<Void> earlierTasks = new FutureTask<>(() -> null);
		// SERIAL_EXECUTOR runs tasks in order, so this empty task finishes only after every task
		// queued before it, and get() waits up to 30 seconds for that.
		AsyncTask.SERIAL_EXECUTOR.execute(earlierTasks);
		earlierTasks.get(30, TimeUnit.SECONDS);
		// Delivers the earlier tasks' results posted to the main looper before the log is cleared,
		// so their reports cannot match below.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowLog.clear();
		File jar = new File(PathUtil.getAppDir(app, "/reader.jar"));
		jar.delete();
		// Deleting the jar and clearing the cached class loader makes the next start behave as a
		// fresh install.
		ReflectionHelpers.setStaticField(DexDownloadTask.class, "dexClassLoader", null);
		Main.open();
		Screens.waitFor("the new reader code", 15000, () -> logged("reader code updated: " + jar.getPath()));
		byte[] served;
		try (InputStream in = new URL("http://mpp.publisher.example/files/reader-2.jar").openStream()) {
			served = in.readAllBytes();
		}
		assertArrayEquals(served, Files.readAllBytes(jar.toPath()));
		// The saved code version follows the downloaded jar.
		assertEquals("2", new AppPreferences(app).getSdkVersionCode());
		// a download that fails gives no path, so the task reports and stores nothing
		assertNull(DexDownloadTask.downloadDex("http://mpp.publisher.example/files/reader-3.jar"));

		ShadowLog.clear();
		Main.open();
		// With code 2 saved and no newer jar on the server, the start only reports the code as
		// current.
		Screens.waitFor("the code found current", 15000, () -> logged("reader code current"));
		PayMagazineActivity reader = Robolectric.buildActivity(PayMagazineActivity.class,
				ReaderTests.issueIntent(ReaderTests.ISSUE, "0", "1")).setup().get();
		Class<?> loaded = DexDownloadTask.getDexClassLoader().loadClass(ReaderView.class.getName());
		// The reader's view is the very Class loaded through the dex class loader, not the app's
		// own copy, which proves the reader loads through the saved jar.
		assertSame(loaded, ReaderTests.readerOf(reader).getClass());
	}

	/** A package that comes in two halves, the second only once the test lets it. */
	@Test
	public void downloadShowsItsProgressAndTheNotificationCancelsIt() throws Exception {
		// Holds back the second 1000 bytes until the test releases them.
		CountDownLatch secondHalf = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app.apk", ex -> {
			// Declares 2000 bytes but first sends only 1000, so the service stops at 1000 / 2000 =
			// 50%.
			ex.sendResponseHeaders(200, 2000);
			OutputStream out = ex.getResponseBody();
			out.write(new byte[1000]);
			out.flush();
			try {
				// The wait is capped at 20 seconds, so the handler never blocks forever.
				secondHalf.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			out.write(new byte[1000]);
			out.close();
		});
		server.start();
		try {
			// Port 0 lets the system pick a free port, read back from the bound address.
			UpdateConfig.downUpdateUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
			Robolectric.buildService(AppVersionUpdateService.class).create().startCommand(0, 1);
			NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			Screens.waitFor("the progress", 10000, () -> shadowOf(notifications).getNotification(0) != null);
			Notification shown = shadowOf(notifications).getNotification(0);
			// The notification's RemoteViews are inflated to read the progress text.
			assertEquals("50%", ((TextView) shown.contentView.apply(app, null).findViewById(R.id.rate)).getText().toString());

			// Tapping the notification cancels the download in progress.
			shown.contentIntent.send();
			Screens.waitFor("the cancel", 1000, () -> true);
			secondHalf.countDown();
			// After the cancel and the rest of the body, the notification is removed, no installer
			// starts and no package file is left.
			Screens.waitFor("the notification to go", 10000, () -> shadowOf(notifications).size() == 0);
			assertNull(shadowOf(app).peekNextStartedActivity());
			assertFalse(new File(Environment.getExternalStorageDirectory(), UpdateConfig.packageName).exists());
		} finally {
			// Stopping in finally frees the port and handler even when an assertion fails.
			server.stop(0);
		}
	}
}
