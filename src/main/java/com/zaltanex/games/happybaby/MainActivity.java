/*
 * Runs a tap game. Each touch below the top band moves the baby image beside the touch point,
 * raises the score, plays a sound and plants a growth effect that animates when the finger lifts.
 * The score and a per-second timer feed the formula in updatePollution, which sets a pollution
 * value and an overlay's alpha. onCreate binds views and loads state; onResume resets the round,
 * restarts the timer and rebuilds sound and music from saved settings; onStop tears those down.
 * The best score and the sound and music toggles persist through ConfigStore, and the settings
 * dialog's buttons route back into the same onClick.
 */
package com.zaltanex.games.happybaby;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zaltanex.games.happybaby.storage.ConfigStore;
import com.zaltanex.games.happybaby.effects.GrowthEffect;
import com.zaltanex.games.happybaby.effects.TouchPlacer;
import com.zaltanex.games.happybaby.dialogs.DensityUtil;
import com.zaltanex.games.happybaby.dialogs.SettingDialogs;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements OnClickListener {

	private ImageView babyView;
	private ViewGroup container;
	private TouchPlacer placer;
	private TextView bestText;
	private TextView scoreText;
	private TextView pollutionText;
	private TimerTask pollutionTask;
	private Timer pollutionTimer;
	private SoundPool soundPool;
	private MediaPlayer bgmPlayer;
	/**
	 * Sample ids returned by SoundPool.load; they belong to the pool that produced them, so
	 * initSounds reloads all three whenever it builds a new pool.
	 */
	private int treeSoundId;
	private int poSoundId1;
	private int poSoundId2;
	View settingButton;
	Dialog settingsDialog;
	boolean soundOn = true;
	boolean musicOn = true;
	private View bgView;
	/**
	 * Built on the first touch from the background drawable, scaled to bgView's laid-out size.
	 */
	private Bitmap bgBitmap;
	ViewGroup bannerContainer;

	/**
	 * Effect planted by the most recent ACTION_DOWN; the following ACTION_UP or ACTION_CANCEL
	 * starts its animation.
	 */
	private GrowthEffect lastGrowth;
	private int bestScore;
	private int score;
	private int pollution;
	/**
	 * Display width in pixels; touches left of its half show the left-facing baby.
	 */
	private int screenWidth;

	/**
	 * Seconds counted by the pollution timer since the last onResume; each second adds half a
	 * point of pollution through integer division.
	 */
	private int elapsedSeconds = 0;
	private AdView adView;
	private View pollutionView;
	


	/**
	 * Must run before initState, which writes the initial texts into these fields; the touch
	 * listener is attached here so it exists as soon as the layout does.
	 */
	private void initViews(){

		babyView = findViewById(R.id.iv_baby);
		bgView = findViewById(R.id.view_bg);
		container = findViewById(R.id.rl_container);
		bestText = findViewById(R.id.tv_best);
		scoreText = findViewById(R.id.tv_score);
		pollutionText = findViewById(R.id.tv_pollution);
		settingButton = findViewById(R.id.btn_setting);
		bannerContainer = findViewById(R.id.bannerContainer);
		adView = findViewById(R.id.adView);
		pollutionView = findViewById(R.id.view_pollution);
		initTouch();
		
	}

	/**
	 * ConfigStore.init has to come first because every ConfigStore read and write uses the
	 * preferences it opens.
	 */
	private void initState(){
		ConfigStore.init(this);
		placer = new TouchPlacer();
		bestScore = ConfigStore.getInt("best", 0);
		score = 0;
		// Same base value that updatePollution starts from, shown before the first tick.
		pollution = 500;
		bestText.setText(String.valueOf(bestScore));
		scoreText.setText(String.valueOf(score));
		pollutionText.setText(String.valueOf(pollution));
		ScoreCounter.getInstance().reset();
		settingButton.setOnClickListener(this);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Cancels any earlier task and timer before scheduling new ones, so repeated onResume calls
	 * never leave two timers each adding a second per tick.
	 */
	private void startPollutionTimer() {
		if(pollutionTask != null){
			pollutionTask.cancel();
		}
		if(pollutionTimer != null) {
			pollutionTimer.cancel();
		}
		pollutionTimer = new Timer();
		pollutionTask = new TimerTask() {
			
			@Override
			public void run() {
				
				// Timer runs its task on a background thread; posting to the UI thread keeps
				// elapsedSeconds and the views changed only from the main thread, the same thread
				// the touch listener runs on.
				MainActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						

						elapsedSeconds++;
						updatePollution();
						
					}


				});
			}
		};
		// First tick after one second, then one tick per second.
		pollutionTimer.schedule(pollutionTask, 1000, 1000);

	}
	
	/**
	 * Frees any existing pool first, then loads the three samples whose ids the touch handler
	 * plays.
	 */
	private void initSounds() {
		releaseSounds();
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		treeSoundId = soundPool.load(this, R.raw.tree, 1);
		poSoundId1 = soundPool.load(this, R.raw.po1, 1);
		poSoundId2 = soundPool.load(this, R.raw.po2, 1);
		// Fires for each sample that finishes loading and plays po2 each time, with left volume 0
		// and right volume 1.0, as every play call here uses.
		soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				soundPool.play(poSoundId2, 0, 1.0f, 1, 0, 1.0f);
			}
		});
	}
	
	private void initTouch() {
		bgView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The cast requires the background's current drawable to be a BitmapDrawable.
				if(bgBitmap == null){
					BitmapDrawable drawable = (BitmapDrawable) bgView.getBackground().getCurrent();
					bgBitmap = Bitmap.createScaledBitmap(drawable.getBitmap(), bgView.getWidth(), bgView.getHeight(), true);
				}
				int touchX = (int) event.getX();
				int touchY = (int) event.getY();
				// Touches that start in the top 132dp are ignored and not consumed.
				if(event.getAction() == MotionEvent.ACTION_DOWN && touchY <  DensityUtil.dpToPx(MainActivity.this, 132)){
					return false;
				}
				
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN: {
					// right becomes true when the touch is at or past the horizontal midpoint;
					// TouchPlacer uses it to pick which side of the touch the baby lands on.
					boolean right = false;
					if(touchX < (screenWidth / 2 )){
						babyView.setImageResource(R.drawable.baby_l);
					} else {
						babyView.setImageResource(R.drawable.baby_r);
						right = true;
					}
					placer.place(babyView,touchX,touchY, right);
					score++;
					// The 100 check comes first because every multiple of 100 is also a multiple
					// of 20: score 100 plays po2, 40 plays po1 and 37 plays the tree sound.
					if(score % 100 == 0 ){
						// soundPool stays null until sounds have been enabled once, so each play
						// is guarded.
						if(soundPool != null ){
							soundPool.play(poSoundId2, 0, 1.0f, 1, 0, 1.0f);
						}
					} else if(score % 20 == 0 ){
						if(soundPool != null ){
							soundPool.play(poSoundId1, 0, 1.0f, 1, 0, 1.0f);
						}
					} else {
						if(soundPool != null ){
							soundPool.play(treeSoundId, 0, 1.0f, 1, 0, 1.0f);
						}
					}
					ScoreCounter.getInstance().increment();
					// The >= test means a tie also rewrites the stored value; the commit writes it
					// right away.
					if(score >= bestScore){
						bestScore = score;
						ConfigStore.putInt("best", bestScore);
						ConfigStore.commit();
					}
					bestText.setText(String.valueOf(bestScore));
					scoreText.setText(String.valueOf(score));
					// Replaces lastGrowth on each tap, so only the newest effect is reachable from
					// here.
					lastGrowth = new GrowthEffect(container, touchX, touchY);
					lastGrowth.addViews();
					updatePollution();
					// Returning true consumes the down, so this listener also receives the
					// matching ACTION_UP or ACTION_CANCEL.
					return true;
				}
				
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					babyView.setImageResource(R.drawable.baby);
					// Starts the seed-to-tree sequence for the effect planted on the matching
					// down.
					lastGrowth.animate();
					break;
				}
				
				}
				return false;
			}
		});
	}

	private void updatePollution() {
		// Example: after 60 seconds and 10 taps, 500 + 30 - 40 = 490, giving alpha 245; 125 taps
		// with no time passed gives 0 and a fully clear overlay.
		pollution = 500 + elapsedSeconds / 2 - score * 4;
		// update bg alpha
		if(pollution < 0 ){
			pollution = 0;
		}
		// Halving maps 0 to 510 onto the 0 to 255 alpha range; higher values are clamped, e.g. 515
		// after 30 seconds with no taps gives 257, which is set as 255.
		int alpha = pollution / 2;
		if(alpha < 0){
			pollutionView.getBackground().setAlpha(0);
		} else if(alpha > 255){
			pollutionView.getBackground().setAlpha(255);
		} else {
			pollutionView.getBackground().setAlpha(alpha);
		}
		pollutionText.setText(String.valueOf(pollution));
	}
	
	/**
	 * Reads the icon from the current settingsDialog, so it works only after onClick has created
	 * that dialog.
	 */
	private void updateSoundIcon() {
		ImageView icon = settingsDialog.findViewById(R.id.icon_sounds);
		if (soundOn) {
			icon.setImageResource(R.drawable.sounds_on);
		} else {
			icon.setImageResource(R.drawable.sounds_off);
		}
	}

	private void updateMusicIcon() {
		ImageView icon = settingsDialog.findViewById(R.id.icon_music);
		if (musicOn) {
			icon.setImageResource(R.drawable.music_on);
		} else {
			icon.setImageResource(R.drawable.music_off);
		}
	}

	/**
	 * Tries the store app's URI first and falls back to the web store page; if neither resolves to
	 * an activity, nothing is opened.
	 */
	private void rateApp() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
		}
	}

	/**
	 * Nulling bgmPlayer after release makes later calls skip it and lets setMusicEnabled create a
	 * fresh player.
	 */
	public void stopBgm() {
		if (bgmPlayer != null) {
			bgmPlayer.stop();
			bgmPlayer.release();
			bgmPlayer = null;
		}
	}

	public void setSoundEnabled(boolean check) {
		if (check) {
			initSounds();
		} else {
			releaseSounds();
		}
	}

	public void releaseSounds() {
		if (soundPool != null) {
			soundPool.release();
		}
	}

	public void setMusicEnabled(boolean check) {
		if (check) {
			// Stops any existing player first, so turning music on twice never leaves two loops
			// playing.
			stopBgm();
			bgmPlayer = MediaPlayer.create(this, R.raw.bgm);
			bgmPlayer.setLooping(true);
			bgmPlayer.start();
		} else {
			stopBgm();
		}
	}

	/**
	 * btn_setting builds a new dialog each time and registers this activity on its buttons, so the
	 * other cases refer to the dialog it created.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_setting: {
				settingsDialog = SettingDialogs.createSettingDialog(this, true);
				settingsDialog.findViewById(R.id.btn_music).setOnClickListener(this);
				settingsDialog.findViewById(R.id.btn_sounds).setOnClickListener(this);
				settingsDialog.findViewById(R.id.btn_rate_us).setOnClickListener(this);
				settingsDialog.findViewById(R.id.btn_close).setOnClickListener(this);
				updateSoundIcon();
				updateMusicIcon();
				settingsDialog.show();
				break;
			}

			case R.id.btn_music: {
				musicOn = !musicOn;
				// The toggled value is saved before it is applied, so onResume restores it on the
				// next start.
				ConfigStore.putBoolean("MUSIC_ON", musicOn);
				ConfigStore.commit();
				updateMusicIcon();
				setMusicEnabled(musicOn);
				break;
			}

			case R.id.btn_sounds:
				soundOn = !soundOn;
				ConfigStore.putBoolean("SOUND_ON", soundOn);
				ConfigStore.commit();
				updateSoundIcon();
				setSoundEnabled(soundOn);
				break;

			case R.id.btn_rate_us:
				rateApp();
				settingsDialog.dismiss();
				break;

			case R.id.btn_close:
				settingsDialog.dismiss();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		initState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		
	}

	/**
	 * Each resume starts a fresh round: score and elapsed time reset while bestScore is kept, then
	 * sound and music are rebuilt from the saved toggles.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		score = 0;
		elapsedSeconds = 0;
		scoreText.setText(String.valueOf(score));
		updatePollution();
		startPollutionTimer();
		soundOn = ConfigStore.getBoolean("SOUND_ON", true);
		musicOn = ConfigStore.getBoolean("MUSIC_ON", true);
		setSoundEnabled(soundOn);
		setMusicEnabled(musicOn);
	}



	/**
	 * Stops the timer and frees audio; onResume recreates each of these, keeping the two methods
	 * paired.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		pollutionTimer.cancel();
		pollutionTask.cancel();
		releaseSounds();
		stopBgm();
	}

}
