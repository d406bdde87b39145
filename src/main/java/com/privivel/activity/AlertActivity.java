/*
 * Builds a title-less alert from the launching intent's "title", "summary" and "content" extras.
 * The OK button starts MessageDetailActivity with every extra of that intent plus "fromAlert" set
 * to true, then closes this screen. The cancel button only closes it.
 */
package com.privivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.privivel.R;

/**
 * 消息提醒框：显示标题和摘要（无摘要时显示 HTML 内容），"查看详情"打开 MessageDetailActivity。
 */
public class AlertActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog);

		Intent intent = getIntent();
		String summary = intent.getStringExtra("summary");
		String content = intent.getStringExtra("content");
		((TextView) findViewById(R.id.alert_title)).setText(intent.getStringExtra("title"));
		TextView tv_content = (TextView) findViewById(R.id.alert_content);
		if (!TextUtils.isEmpty(summary)) {
			tv_content.setText(summary);
		} else {
			// A missing content extra is turned into "" before it reaches Html.fromHtml, so the
			// text view is left empty.
			tv_content.setText(Html.fromHtml(content == null ? "" : content));
		}
		findViewById(R.id.alert_dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.alert_dialog_btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alert_dialog_btn_ok:// 查看详情
			Intent intent = new Intent(this, MessageDetailActivity.class);
			intent.putExtras(getIntent());
			intent.putExtra("fromAlert", true);
			startActivity(intent);
			// Finishing removes the alert from the back stack, so backing out of the detail screen
			// does not show it again.
			finish();
			break;
		case R.id.alert_dialog_btn_cancel:// 我知道了
			finish();
			break;
		}
	}
}
