/*
 * Runs a full-screen pedometer screen. It puts a MainView into a vertical layout, forwards every
 * gravity and linear-acceleration reading to it, and passes the options-menu callbacks on to it.
 * The lifecycle callbacks drive the view's drawing thread in a fixed order: onStart creates the
 * thread, onResume registers the sensors and turns drawing on, onPause unregisters them and turns
 * drawing off, and onStop saves the count and ends the thread. The screen is kept on only between
 * onResume and onPause.
 */
package jp.eldeza.apli.pedometer;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.List;

public class MainActivity extends Activity implements SensorEventListener {

	private MainView view = null;

	//３軸加速度センサ
	private SensorManager sensorManager = null;
	private Sensor accelerometerSensor = null;
	private Sensor gravitySensor = null;
	// 測定値
	float[] mValues = null;
	Window window = null;

	LinearLayout layout = null;

	// アクティビティ生成
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flags and the theme are set before setContentView, so the first layout
		// already uses them.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setTheme(android.R.style.Theme_Holo);

		// The view only stores the activity here, and its drawing thread does not exist until
		// onStart calls startThread.
		view = new MainView(this);

		// センサマネージャー
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);

		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		layout.addView(view);
		setContentView(layout);

	}

	@Override
	protected void onStart(){
		super.onStart();
		view.startThread();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume(){
		super.onResume();

		// 加速度(重力を除く)
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_LINEAR_ACCELERATION);
		// The first sensor of each type is taken, and both types are looked up again on every
		// resume.
		if(!sensors.isEmpty()){
			accelerometerSensor = sensors.get(0);
		}
		// 重力センサ
		List<Sensor> sensors2 = sensorManager.getSensorList(Sensor.TYPE_GRAVITY);
		if(!sensors2.isEmpty()){
			gravitySensor = sensors2.get(0);
		}

		// リスナーの登録
		sensorManager.registerListener(this
				, accelerometerSensor 	//取得するセンサー
				, SensorManager.SENSOR_DELAY_NORMAL);	//センサーのデータ取得間隔、デフォルトの取得間隔を使う
		sensorManager.registerListener(this
				, gravitySensor 	//取得するセンサー
				, SensorManager.SENSOR_DELAY_NORMAL);	//センサーのデータ取得間隔、デフォルトの取得間隔を使う

		// Drawing is turned on only after both listeners are registered.
		view.enterForeground();

		// 画面常時表示ON
		window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause(){
		super.onPause();

		// リスナーの登録解除
		sensorManager.unregisterListener(this);

		view.enterBackground();

		// 画面常時表示OFF
		window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStop(){
		super.onStop();
		view.stopThread();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	// メノー生成
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return(view.onCreateOptionsMenu(menu));
	}

	// メニュー表示
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return(view.onPrepareOptionsMenu(menu));
	}

	// メニュー選択
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return(view.onOptionsItemSelected(item));
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// センサの値の変更
		mValues = event.values.clone();

		if(mValues!=null){

			view.setMeasurementValue(event.sensor.getType(), mValues, Calendar.getInstance());

	    }
	}

	 @Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// なにもしない
	}
}
