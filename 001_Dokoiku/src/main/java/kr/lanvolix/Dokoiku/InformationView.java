/*
 * Builds its screen in onCreate from the info_view layout, feeds the intent's "wow" string
 * straight into the WebView as HTML, and registers itself as the button's listener, so onClick
 * ends the activity whichever registered view is clicked.
 */
package kr.lanvolix.Dokoiku;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

// 상세 화면: 길게 누른 검색 결과 하나의 정보("wow")를 보여 주고, 확인 버튼으로 닫는다.
public class InformationView extends Activity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.info_view);

		WebView info_web = (WebView) findViewById(R.id.info_webView);
		info_web.loadDataWithBaseURL(null, getIntent().getStringExtra("wow"), "text/html", "UTF-8", null);

		Button confirm_button = (Button) findViewById(R.id.info_confrim_button);
		confirm_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		finish();
	}
}
