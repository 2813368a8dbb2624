/*
 * Runs the pedometer's drawing loop and step counter on a separate thread. The activity pushes
 * sensor arrays in through setMeasurementValue. On each frame, mainProc picks the axis with the
 * largest gravity component, counts a step when linear acceleration on that axis falls by at least
 * 3.0 since the previous frame to a value at or below zero, and draws the count. Frames and sensor
 * updates share the SurfaceHolder as their lock. The count is loaded from preferences when run
 * starts and saved by exit and by a menu reset.
 */
package jp.eldeza.apli.pedometer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.webkit.WebView;

import java.util.Calendar;

public class MainThread extends Thread {

private SurfaceHolder holder;
private Activity context;
private int SCREEN_WIDTH = 0;
private int SCREEN_HEIGHT = 0;
/**
 * This field is volatile because setThreadLoop writes it from the UI thread while run reads it.
 */
private volatile boolean loopFlg = true;

//３軸加速度センサ
// 加速度センサの種類
private int sensorType;
// 測定値
private float[] aclValue;
private float[] grvValue;
/**
 * Holds the acceleration array seen at the end of the previous frame, and starts as the same zero
 * array as aclValue.
 */
private float[] aclValuebk;

// 永続化
private SharedPreferences preferences = null;
private SharedPreferences.Editor editor = null;

// その他
long count = 0;
private volatile boolean backgroundFlg = true;
boolean saveElectFlg = false;


// コンストラクタ
public MainThread(SurfaceHolder holder, Activity context, Handler handler) {

	this.holder = holder;
	this.context = context;

	Display disp = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	SCREEN_WIDTH = disp.getWidth();
	SCREEN_HEIGHT = disp.getHeight();

	// 三軸加速度センサ
	aclValue = new float[3];
	grvValue = new float[3];
	aclValuebk = aclValue;

	// 永続化
	preferences = context.getSharedPreferences("pedometer", Context.MODE_PRIVATE);
	editor = preferences.edit();
}


// スレッド呼び出し
@Override
public void run() {

	// 初期化
	init();

	Canvas canvas = null;
	while (loopFlg) {

		// backgroundFlg starts true, so nothing is drawn until onResume. The loop keeps running
		// while paused.
		if(backgroundFlg){
			// バックグランド中は描画しない
		}else{

			try {

				// lockCanvas can return null while the surface is not ready, and that frame is
				// then skipped with nothing posted.
				canvas = holder.lockCanvas();
				synchronized(holder){
					if (canvas != null) {
						//同期処理
						mainProc(canvas); //メインの処理
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
}


// スレッドループ
public void setThreadLoop(boolean flg){
	synchronized(holder){
		loopFlg = flg;
	}
}


// 初期処理
public void init(){
	count = preferences.getLong("count", 0);
}


// 終了処理
public void exit(){
	// commit writes synchronously, so the count is stored before stopThread goes on to end the
	// loop.
	editor.putLong("count", count);
	editor.commit();
}


// 画面タッチ
public boolean onTouchEvent(MotionEvent event) {
	try {
		event.getAction();

	} catch(Exception e) {
		e.printStackTrace();
	}
	return(true);
}


// メノー生成
public boolean onCreateOptionsMenu(Menu menu) {
	return(true);
}


// メニュー表示
public boolean onPrepareOptionsMenu(Menu menu) {

	// The menu is rebuilt every time it is shown, so the label of item 2 follows the current
	// power-saving state and items do not pile up.
	menu.clear();

	menu.add(Menu.NONE, 1, 0, "カウントリセット");

	if(saveElectFlg){
		menu.add(Menu.NONE, 2, 0, "節電モードOFF");
	}else{
		menu.add(Menu.NONE, 2, 0, "節電モードON");
	}

	menu.add(Menu.NONE, 3, 0, "プライバシーポリシー");
	menu.add(Menu.NONE, 4, 0, "SampleApps Home Page");

	return(true);
}


// メニュー選択
public boolean onOptionsItemSelected(MenuItem item) {
	switch(item.getItemId()) {
	case 1:
		count = 0;
		editor.putLong("count", 0);
		editor.commit();
	return(true);
	case 2: {
		if(saveElectFlg){
			WindowManager.LayoutParams layoutParams = context.getWindow().getAttributes();
			layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			context.getWindow().setAttributes(layoutParams);
			saveElectFlg = false;
		}else{
			WindowManager.LayoutParams layoutParams = context.getWindow().getAttributes();
			// Power saving dims this window to brightness 0.1, and turning it off hands brightness
			// back to the system setting.
			layoutParams.screenBrightness = 0.1f;
			context.getWindow().setAttributes(layoutParams);
			saveElectFlg = true;
		}
	}
	return(true);
	case 3: {
		// Items 3 and 4 replace the whole activity content with the web view layout, which takes
		// the surface view off the screen.
		context.setContentView(R.layout.main);
		WebView webView = context.findViewById(R.id.webview);
		webView.loadUrl("https://sampleapps.example/android_appli/ex/privacy_policy.html");
	}
	return(true);
	case 4:{
		context.setContentView(R.layout.main);
		WebView webView = context.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("https://sampleapps.example/home/");
	}
	return(true);
	}

	return(false);
}

// メイン処理
private void mainProc(Canvas canvas) throws Exception{


	// 画面クリア
	Paint paint_clear = new Paint();
	paint_clear.setColor(Color.BLACK);

	// ステータス
	Paint paint_title = new Paint();
	paint_title.setColor(Color.WHITE);
	paint_title.setTextSize(40);

	// 歩数
	Paint paint_count = new Paint();
	paint_count.setColor(Color.YELLOW);
	paint_count.setTextSize(80);

	// 四角を描画
	canvas.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, paint_clear);


	// 歩行回数カウント(重力が最も大きい軸の加速度の落ち込みを数える)
	if(Math.abs(grvValue[0])>=Math.abs(grvValue[1])){
		if(Math.abs(grvValue[0])>=Math.abs(grvValue[2])){
			// If no new acceleration array has arrived since the last frame, aclValuebk and
			// aclValue are the same array and the drop is 0, so a single reading is never counted
			// twice.
			if(aclValuebk[0]-aclValue[0]>=3.0 && aclValue[0]<=0.0){
				count++;
			}
		}else{
			if(aclValuebk[2]-aclValue[2]>=3.0 && aclValue[2]<=0.0){
				count++;
			}
		}
	}else{
		if(Math.abs(grvValue[1])>=Math.abs(grvValue[2])){
			if(aclValuebk[1]-aclValue[1]>=3.0 && aclValue[1]<=0.0){
				count++;
			}
		}else{
			if(aclValuebk[2]-aclValue[2]>=3.0 && aclValue[2]<=0.0){
				count++;
			}
		}
	}

	// The count wraps to 0 after six digits, so 999999 plus one step shows 0.
	if(count>999999)
		count = 0;

	canvas.drawText("《歩数》", (SCREEN_WIDTH/2-paint_title.getTextSize()*4/2), 150, paint_title);

	String count_info = count+"";
	// Width is estimated as 80 pixels per digit plus 10. For "123" that gives 250, which places
	// the text at SCREEN_WIDTH - 175 and SCREEN_HEIGHT/2 + 60.
	float nWidth = count_info.length()*paint_count.getTextSize()+10;
	canvas.drawText(count_info, SCREEN_WIDTH-(50+nWidth/2), (SCREEN_HEIGHT/2-(paint_count.getTextSize()/2))+100, paint_count);

	// 前回の加速度を保存
	aclValuebk = aclValue;
}


// フォアグランド設定(onresumeで実行)
public void enterForeground(){
	backgroundFlg = false;
}


// バックグランド設定(onpauseで実行)
public void enterBackground(){
	backgroundFlg = true;
}


// 三軸加速度センサ測定
public void setMeasurementValue(int type, float[] values, Calendar cal){

	// Taken under the frame's lock, so a reading is never made the baseline unchecked.
	synchronized(holder){
		this.sensorType = type;

		switch(sensorType){
		case Sensor.TYPE_GRAVITY:
			grvValue = values;
			break;
		case Sensor.TYPE_LINEAR_ACCELERATION:
			aclValue = values;
			break;
		}
	}
}

}
