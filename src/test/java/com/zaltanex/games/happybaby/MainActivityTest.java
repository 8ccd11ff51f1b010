package com.zaltanex.games.happybaby;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zaltanex.games.happybaby.storage.ConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void knowTheMusic() {
		// Robolectric's MediaPlayer knows no media until told; here every source lasts a minute.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void startsOnGameScreen() {
		ConfigStore.init(RuntimeEnvironment.getApplication());
		ConfigStore.putInt("best", 7);
		ConfigStore.commit();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("7", text(activity, R.id.tv_best));
		assertEquals("0", text(activity, R.id.tv_score));
		assertEquals("500", text(activity, R.id.tv_pollution));
	}
}
