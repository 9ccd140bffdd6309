/*
 * Reports a video. The starting Intent supplies the video's id, type and name; the user picks a
 * reason from a radio group and may add text, and submit posts these with the current user's id.
 * The screen closes only on a confirmed success; any other reply leaves it open with a failure
 * message, so the user can try again.
 */
package smc.ng.activity.inform;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpPostRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;

import java.util.HashMap;

import org.json.simple.JSONObject;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.fristvideo.a.R;

/**
 * 举报内容：选择举报原因并提交
 */
public class InformActivity extends Activity implements View.OnClickListener {
	private int videoId, videoType;
	private RadioGroup reasonGroup;
	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inform);
		// Missing extras default to 0.
		videoId = getIntent().getIntExtra("videoId", 0);
		videoType = getIntent().getIntExtra("videoType", 0);
		((TextView) findViewById(R.id.inform_name)).setText("举报：" + getIntent().getStringExtra("video_name"));
		reasonGroup = (RadioGroup) findViewById(R.id.inform_reasons);
		contentEdit = (EditText) findViewById(R.id.inform_content);
		findViewById(R.id.inform_back).setOnClickListener(this);
		findViewById(R.id.inform_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.inform_back:
			finish();
			break;
		case R.id.inform_submit:
			// With no reason checked, the group reports no id, the lookup finds no view, and the
			// toast below asks for a reason.
			RadioButton reason = (RadioButton) findViewById(reasonGroup.getCheckedRadioButtonId());
			if (reason == null) {
				Toast.makeText(this, "请选择举报原因", Toast.LENGTH_SHORT).show();
				return;
			}
			// The label of the checked button is sent as the reason; the free text is trimmed and
			// may be empty.
			submit(reason.getText().toString(), contentEdit.getText().toString().trim());
			break;
		}
	}

	private void submit(String reason, String content) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("videoId", videoId);
		params.put("videoType", videoType);
		params.put("reason", reason);
		params.put("content", content);
		params.put("userId", AccountManager.getInstance().getCurrentId());
		HttpRequest request = new HttpPostRequest(this);
		request.setUrl(ApiHelper.toApiUrl("/topic-service/inform/add.to"));
		request.setUseCache(false);
		request.setDescription("正在提交举报...");
		request.setParams(params);
		request.send(new HttpCallback() {
			@Override
			public void onResponse(HttpResponse2 response) {
				JSONObject json = JsonUtils.parseObject(response.getBody());
				JSONObject paraMap = json == null ? null : JsonUtils.parseObject(json.get("parameterMap"));
				// Success needs a parsable body whose parameterMap has result "success"; an
				// unreadable body, a missing map or any other result all count as failure.
				if (paraMap != null && "success".equals(JsonUtils.getString(paraMap.get("result"), ""))) {
					Toast.makeText(InformActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(InformActivity.this, "举报失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
