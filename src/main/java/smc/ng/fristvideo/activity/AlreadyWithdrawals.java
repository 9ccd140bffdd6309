/*
 * Confirmation screen after a withdrawal request. It sizes its labels from ApiHelper and shows the
 * amount passed in the launching intent, and both the back arrow and the complete button close it.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

public class AlreadyWithdrawals extends Activity implements OnClickListener {
	private TextView submitText, arrivalText, rmbTipText, rmbSymbolText;
	private Button completeButton;
	private ImageView backImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alreadywithdrawals);
		initViews();

	}

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.alread_black_iv);
		submitText = (TextView) findViewById(R.id.Submit_tv);
		submitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
		arrivalText = (TextView) findViewById(R.id.Arrival_tv);
		arrivalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
		rmbSymbolText = (TextView) findViewById(R.id.SymbolRmb_tv);
		rmbSymbolText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
		rmbTipText = (TextView) findViewById(R.id.SymbolRmbtip_tv);
		// Only the tip line uses the smaller marginLarge size; the other three labels use
		// titleTextSize.
		rmbTipText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				ApiHelper.marginLarge);

		// The amount comes from the double extra "rmb", defaulting to 0.1 when absent, and is
		// shown through string concatenation, so 5 becomes "5.0" and 12.5 stays "12.5".
		double rmb = getIntent().getDoubleExtra("rmb", 0.1);
		rmbSymbolText.setText(rmb + "");
		completeButton = (Button) findViewById(R.id.complete_btn);
		completeButton.setOnClickListener(this);
		backImage.setOnClickListener(this);

	}

	@Override
	public void onClick(View click) {
		// Both ids lead to finish, and no result is set for the caller.
		switch (click.getId()) {
		case R.id.alread_black_iv:
			finish();
			break;
		case R.id.complete_btn:
			finish();
			break;
		}
	}
}
