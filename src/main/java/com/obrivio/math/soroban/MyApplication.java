/*
 * Sets up the app's shared singletons once per process. The in-app billing manager is connected
 * and given its product list, and settings are loaded. An encrypted Realm database is then
 * configured with the key those settings hold, and lessons are read from a JSON asset and
 * flattened into one list. The sound and SVG loaders get their context, maps and threads, and
 * notification channels are registered. A lifecycle tracker switches the shared SoundPlayer volume
 * when the started-activity count crosses zero on the study screen. The steps share state through
 * these singletons, so each must run after whatever sets the state it reads.
 */
package com.obrivio.math.soroban;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.obrivio.math.soroban.activity.StudyActivity;
import com.obrivio.math.soroban.model.MyRealmModule;

import com.google.gson.Gson;
import app.backend.AppSettings;
import app.backend.AppStore;
import app.backend.AssetReader;
import app.backend.BillingConnectionFactory;
import app.backend.BillingListener;
import app.backend.JsonHelper;
import app.backend.PurchaseManager;
import app.backend.SoundPlayer;
import app.backend.StoreMigration;
import app.course.model.lesson.Chapter;
import app.course.model.lesson.Lesson;
import app.svg.SvgLoader;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		// The reader is fetched here, but its context is assigned only after settings init, and
		// both readAsset calls below come after that assignment.
		AssetReader assetReader = AssetReader.instance;
		super.onCreate();

		final Context appContext = getApplicationContext();

		// Set up the in-app purchase manager
		PurchaseManager purchaseManager = PurchaseManager.IN_APP;
		new Handler();
		purchaseManager.productIds = new ArrayList<>();
		purchaseManager.ready = false;
		new ArrayList<>();
		new ArrayList<>();
		// Both the listener and the connection factory are handed this same manager instance, so
		// billing callbacks can reach its productIds, ready flag and checkout.
		purchaseManager.listener = new BillingListener(purchaseManager);
		purchaseManager.billing = new Billing(appContext, new BillingConnectionFactory(purchaseManager));
		// Billing is connected first, then wrapped by an application-scoped Checkout that is
		// started right away.
		purchaseManager.billing.connect();
		purchaseManager.checkout = Checkout.forApplication(purchaseManager.billing);
		purchaseManager.checkout.start();
		// Ids are merged without duplicates, and the inventory is reloaded only if at least one id
		// was new. Here the list was just emptied, so both ids are added and exactly one reload
		// runs.
		List<String> productIds = Arrays.asList("com.obrivio.soroban.full", "com.obrivio.soroban.1year");
		if (productIds != null && productIds.size() != 0) {
			boolean added = false;
			for (String productId : productIds) {
				if (purchaseManager.productIds.contains(productId)) {
					continue;
				}
				purchaseManager.productIds.add(productId);
				added = true;
			}
			if (added) {
				purchaseManager.reloadInventory();
			}
		}

		AppSettings appSettings = AppSettings.INSTANCE;
		// Settings are initialised here, before encryptionKey is read below.
		appSettings.init(appContext);
		assetReader.context = appContext;

		// Set up the data store and its encrypted database
		AppStore appStore = AppStore.INSTANCE;
		appStore.appContext = appContext;
		appStore.handler = new Handler();
		// Realm.init runs under the Realm class lock, before any configuration is built or
		// installed as the default.
		synchronized (Realm.class) {
			Realm.init(appStore.appContext);
		}
		StoreMigration migration = new StoreMigration(appStore);
		RealmConfiguration.Builder configBuilder = new RealmConfiguration.Builder();
		configBuilder.schemaVersion(1L);
		configBuilder.modules(new MyRealmModule());
		configBuilder.deleteRealmIfMigrationNeeded();
		configBuilder.migration(migration);
		// The key must be exactly 64 bytes. A null key, or one of any other length, throws here
		// and aborts application startup; e.g. a 32-byte key fails with "The provided key must be
		// 64 bytes. Yours was: 32".
		byte[] realmKey = appSettings.encryptionKey;
		if (realmKey == null) {
			throw new IllegalArgumentException("A non-null key must be provided");
		}
		if (realmKey.length != 64) {
			throw new IllegalArgumentException(String.format(Locale.US,
					"The provided key must be %s bytes. Yours was: %s", Integer.valueOf(64),
					Integer.valueOf(realmKey.length)));
		}
		// Arrays.copyOf gives the builder its own array, so it does not share the one held by
		// AppSettings.
		configBuilder.encryptionKey(Arrays.copyOf(realmKey, realmKey.length));
		Realm.setDefaultConfiguration(configBuilder.build());
		// The profile is loaded only after the default configuration has been installed.
		appStore.loadProfile();

		// Load chapters and collect their lessons
		appStore.lessonGroups = new Gson().fromJson(assetReader.readAsset("data_vi.txt"), Chapter[].class);
		// The list is rebuilt from scratch: chapters in file order and each chapter's lessons in
		// order, so a lesson's index runs across chapter boundaries.
		appStore.lessons = new ArrayList<>();
		Chapter[] chapters = appStore.lessonGroups;
		for (int chapterIndex = 0; chapterIndex < chapters.length; chapterIndex++) {
			Chapter chapter = chapters[chapterIndex];
			for (Lesson lesson : chapter.lessons) {
				// E.g. chapter name "A" and lesson name "1" give the fullTitle "A 1".
				lesson.fullTitle = chapter.name + " " + lesson.name;
				appStore.lessons.add(lesson);
			}
		}

		// Init sound player & svg loader
		SoundPlayer soundPlayer = SoundPlayer.instance;
		soundPlayer.handler = new Handler();
		soundPlayer.players = new HashMap<>();
		String durationJson = assetReader.readAsset("Sounds/duration.txt");
		// Durations are parsed into a raw HashMap from a JSON asset. BaseActivity.playSounds later
		// asks getDuration for names such as language/id.mp3 and id.mp3.
		soundPlayer.durations = JsonHelper.getInstance().fromJson(durationJson, HashMap.class);
		SvgLoader svgLoader = SvgLoader.INSTANCE;
		svgLoader.context = appContext;
		// SVG work runs on a fixed pool of five worker threads.
		svgLoader.executor = Executors.newFixedThreadPool(5);

		createNotificationChannels();

		// Listen activity state to adjust volume
		registerActivityLifecycleCallbacks(new ActivityVolumeTracker());
	}

	public final void createNotificationChannels() {
		// Create the NotificationChannel, but only on API 26+
		// because the NotificationChannel class is new and not in
		// the support library
		Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
				"://" + getApplicationContext().getPackageName() + "/"
				+ R.raw.lesson_complete3);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create the NotificationChannel
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.build();

			String name = "Thông báo tuần";
			String channelId = "thong_bao_tuan";
			String description = "Thông báo tuần";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(channelId, name, importance);
			channel.setDescription(description);
			channel.setSound(soundUri, audioAttributes);

			// Register the channel with the system. You can't change the importance
			// or other notification behaviors after this.
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create the NotificationChannel
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.build();

			String name = "Thông báo nhắc học hàng ngày";
			String channelId = "thong_bao_ngay";
			String description = "Thông báo nhắc học hàng ngày";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(channelId, name, importance);
			channel.setDescription(description);
			channel.setSound(soundUri, audioAttributes);

			// Register the channel with the system. You can't change the importance
			// or other notification behaviors after this.
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	/**
	 * Counts activities that have been started but not yet stopped, app-wide. The count is checked
	 * only at zero, to switch the SoundPlayer volume.
	 */
	public static class ActivityVolumeTracker implements ActivityLifecycleCallbacks {

		public int activityCount = 0;

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
			// Full volume is set only when a StudyActivity is the first activity started from a
			// count of zero. Starting it while another activity is still started leaves the volume
			// as it was.
			if (activityCount == 0 && activity instanceof StudyActivity) {
				// Set higher volume
				SoundPlayer.instance.setVolume(1f);
			}
			activityCount++;
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
			// The count is decremented before the check, so the check sees the count after this
			// stop. With one StudyActivity started, stopping it takes the count from 1 to 0 and
			// drops the volume to 0.05.
			activityCount--;
			if (activityCount == 0 && activity instanceof StudyActivity) {
				// Set lower volume
				SoundPlayer.instance.setVolume(0.05f);
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
