/*
 * Full-screen page that loads the registration agreement into a WebView from a fixed portal
 * address, with a back arrow that closes it.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		WebView webView = (WebView) findViewById(R.id.wb);
		TextView tx = (TextView) findViewById(R.id.agreementReg_tv);
		// The heading follows the app-wide text size, in sp.
		tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		ImageView back = (ImageView) findViewById(R.id.agreement_back);
		// The page is fetched again each time this screen is created.
		webView.loadUrl("http://www.videoportal.example/portal/register/agreement.jsp");
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
