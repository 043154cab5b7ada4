/*
 * Robolectric tests for AuxModule, the bridge that the engine's native code calls. Each test gets
 * a freshly launched Main and a new AuxModule, then checks the result of each call: stored
 * integers, alert dialogs and their answers, the web view in Main's frame, the account e-mail,
 * notifications and the newsletter subscription. The subscription tests point AuxModule at a local
 * HTTP server through the system property subscribe.server. The @After method stops that server
 * and clears the property after every test.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.dalsano.frenchsworld.Main;
import com.gamestudio.SubscriptionServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/* The engine's part: Main is launched, then AuxModule is created and called as the native code does. */
@RunWith(RobolectricTestRunner.class)
public class AuxModuleTest {
	/**
	 * JUnit makes a new instance for each test method, so each test launches its own Main
	 * (created, started and resumed) before any AuxModule call.
	 */
	private final Main main = Robolectric.buildActivity(Main.class).setup().get();
	private final AuxModule aux = new AuxModule();
	private SubscriptionServer server;

	private void startServer() throws Exception {
		server = new SubscriptionServer();
		System.setProperty("subscribe.server", server.address());
	}

	@After
	public void stopServer() {
		// server stays null in tests that never call startServer. The property is still cleared
		// because subscriptionIsSentOffTheUiThread sets it on its own.
		if (server != null)
			server.stop();
		System.clearProperty("subscribe.server");
	}

	private void addAccount() {
		shadowOf(AccountManager.get(main)).addAccount(new Account("player@example.com", "com.google"));
	}

