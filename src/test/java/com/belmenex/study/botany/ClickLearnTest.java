/*
 * Drives the app's launcher activity under Robolectric and checks what a user sees and hears: the
 * first page of pictures, a banner that depends on the network, taps, pulls that load more pages,
 * the refresh button, analytics page tracking, player release and one animation. setUp gives every
 * shadow clip a length of one second and gives asset file descriptors a name that can be compared.
 * launch builds the activity and keeps its controller for lifecycle steps. drag and idle feed
 * touch events and advance the main looper's clock so that delayed work runs. The tests reach the
 * grid, the pull view and the players through the activity's fields.
 */
package com.belmenex.study.botany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.belmenex.study.botany.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ClickLearnTest {
	private ActivityController<? extends Activity> controller;

	@Before
	public void setUp() {
		// As the host, say how long every clip plays, and name asset sounds by their place in the APK.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		// Asset sounds can then be compared by their start offset, which the tap test builds in
		// the same way.
		DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
	}

	/** Starts the manifest's launcher activity, as the host does. */
	private ClickLearn launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class named in the manifest's launcher intent is loaded by reflection, and setup
		// takes it through create, start, resume and visible, so the grid's children exist.
		controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		return (ClickLearn) controller.get();
	}

	private static boolean shows(View cell, String picture) {
		Bitmap shown = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.ivAppIcon)).getDrawable()).getBitmap();
		Bitmap expected = BitmapFactory.decodeStream(ClickLearnTest.class.getClassLoader()
				.getResourceAsStream("com/belmenex/study/botany/date/" + picture));
		// Two sample pixels serve as the comparison, so both bitmaps must be at least 49 pixels on
		// each side or getPixel throws.
		return shown.getPixel(48, 48) == expected.getPixel(48, 48) && shown.getPixel(10, 10) == expected.getPixel(10, 10);
	}

	private static void drag(View view, float fromY, float toY) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int step = 1; step <= 10; step++) {
			// These are ten even moves: from 20 to 200 they land at 38, 56 and so on up to 200, so
			// an early move crosses the touch slop and the later ones drag the bar.
			float y = fromY + (toY - fromY) * step / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	private static void idle(int millis) {
		// This runs the main-looper tasks that fall due within the given time, which is how the
		// delayed sounds and page loads are reached.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	@Test
	public void startShowsFirstPageAndPlaysIntroAndMusic() throws Exception {
		ClickLearn activity = launch();
		assertTrue(activity.findViewById(R.id.refresh).isShown());
		GridView grid = activity.mGridView;
		assertEquals(18, grid.getCount());
		for (int i = 0; i < 18; i++) {
			assertTrue("c" + (i + 1), shows(grid.getAdapter().getView(i, null, grid), "c" + (i + 1) + ".jpg"));
		}
		assertEquals(R.raw.studycard1, shadowOf(activity.mediaPlayer).getSourceResId());
		assertTrue(shadowOf(activity.mediaPlayer).isReallyPlaying());
		assertEquals(R.raw.bg_media, shadowOf(activity.mediaPlayer_bg).getSourceResId());

		idle(1500);
		assertEquals(R.raw.studycard2, shadowOf(activity.mediaPlayer2).getSourceResId());
		assertTrue(shadowOf(activity.mediaPlayer2).isReallyPlaying());
		idle(1000);
		assertTrue(shadowOf(activity.mediaPlayer_bg).isReallyPlaying());
	}

	@Test
	public void adBannerIsAddedFullWidthWithNetwork() throws Exception {
		LinearLayout main = launch().findViewById(R.id.lay_main1);
		// The banner is expected as the last child of lay_main1.
		RelativeLayout banner = (RelativeLayout) main.getChildAt(main.getChildCount() - 1);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		assertTrue(banner.isShown());
		assertEquals(main.getWidth(), banner.getWidth());
	}

	@Test
	public void offlineStartAddsNoBanner() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the launch is expected to skip the banner and leave the pull
		// view as the last child.
		shadowOf(manager).setActiveNetworkInfo(null);
		LinearLayout main = launch().findViewById(R.id.lay_main1);
		assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof PullToRefreshView);
	}

	@Test
	public void tapShowsAfterPicturePlaysItsSoundAndScales() throws Exception {
		ClickLearn activity = launch();
		GridView grid = activity.mGridView;
		View cell = grid.getChildAt(4);
		// Position and id 4 are the fifth cell, whose c5 picture should change to b5.
		grid.performItemClick(cell, 4, 4);
		assertTrue(shows(cell, "b5.jpg"));
		long offset = activity.getAssets().openFd("date/a5.mp3").getStartOffset();
		assertEquals(DataSource.toDataSource("offset " + offset), shadowOf(activity.mediaPlayer1).getDataSource());
		assertTrue(shadowOf(activity.mediaPlayer1).isReallyPlaying());
		assertTrue(cell.getAnimation() instanceof ScaleAnimation);
		assertEquals(600, cell.getAnimation().getDuration());
	}

	@Test
	public void pullDownAtTopLoadsNextPageAfterOneSecondUntilAllAreShown() throws Exception {
		ClickLearn activity = launch();
		PullToRefreshView pull = activity.mPullToRefreshView;
		// A 180 px drag from near the top pulls the header. The next 9 cells must arrive between
		// 0.9 and 1.1 seconds later.
		drag(pull, 20, 200);
		assertTrue(pull.getScrollY() < 0);
		idle(900);
		assertEquals(18, activity.mGridView.getCount());
		idle(200);
		assertEquals(27, activity.mGridView.getCount());
		assertEquals(0, pull.getScrollY());
		// Each further pull adds 9 cells up to 45. The next pull adds 8, reaching 53, and one more
		// pull adds none.
		for (int count : new int[] {36, 45, 53, 53}) {
			// This returns the grid to its top and lets a layout pass run, so isGridAtTop holds
			// before the next drag.
			activity.mGridView.setSelection(0);
			idle(0);
			drag(pull, 20, 200);
			idle(1000);
			assertEquals(count, activity.mGridView.getCount());
		}
	}

	@Test
	public void pullUpAtBottomLoadsNextPage() throws Exception {
		ClickLearn activity = launch();
		GridView grid = activity.mGridView;
		// Selecting the last of the 18 cells brings it into view, so isGridAtBottom can hold.
		grid.setSelection(17);
		idle(0);
		drag(activity.mPullToRefreshView, 200, 20);
		assertTrue(activity.mPullToRefreshView.getScrollY() > 0);
		idle(1000);
		assertEquals(27, grid.getCount());
		assertEquals(0, activity.mPullToRefreshView.getScrollY());
	}

	@Test
	public void shortDragOrDragAwayFromEdgeLoadsNothing() throws Exception {
		ClickLearn activity = launch();
		// A 30 px drag stays short of the bar, so the view is expected back at scroll 0.
		drag(activity.mPullToRefreshView, 20, 50);
		assertEquals(0, activity.mPullToRefreshView.getScrollY());
		// An upward drag from the top and, after the selection below, a downward drag from the
		// bottom are both expected to start no pull.
		drag(activity.mPullToRefreshView, 200, 20);
		activity.mGridView.setSelection(17);
		idle(0);
		drag(activity.mPullToRefreshView, 20, 200);
		idle(1000);
		assertEquals(18, activity.mGridView.getCount());
	}

	@Test
	public void refreshShowsFirstPicturesAgain() throws Exception {
		ClickLearn activity = launch();
		GridView grid = activity.mGridView;
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		activity.findViewById(R.id.refresh).performClick();
		assertTrue(activity.findViewById(R.id.refresh).getAnimation() instanceof ScaleAnimation);
		// This lets posted work run before the fifth cell is checked for c5 again.
		idle(0);
		assertTrue(shows(grid.getChildAt(4), "c5.jpg"));
	}

	/** The Umeng SDK's (6.1.4) page tracker: the names of the activities resumed and not yet paused. */
	private static Map<?, ?> umengPages() throws Exception {
		Object agent = MobclickAgent.getAgent();
		// getDeclaredField sees only fields declared on that exact class, and setAccessible lets
		// them be read whatever their access.
		Field tracker = agent.getClass().getDeclaredField("d");
		tracker.setAccessible(true);
		Field pages = tracker.getType().getDeclaredField("a");
		pages.setAccessible(true);
		return (Map<?, ?>) pages.get(tracker.get(agent));
	}

	@Test
	public void lifecycleIsReportedToUmengAndLeavingReleasesEveryPlayer() throws Exception {
		ClickLearn activity = launch();
		controller.pause();
		assertFalse(umengPages().containsKey(ClickLearn.class.getName()));
		controller.resume();
		assertTrue(umengPages().containsKey(ClickLearn.class.getName()));
		controller.pause().stop().destroy();
		// END is the state of a shadow player after release, so each of these three players must
		// be released by the time destroy returns.
		assertEquals(State.END, shadowOf(activity.mediaPlayer).getState());
		assertEquals(State.END, shadowOf(activity.mediaPlayer1).getState());
		assertEquals(State.END, shadowOf(activity.mediaPlayer_bg).getState());
	}

	@Test
	public void animationToSmallFadesWhileTurningTwiceAboutItsCentreOverThreeSeconds() throws Exception {
		ClickLearn activity = launch();
		ImageView image = new ImageView(activity);
		activity.animationToSmall(image);
		Animation set = image.getAnimation();
		set.initialize(100, 100, 100, 100);
		Transformation t = new Transformation();
		// The first call sets the start time to 0, so 1501 and 3001 are measured from it.
		set.getTransformation(0, t);
		set.getTransformation(1501, t);
		// Halfway the accelerating turn stands at a quarter of 720 degrees: upside down.
		float[] corner = {0, 0};
		// A half turn about the centre (50, 50) of the 100 px view moves the corner (0, 0) to
		// (100, 100).
		t.getMatrix().mapPoints(corner);
		assertEquals(100, corner[0], 0.5f);
		assertEquals(100, corner[1], 0.5f);
		assertEquals(0.25f, t.getAlpha(), 0.01f);
		set.getTransformation(3001, t);
		assertEquals(0f, t.getAlpha(), 0.01f);
	}
}
