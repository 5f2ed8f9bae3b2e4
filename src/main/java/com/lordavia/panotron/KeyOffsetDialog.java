/*
 * Shows a dialog with a seek bar for choosing a key count between minKey and maxKey, and keeps the
 * choice as an offset from minKey in the "date" preferences under "key". The constructor builds
 * the views at once: it reads the saved offset (default 5) to set the bar and the label. While the
 * bar is dragged, the anchor view stays pressed and the label shows progress plus minKey. On
 * release, the listener gets the raw offset, not the key count, and that offset is saved.
 */
package com.lordavia.panotron;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.classicpiano.cn.R;

public class KeyOffsetDialog extends Dialog {

	
	private TextView startValueText;
	private TextView endValueText;
	private TextView keyLabel;
	private SeekBar seekBar=null;
	private Context context;
	/**
	 * The seek bar's progress is an offset from minKey, which the labels add back.
	 */
	private int minKey=7;//最小值
	/**
	 * With minKey 7 and maxKey 52 the bar's max is 45, so progress 0 to 45 shows as 7 to 52.
	 */
	private int maxKey=52;//最大值
	private  View  anchorView;
	OnProgressListener listener;
	public KeyOffsetDialog(Context context,int themeResid, OnProgressListener listener,View anchorView) {
		super(context,themeResid);
		this.context=context;
		this.anchorView=anchorView;//拖动时保持按下状态的view
		this.listener=listener;
		setupViews();
	}

	public KeyOffsetDialog(Context context, OnProgressListener listener,View anchorView) {
		this(context, R.style.default_dialog, listener,anchorView);
	}
	

	private void setupViews(){
		this.setCanceledOnTouchOutside(true);
		this.setContentView(R.layout.dialog_set_volume_layout);
		seekBar=findViewById(R.id.seekbar);
		startValueText=findViewById(R.id.start_value);
		endValueText=findViewById(R.id.end_value);
		keyLabel=findViewById(R.id.textLayout);
		startValueText.setText(String.valueOf(minKey));
		endValueText.setText(String.valueOf(maxKey));
		
		//读取上次设置值，默认偏移为5
		SharedPreferences prefs = context.getSharedPreferences("date",Context.MODE_PRIVATE);
		
		int key=prefs.getInt("key",5);
		// With no saved value, the offset 5 shows as 12.
		String text=context.getString(R.string.set_keys)+":"+(key+minKey);
		keyLabel.setText(text);
		
		seekBar.setMax(maxKey - minKey);
		seekBar.setProgress(key);//设置进度
		
		//监听进度变化
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				String text=context.getString(R.string.set_keys)+":"+(progress+minKey);
				keyLabel.setText(text);

			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// anchorView must not be null, because it is pressed at drag start and released at
				// drag stop.
				anchorView.setPressed(true);

			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				anchorView.setPressed(false);

				SharedPreferences.Editor editor = context.getSharedPreferences("date", Context.MODE_PRIVATE).edit();
				// Saving and notifying both sit under the listener check, so with a null listener
				// the new offset is not stored.
				if(listener!=null){
					listener.onProgress(seekBar.getProgress());
					editor.putInt("key",seekBar.getProgress());
					editor.commit();
				}
	
			}
		});
	}
	
	public interface OnProgressListener {
		void onProgress(int keys);
	}
}