	/* clicks a button of the dialog on screen, and gives its label */
	private static CharSequence answer(int button) {
		// Takes the most recently shown dialog. Idling the main looper runs any work the click
		// posted, so its effects are visible once this returns.
		Button clicked = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button);
		clicked.performClick();
		ShadowLooper.idleMainLooper();
		return clicked.getText();
	}

	@Test
	public void storedIntegers() {
		aux.AuxModule_SetInt("LEVEL", 7);
		assertEquals(7, aux.AuxModule_GetInt("LEVEL", 0));
		// A key that was never set gives back the default passed in.
		assertEquals(-1, aux.AuxModule_GetInt("UNSET", -1));
	}

	@Test
	public void messageOkIsAnswered() {
		aux.AuxModule_ShowMsgOk("Title", "Message");
		// Until a button is clicked, the dialog counts as unanswered.
		assertFalse(aux.AuxModule_HasAnsweredDialog());
		ShadowAlertDialog shown = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
		assertEquals("Title", shown.getTitle());
		assertEquals("Message", shown.getMessage());
		assertEquals("OK", answer(AlertDialog.BUTTON_POSITIVE));
		assertTrue(aux.AuxModule_HasAnsweredDialog());
		// The positive button records response 1, and the negative button records 0 (see the
		// Yes/No case below).
		assertEquals(1, aux.AuxModule_GetLastReponse());
		// A plain OK dialog opens no page.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void messageRedirectsOnOkAndOnYesOnly() {
		aux.AuxModule_ShowMsgOkRedirectOnOk("Update", "New version", "https://example.com/ok");
		answer(AlertDialog.BUTTON_POSITIVE);
		// OK on the redirect dialog starts an ACTION_VIEW intent for the given URL.
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://example.com/ok", page.getDataString());

		aux.AuxModule_ShowMsgYesNoRedirectOnYes("Rate", "Rate us?", "https://example.com/yes");
		assertFalse(aux.AuxModule_HasAnsweredDialog());
		assertEquals("No", answer(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(aux.AuxModule_HasAnsweredDialog());
		assertEquals(0, aux.AuxModule_GetLastReponse());
		// Answering No records 0 and starts nothing; only Yes opens the page.
		assertNull(shadowOf(main).getNextStartedActivity());

		aux.AuxModule_ShowMsgYesNoRedirectOnYes("Rate", "Rate us?", "https://example.com/yes");
		assertEquals("Yes", answer(AlertDialog.BUTTON_POSITIVE));
		assertEquals(1, aux.AuxModule_GetLastReponse());
		assertEquals("https://example.com/yes", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void webViewShownHiddenAndReused() {
		aux.AuxModule_ShowWebView("https://example.com/more-games");
		// The web view is the frame's first child. The second show reuses it, so the child count
		// stays 1.
		WebView web = (WebView) main.m_FrameLayout.getChildAt(0);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("https://example.com/more-games", shadowOf(web).getLastLoadedUrl());
		aux.AuxModule_HideWebView();
		assertEquals(View.GONE, web.getVisibility());
		aux.AuxModule_ShowWebView("https://example.com/news");
		assertEquals(1, main.m_FrameLayout.getChildCount());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void userEmailReadCharByChar() {
		// With no Google account, the call returns 0. After addAccount, it returns the address
		// length, 18.
		assertEquals(0, aux.AuxModule_ObtainUserEmail());
		addAccount();
		assertEquals(18, aux.AuxModule_ObtainUserEmail());
		assertEquals('p', aux.AuxModule_GetUserEmailCharAt(0));
		assertEquals('@', aux.AuxModule_GetUserEmailCharAt(6));
	}

	@Test
	public void notificationOpensPage() {
		aux.AuxModule_SendNotification("Daily word", "A new word is ready", "https://example.com/word");
		// The test reads the notification posted under id 1.
		Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Daily word", shadowOf(notification).getContentTitle());
		assertEquals("A new word is ready", shadowOf(notification).getContentText());
		assertEquals(main.getResources().getIdentifier("icon", "drawable", main.getPackageName()), notification.icon);
		// The notification's tap intent carries the given URL as its data.
		assertEquals("https://example.com/word", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
	}

	/* waits until the subscription thread has remembered the subscription */
	private void awaitSubscribed() throws InterruptedException {
		// Polls every 10 ms, up to 500 times (about 5 s), until HAS_SUBSCRIBED is nonzero. On
		// timeout it returns quietly, and the assertions that follow report the failure.
		for (int i = 0; i < 500 && aux.AuxModule_GetInt("HAS_SUBSCRIBED", 0) == 0; i++)
			Thread.sleep(10);
	}

	@Test
	public void subscriptionReachesServerOnce() throws Exception {
		startServer();
		addAccount();
		// Robolectric's default connectivity has an active network.
		assertTrue(aux.AuxModule_IsNetworkAvailable());
		aux.AuxModule_AskToSubscribe("Newsletter", "Subscribe?");
		answer(AlertDialog.BUTTON_POSITIVE);
		awaitSubscribed();
		// The server kept the package name and the account e-mail that AuxModule sent.
		assertArrayEquals(new String[] { "com.dalsano.frenchsworld", "player@example.com" }, server.subscriptions.get(0));
		assertEquals(1, aux.AuxModule_GetInt("HAS_SUBSCRIBED", 0));
		aux.AuxModule_AskToSubscribe("Newsletter", "Subscribe?");
		// Once subscribed, asking again shows no dialog, so only the first one is counted.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void subscriptionIsSentOffTheUiThread() throws Exception {
		// The latch is released only after answer() returns. The handler therefore sees it
		// released only if the click did not wait for the HTTP reply. A request made inside the
		// click would block here for 3 s, and the flag would end up false.
		final CountDownLatch clicked = new CountDownLatch(1);
		final boolean[] answeredAfterClick = new boolean[1];
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", exchange -> {
			try {
				answeredAfterClick[0] = clicked.await(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// 11 is the byte length of "EMAIL_SAVED".
			exchange.sendResponseHeaders(200, 11);
			exchange.getResponseBody().write("EMAIL_SAVED".getBytes());
			exchange.close();
		});
		slow.start();
		// Port 0 let the server pick a free port, and that port is read back here.
		System.setProperty("subscribe.server", "http://127.0.0.1:" + slow.getAddress().getPort());
		addAccount();
		aux.AuxModule_AskToSubscribe("Newsletter", "Subscribe?");
		answer(AlertDialog.BUTTON_POSITIVE);
		clicked.countDown();
		awaitSubscribed();
		slow.stop(0);
		assertTrue(answeredAfterClick[0]);
		assertEquals(1, aux.AuxModule_GetInt("HAS_SUBSCRIBED", 0));
	}

	@Test
	public void subscriptionRefusedOrWithoutAccountOrNetwork() throws Exception {
		startServer();
		// Without an account, a Yes sends nothing. With an account, a No sends nothing either.
		aux.AuxModule_AskToSubscribe("Newsletter", "Subscribe?");
		answer(AlertDialog.BUTTON_POSITIVE);
		addAccount();
		aux.AuxModule_AskToSubscribe("Newsletter", "Subscribe?");
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(server.subscriptions.isEmpty());
		assertEquals(0, aux.AuxModule_GetInt("HAS_SUBSCRIBED", 0));
		// With no active network, AuxModule_IsNetworkAvailable is false and asking shows no
		// dialog, so the count stays at the two dialogs above.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(aux.AuxModule_IsNetworkAvailable());
		aux.AuxModule_AskToSubscribe("Newsletter", "Subscribe?");
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}
}
