/*
 * Shows the score board layout as a screen whose header back button closes it; subclasses call
 * this onCreate first to get that layout and button wiring before adding their own views.
 */
package net.zentara.ScoreBoard;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import net.zentara.hanoipuzzle.R;

public class ScoreBoard extends Activity {
	private final String TAG = "ScoreBoard_Activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "ScoreBoard Activity create");
		setContentView(R.layout.activity_score_board);

		Button closeButton = (Button) findViewById(R.id.head_btn_back);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
