/*
 * Shows a grid of pictures read from the class path, starting with the first 18 of 53 names and
 * growing as the user pulls the refresh view. Tapping a cell swaps in that position's alternate
 * picture, plays that position's sound and pulses the cell. The three name arrays are parallel, so
 * list position i matches entry i in each. Two intro clips play one after the other and a
 * background track loops, and onDestroy stops and releases every player that was created. An ad
 * view is added only when a network is detected.
 */
package com.belmenex.study.botany;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.belmenex.study.botany.extra.NetworkDetector;
import com.belmenex.study.botany.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ClickLearn extends Activity implements PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Equals the length of each of the three name arrays and is the end bound of the last batch
	 * added by pulls.
	 */
	private static int GRID_NUM = 53;
	
	//主页grid图片
	private static String[] GRID_IMG_NAME = {
		"c1.jpg",
		"c2.jpg",
		"c3.jpg",
		"c4.jpg",
		"c5.jpg",
		"c6.jpg",
		"c7.jpg",
		"c8.jpg",
		"c9.jpg",
		"c10.jpg",
		"c11.jpg",
		"c12.jpg",
		"c13.jpg",
		"c14.jpg",
		"c15.jpg",
		"c16.jpg",
		"c17.jpg",
		"c18.jpg",
		"c19.jpg",
		"c20.jpg",
		"c21.jpg",
		"c22.jpg",
		"c23.jpg",
		"c24.jpg",
		"c25.jpg",
		"c26.jpg",
		"c27.jpg",
		"c28.jpg",
		"c29.jpg",
		"c30.jpg",
		"c31.jpg",
		"c32.jpg",
		"c33.jpg",
		"c34.jpg",
		"c35.jpg",
		"c36.jpg",
		"c37.jpg",	
		"c38.jpg",
		"c39.jpg",
		"c40.jpg",
		"c41.jpg",
		"c42.jpg",
		"c43.jpg",
		"c44.jpg",
		"c45.jpg",
		"c46.jpg",
		"c47.jpg",
		"c48.jpg",
		"c49.jpg",
		"c50.jpg",
		"c51.jpg",
		"c52.jpg",
		"c53.jpg"
		};
	
	//click后图片
	private static String[] GRID_IMG_NAME_2 = {
		"b1.jpg",
		"b2.jpg",
		"b3.jpg",
		"b4.jpg",
		"b5.jpg",
		"b6.jpg",
		"b7.jpg",
		"b8.jpg",
		"b9.jpg",
		"b10.jpg",
		"b11.jpg",
		"b12.jpg",
		"b13.jpg",
		"b14.jpg",
		"b15.jpg",
		"b16.jpg",
		"b17.jpg",
		"b18.jpg",
		"b19.jpg",
		"b20.jpg",
		"b21.jpg",
		"b22.jpg",
		"b23.jpg",
		"b24.jpg",
		"b25.jpg",
		"b26.jpg",
		"b27.jpg",
		"b28.jpg",
		"b29.jpg",
		"b30.jpg",
		"b31.jpg",
		"b32.jpg",
		"b33.jpg",
		"b34.jpg",
		"b35.jpg",
		"b36.jpg",
		"b37.jpg",	
		"b38.jpg",
		"b39.jpg",
		"b40.jpg",
		"b41.jpg",
		"b42.jpg",
		"b43.jpg",
		"b44.jpg",
		"b45.jpg",
		"b46.jpg",
		"b47.jpg",
		"b48.jpg",
		"b49.jpg",
		"b50.jpg",
		"b51.jpg",
		"b52.jpg",
		"b53.jpg"
		};
	
	///声音
	private static String[] GRID_SOUND_NAME = {
		"a1.mp3",
		"a2.mp3",
		"a3.mp3",
		"a4.mp3",
		"a5.mp3",
		"a6.mp3",
		"a7.mp3",
		"a8.mp3",
		"a9.mp3",
		"a10.mp3",
		"a11.mp3",
		"a12.mp3",
		"a13.mp3",
		"a14.mp3",
		"a15.mp3",
		"a16.mp3",
		"a17.mp3",
		"a18.mp3",
		"a19.mp3",
		"a20.mp3",
		"a21.mp3",
		"a22.mp3",
		"a23.mp3",
		"a24.mp3",
		"a25.mp3",
		"a26.mp3",
		"a27.mp3",
		"a28.mp3",
		"a29.mp3",
		"a30.mp3",
		"a31.mp3",
		"a32.mp3",
		"a33.mp3",
		"a34.mp3",
		"a35.mp3",
		"a36.mp3",
		"a37.mp3",
		"a38.mp3",
		"a39.mp3",
		"a40.mp3",
		"a41.mp3",
		"a42.mp3",
		"a43.mp3",
		"a44.mp3",
		"a45.mp3",
		"a46.mp3",
		"a47.mp3",
		"a48.mp3",
		"a49.mp3",
		"a50.mp3",
		"a51.mp3",
		"a52.mp3",
		"a53.mp3"
		};
	
	

	/**
	 * Names of the pictures currently in the grid, in GRID_IMG_NAME order, so a grid position is
	 * also an index into GRID_IMG_NAME_2 and GRID_SOUND_NAME. It only ever grows.
	 */
	private List<String> listDrawable = new ArrayList<String>();
	private LayoutInflater inflater;
	
	PullToRefreshView mPullToRefreshView;
	GridView mGridView;
	MediaPlayer mediaPlayer ;
	MediaPlayer mediaPlayer1;
	MediaPlayer mediaPlayer2;
	private MyAdapter adapter;
	private ImageButton	Img_Refresh;
	private Animation scale_Animaition = null;	
	/**
	 * Shared by the header and footer listeners, so either pull direction moves to the next batch
	 * in the same sequence.
	 */
	private int pull_num = 0;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study);
		
		// The ad container is built only when NetworkDetector.detect(this) returns true; otherwise
		// the layout keeps just the grid.
		if (NetworkDetector.detect(this)) {
			//ad begin
			LinearLayout main_layout = (LinearLayout)findViewById(R.id.lay_main1);
			RelativeLayout rlMain = new RelativeLayout(this);
			
			AdView adView = new AdView(this);
			adView.setListener(new AdViewListener() {

				@Override
				public void onVideoStart() {

				}

				@Override
				public void onVideoFinish() {

				}

				@Override
				public void onVideoError() {

				}

				@Override
				public void onVideoClickReplay() {

				}

				@Override
				public void onVideoClickClose() {

				}

				@Override
				public void onVideoClickAd() {

				}

				@Override
				public void onAdSwitch() {

				}

				@Override
				public void onAdShow(JSONObject adInfo) {

				}

				@Override
				public void onAdReady(AdView readyView) {

				}

				@Override
				public void onAdFailed(String reason) {

				}

				@Override
				public void onAdClick(JSONObject adInfo) {

				}
			});
			// The ad sits in its own full-width, wrap-height RelativeLayout, which is appended to
			// lay_main1 after the views already in that layout.
			rlMain.addView(adView);
			RelativeLayout.LayoutParams rlps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
			rlMain.setLayoutParams(rlps); 
			main_layout.addView(rlMain);
			} 
		//ad end
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Initial page: indices 0 to 17, that is 18 of the 53 pictures.
		for (int i = 0; i < 18; i++) {
			listDrawable.add(GRID_IMG_NAME[i]);
		}
		//启动读取声音资源
		mediaPlayer1 = new MediaPlayer();
		// This player is reused for every tap, so each tap resets it instead of creating a new
		// one.
		mediaPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);

		mGridView = (GridView) findViewById(R.id.gridview);

		
		adapter = new MyAdapter();
		mGridView.setAdapter(adapter);		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		mGridView.setOnItemClickListener(new GridView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView img_grid;
				Bitmap bm;				
				// The picture is swapped only on this cell's view and not in listDrawable, so any
				// later getView call, such as the refresh button's notifyDataSetChanged, redraws
				// the original picture.
				img_grid = (ImageView) view.findViewById(R.id.ivAppIcon);

				BitmapFactory.Options options=new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inPurgeable = true;
                options.inInputShareable = true;  				
				options.inSampleSize = 1;
				bm = null;
				// Decodes the alternate picture for this position, then keeps a mutable ARGB_8888
				// copy and recycles the decoded original. If the stream throws IOException, bm
				// stays null and the cell's image is cleared.
				try (InputStream is = ClickLearn.this.getClass().getClassLoader().getResourceAsStream("com/belmenex/study/botany/date/"+GRID_IMG_NAME_2[position])) {
					Bitmap decoded = BitmapFactory.decodeStream(is, null, options);
					bm = decoded.copy(Bitmap.Config.ARGB_8888,true);
					decoded.recycle();
				} catch (IOException e) {
					e.printStackTrace();
				}
				img_grid.setImageBitmap(bm);	
				
				try {
					// Sounds come from the assets "date/" folder, while pictures are read through
					// the class loader from "com/belmenex/study/botany/date/".
					AssetFileDescriptor fileDescriptor =getAssets().openFd("date/"+GRID_SOUND_NAME[position]);
					
					// reset returns the player to the idle state, since it may still be playing or
					// finished from an earlier tap, and setDataSource would throw
					// IllegalStateException in those states.
					mediaPlayer1.reset();
					mediaPlayer1.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),
													       fileDescriptor.getLength());
					// The descriptor can be closed here because the player already holds its own
					// reference to the data source.
					fileDescriptor.close();
					// prepare is synchronous, so start can follow immediately. A failure in any
					// step is printed and the tap keeps only its picture swap and animation.
					mediaPlayer1.prepare();
					mediaPlayer1.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Grows the cell from 1x to 1.3x around its centre over 600 ms. Without fillAfter
				// it snaps back to normal size when the animation ends.
				view.startAnimation(scale_Animaition);
		        
			}
			
		});
		// MediaPlayer.create returns an already prepared player, so start can be called straight
		// away.
		mediaPlayer = MediaPlayer.create(this, R.raw.studycard1);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){   		        	  
			public void onCompletion(MediaPlayer mp) {
				// mediaPlayer2 stays null until the first clip completes, which is why onDestroy
				// checks it for null.
				mediaPlayer2 = MediaPlayer.create(ClickLearn.this, R.raw.studycard2);
				mediaPlayer2.start();
						        					  		  
      	  }
        });
		scale_Animaition = new ScaleAnimation(1, 1.3f, 1, 1.3f,
				 Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale_Animaition.setDuration(600);		
        Img_Refresh = (ImageButton) findViewById(R.id.refresh);
        Img_Refresh.setOnClickListener(new ImageButton.OnClickListener(){

			@Override
			public void onClick(View v) {
			      // Pulses the button with the same shared scale animation used by grid cells.
			      Img_Refresh.startAnimation(scale_Animaition);
			      																	
				  // Rebuilds every visible cell from listDrawable, undoing any pictures swapped by
				  // taps.
				  adapter.notifyDataSetChanged();
			}
        	
        });
			mediaPlayer_bg = new MediaPlayer();
			mediaPlayer_bg.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer_bg.reset(); //reset	
			mediaPlayer_bg.release();
			//播放背景音乐
			mediaPlayer_bg = MediaPlayer.create(this, R.raw.bg_media);
			mediaPlayer_bg.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer_bg.start();
	        mediaPlayer_bg.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
	        	  
				public void onCompletion(MediaPlayer mp) {
					// Restarting on completion makes the background track loop for as long as the
					// player exists.
					mp.start();
			  		  
	      	  }
	        });   		
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Delays the batch by 1000 ms. postDelayed runs the Runnable on the UI thread, so changing
		// listDrawable and notifying the adapter happen on the thread that draws the grid.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				pull_num	++;
				// Batches: 1 adds 18 to 26, 2 adds 27 to 35, 3 adds 36 to 44 (9 each), and 4 adds
				// 45 to 52 (8), giving 18+9+9+9+8 = 53. From the fifth pull on, no case matches,
				// but the grid is still notified and the refresh still completes.
				switch(pull_num) {
				case 1:
					for (int i = 18; i < 27; i++) { //load more
						listDrawable.add(GRID_IMG_NAME[i]);
					}
					break;
				case 2:
					for (int i = 27; i < 36; i++) { //load more
						listDrawable.add(GRID_IMG_NAME[i]);
					}			
					break;
				case 3:
					for (int i = 36; i < 45; i++) { //load more
						listDrawable.add(GRID_IMG_NAME[i]);
					}			
					break;
				case 4:
					for (int i = 45; i < GRID_NUM; i++) { //load more
						listDrawable.add(GRID_IMG_NAME[i]);
					}			
					break;
				}
			  adapter.notifyDataSetChanged();
			  // Ends the footer's refreshing state; it runs even when no batch was added.
			  mPullToRefreshView.onFooterRefreshComplete();
			}

		}, 1000);
	}

	// 背景图爆炸效果
	public void animationToSmall(final ImageView iv) {
		// AnimationSet(false) keeps each child's own interpolator, so the fade slows down while
		// the spin speeds up.
		AnimationSet animationSet = new AnimationSet(false);// 动画集合
		// 进行透明度动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setInterpolator(new DecelerateInterpolator());
		// 进行中心旋转两圈效果
		RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 720.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new AccelerateInterpolator());
		
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(rotateAnimation);
		animationSet.setDuration(3000);
		animationSet.setStartOffset(1);
		iv.startAnimation(animationSet);// 开启动画	
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				pull_num	++;
				// Same batch sequence as onFooterRefresh, sharing pull_num, so header and footer
				// pulls together add at most the four batches.
				switch(pull_num) {
				case 1:
					for (int i = 18; i < 27; i++) { //load more
						listDrawable.add(GRID_IMG_NAME[i]);
					}
					break;
				case 2:
					for (int i = 27; i < 36; i++) { //load more
						listDrawable.add(GRID_IMG_NAME[i]);
					}			
					break;
				case 3:
					for (int i = 36; i < 45; i++) { //load more
						listDrawable.add(GRID_IMG_NAME[i]);
					}			
					break;
				case 4:
					for (int i = 45; i < GRID_NUM; i++) { //load more
						listDrawable.add(GRID_IMG_NAME[i]);
					}			
					break;
				}
				adapter.notifyDataSetChanged();
				// Ends the header's refreshing state, not the footer's.
				mPullToRefreshView.onHeaderRefreshComplete();
			}

		}, 1000);
	}
	
	@Override    
	protected void onPause() {     
		super.onPause();     
		// Paired with onResume so the analytics agent can track the time this screen is in the
		// foreground.
		MobclickAgent.onPause(this);   
	}    

	@Override   
	protected void onResume() {       
		super.onResume();
		MobclickAgent.onResume(this);       
	}
	
	@Override
	protected void onDestroy() {
	   
		// Each player is checked for null because mediaPlayer2 exists only after the first intro
		// clip has finished.
		super.onDestroy();
		if (mediaPlayer != null){		   
			   mediaPlayer.stop(); // 停止播放
			   mediaPlayer.release(); // 释放已分配的资源
		}
		if (mediaPlayer1 != null){
			 mediaPlayer1.stop(); // 停止播放	
			 mediaPlayer1.release(); // 释放已分配的资源
		}
		if (mediaPlayer2 != null){
			 mediaPlayer2.stop(); // 停止播放
			 mediaPlayer2.release(); // 释放已分配的资源
		}
		if (mediaPlayer_bg != null){
			 mediaPlayer_bg.stop(); // 停止播放	
			 mediaPlayer_bg.release(); // 释放已分配的资源
		}
		 
	} 

	/**
	 * Serves listDrawable to the grid. Each item is a picture name, and its id is simply its
	 * position.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listDrawable.size();
		}

		@Override
		public Object getItem(int position) {
			return listDrawable.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img_grid;
			Bitmap bm;
			// A new cell is inflated on every call and convertView is not reused, so each call
			// decodes its picture again.
			convertView = inflater.inflate(R.layout.app_item, null);
			img_grid = (ImageView) convertView.findViewById(R.id.ivAppIcon);

			
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inPurgeable = true;
			options.inInputShareable = true;  				
			options.inSampleSize = 1;
			
			bm = null;
			// Loads the picture named at this position from the same class-path folder used for
			// tapped pictures. It keeps a mutable copy, recycles the decoded bitmap, and leaves
			// the cell empty on IOException.
			try (InputStream is = ClickLearn.this.getClass().getClassLoader().getResourceAsStream("com/belmenex/study/botany/date/"+listDrawable.get(position))) {
				Bitmap decoded = BitmapFactory.decodeStream(is, null, options);
				bm = decoded.copy(Bitmap.Config.ARGB_8888,true);
				decoded.recycle();
			} catch (IOException e) {
				e.printStackTrace();
			}
			img_grid.setImageBitmap(bm);				

			return convertView;
		}

	}
	/**
	 * Background-loop player. It is null until onCreate assigns it, and onDestroy releases it.
	 */
	MediaPlayer mediaPlayer_bg = null;		
	int[] RandomInt = new int[26];

}
