/*
 * Places the pedometer's drawing thread behind a SurfaceView. It hands the view's SurfaceHolder to
 * a MainThread and forwards touch, menu, sensor and foreground or background calls to it. Every
 * forwarding method needs startThread to have run first, because thread is null until then.
 */
package jp.eldeza.apli.pedometer;

import android.app.Activity;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Calendar;

public class MainView extends SurfaceView implements SurfaceHolder.Callback {
	private Activity context;
	private SurfaceHolder holder;
	private MainThread thread;


	// コンストラクタ
	public MainView(Activity context) {
		super(context);

		this.context = context;
		holder = getHolder();
		holder.addCallback(this);
	}


	// surfaceビュー生成
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}


	// surfaceビュー変更
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}


	// surfaceビュー破壊
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}


	// タッチ
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return(thread.onTouchEvent(event));
	}


	// フォーカス
	@Override
	public void onWindowFocusChanged(boolean flag) {
	}


	// メノー生成
	public boolean onCreateOptionsMenu(Menu menu) {
		return(thread.onCreateOptionsMenu(menu));
	}


	// メニュー表示
	public boolean onPrepareOptionsMenu(Menu menu) {
		return(thread.onPrepareOptionsMenu(menu));
	}


	// メニュー選択
	public boolean onOptionsItemSelected(MenuItem item) {
		return(thread.onOptionsItemSelected(item));
	}


	// センサー
	public void setMeasurementValue(int type, float[] values, Calendar cal){
		thread.setMeasurementValue(type, values, cal);
	}


	// スレッド生成
	public void startThread() {
		// A new thread is made only when none exists or the last one has finished, since a
		// finished Thread cannot be started again. After a stop and a restart, the new thread
		// reloads the saved count.
		if(thread == null || thread.getState() == Thread.State.TERMINATED){
			thread = new MainThread(holder, context, new Handler());
			thread.start();
		}
	}


	// スレッド停止
	public void stopThread() {
		try {
			// The count is saved first, then the loop flag is cleared, and join waits for run to
			// return.
			thread.exit();
			thread.setThreadLoop(false);
			thread.join();
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
	}


	// バックグランド
	public void enterBackground(){
		thread.enterBackground();
	}


	// フォアグランド
	public void enterForeground(){
		thread.enterForeground();
	}

}
